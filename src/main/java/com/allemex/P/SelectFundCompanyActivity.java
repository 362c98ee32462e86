/*
 * Shows a fund-company picker: a header grid of "hot" companies sits above a pinyin-sorted list
 * with letter sections, in single- or multi-select mode as the launching intent asks. onCreate
 * seeds selectedFundCompany from the intent, then runs initUI, loadData and initEvent in that
 * order, because loadData fills the header that initUI attached and the scroll listener from
 * initEvent reads the indexer that loadData builds. Grid cells (onClick) and list rows (the item
 * listener) both edit the same selectedFundCompany list. They repaint grid cells found through
 * CityBankCell tag matching, then refresh the adapter and the summary text. A company with an
 * empty code stands for "no limit", which afterSelectFundCompany returns as an empty code list
 * with RESULT_OK.
 */
package com.allemex.P;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.FundCompanyCache;
import com.allemex.P.Model.MFundCompany;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class SelectFundCompanyActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private View topbar;
	private TextView tvSelect;
	private LinearLayout hotCityView;
	private ListView lvCitys;
	private LinearLayout titleLayout;
	/**
	 * Entries for the header grid, laid out three per row in list order.
	 */
	private ArrayList<MFundCompany> hotArray;
	private ArrayList<MFundCompany> allFundCompany;	
	/**
	 * Current selection, compared by code in the checks below; an empty-code entry in it is
	 * treated as "no limit".
	 */
	private ArrayList<MFundCompany> selectedFundCompany;
	private LayoutInflater layoutInf;
	private FundCompanyAdapter listAdapter;
	private int hotHeight;
	/**
	 * Data position last seen at the top by the scroll listener; -1 means none yet, so the first
	 * scroll always labels the pinned letter.
	 */
	private int lastFirstVisibleItem = -1;
	private String topbarTitle;
	private String workId = UUID.randomUUID().toString();
	private boolean singleSel=false;
	private BusinessHelper bizHelper;
	private Intent intent;
	private AlphabetIndexer indexer;
	/**
	 * Section letters for AlphabetIndexer; the scroll listener also uses a section index as a char
	 * index into it, so section 0 is labelled "#".
	 */
	private static final String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
	/**
	 * Single shared "no limit" entry with an empty code; reusing this one instance lets contains
	 * and remove find it by identity.
	 */
	private MFundCompany unlimitedFundCompany;
	private static final int TextColor_Nor=Color.parseColor("#5C5C5C");
	private static final int TextColor_Sel=Color.parseColor("#FF521A");



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_bank);
		layoutInf=LayoutInflater.from(this);
		selectedFundCompany=new ArrayList<MFundCompany>();
		allFundCompany = new ArrayList<MFundCompany>();
		hotArray = new ArrayList<MFundCompany>();

		unlimitedFundCompany=new MFundCompany("","不限","#");

		// Any empty code in "selected" collapses the selection to the no-limit entry and stops
		// reading; no codes at all also means no limit. The placeholders carry only a code, which
		// the code-based selection checks need.
		intent = getIntent();
		if (intent != null) {
			singleSel = intent.getBooleanExtra("singleSel", false);
			ArrayList<String> selectedFundCodes = intent.getStringArrayListExtra("selected");
			if (selectedFundCodes != null && selectedFundCodes.size() > 0) {
				for (String fundCompanyCode: selectedFundCodes) {
					if (fundCompanyCode.isEmpty()) {
						selectedFundCompany.clear();
						selectedFundCompany.add(unlimitedFundCompany);
						break;
					}
					selectedFundCompany.add(new MFundCompany(fundCompanyCode,"",""));
				}
			}
			else
				selectedFundCompany.add(unlimitedFundCompany);
		}

		topbarTitle="选择基金公司";

		// Order matters: the grid and adapter built in loadData are needed by the listeners set in
		// initEvent.
		initUI();
		loadData();
		initEvent();

	}

	private void initUI() {
		topbar = findViewById(R.id.top_bar);
		((TextView)topbar.findViewById(R.id.tv_title)).setText(topbarTitle);

		tvSelect = (TextView)findViewById(R.id.tv_selected_show);		

		// The grid is added as the ListView header, so it takes list position 0 and both listeners
		// subtract 1 to reach allFundCompany.
		hotCityView = (LinearLayout)layoutInf.inflate(R.layout.hot_city_bank, null);
		lvCitys = (ListView)findViewById(R.id.lv_citys);
		lvCitys.addHeaderView(hotCityView);
		((TextView)hotCityView.findViewById(R.id.tv_hot)).setText("热门基金公司");

		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		title = (TextView) findViewById(R.id.tv_letter);

		if (singleSel)
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		else {
			findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);

			// In multi-select, a transparent 50dp footer gives the list extra scroll room at its
			// end while the bottom bar is shown.
			View bottomView=new View(this);
			bottomView.setBackgroundColor(Color.TRANSPARENT);
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50));		
			bottomView.setLayoutParams(lp);

			lvCitys.addFooterView(bottomView);
		}
	}

	private void loadData() {
		bizHelper = new BusinessHelper();

		allFundCompany.clear();

		// In multi-select the no-limit entry is the first grid cell.
		if(!singleSel)
			hotArray.add(unlimitedFundCompany);
		
		ArrayList<MFundCompany> list=FundCompanyCache.getInstance().getAll();		
		if(list!=null)
			allFundCompany.addAll(list);
		

		// Takes at most eleven companies (i runs 0 to 10) in cache order, since sorting happens
		// later; with eleven or more cached, either mode ends with 12 grid entries, four full
		// rows.
		for (int i = 0; i < allFundCompany.size() && i <= 10; ++i) {
			MFundCompany company = allFundCompany.get(i);
			hotArray.add(company);
		}

		// Single-select ends the grid with an "other" entry whose empty code makes the result an
		// empty list.
		if (singleSel) {
			MFundCompany other=new MFundCompany("","其他基金","#");
			hotArray.add(other);
		}

		// The grid is built before the sort, so it keeps cache order.
		loadHotsView();

		// AlphabetIndexer searches the data in order, so the list must be sorted before the
		// indexer is built. Entries with no pinyin sort first, in the "#" section.
		Collections.sort(allFundCompany, new Comparator<MFundCompany>() {  

			@Override  
			public int compare(MFundCompany lhs, MFundCompany rhs) {  
				String l = lhs.pinyin == null ? "" : lhs.pinyin;
				String r = rhs.pinyin == null ? "" : rhs.pinyin;
				return l.compareTo(r);
			}
		}); 

		listAdapter=new FundCompanyAdapter();
		// AlphabetIndexer needs a Cursor, so ListIndexCusor is built over the adapter; column 0 is
		// the column the indexer reads as the sort key.
		indexer = new AlphabetIndexer(new ListIndexCusor(listAdapter), 0, ALPHABET_SEQUENCE);
		// getView calls the indexer on every row, so it must be set before setAdapter triggers the
		// first layout.
		listAdapter.setSelectionIndexer(indexer);
		lvCitys.setAdapter(listAdapter);

		refreshSelectText();
	}

	private void loadHotsView() {
		if (hotArray != null && hotArray.size() > 0) {	
			// Example: 7 entries give rowcount 6/3+1 = 3 and lastrow_count 1, so rows 0 and 1 are
			// full and row 2 shows column 1 only; 12 entries give 4 rows and lastrow_count 0, all
			// full.
			int rowcount = (hotArray.size() - 1) / 3 + 1;
			int lastrow_count = hotArray.size() % 3;
			MFundCompany city2=null;
			MFundCompany city3=null;
			for (int i = 0; i < rowcount; ++i) {
				View rowview = layoutInf.inflate(R.layout.hot_city_row, null);
				TextView tvCol1 = (TextView) rowview.findViewById(R.id.tv_col1);
				TextView tvCol2 = (TextView) rowview.findViewById(R.id.tv_col2);
				TextView tvCol3 = (TextView) rowview.findViewById(R.id.tv_col3);
				MFundCompany city1=null;
				View vCol1 = rowview.findViewById(R.id.ll_col1);
				View vCol2 = rowview.findViewById(R.id.ll_col2);
				View vCol3 = rowview.findViewById(R.id.ll_col3);

				// Only a partial last row takes this branch; unused columns become INVISIBLE, so
				// they keep their width.
				if (lastrow_count > 0 && i == rowcount - 1) {
					vCol1.setVisibility(View.VISIBLE);
					city1 = hotArray.get(i * 3 + 0);
					setHotText(tvCol1, city1);

					vCol2.setVisibility(View.INVISIBLE);
					vCol3.setVisibility(View.INVISIBLE);
					if (lastrow_count > 1) {
						vCol2.setVisibility(View.VISIBLE);
						city2 = hotArray.get(i * 3 + 1);
						setHotText(tvCol2, city2);
					}
					if (lastrow_count > 2) {
						vCol3.setVisibility(View.VISIBLE);
						city3 = hotArray.get(i * 3 + 2);
						setHotText(tvCol3, city3);
					}
				} else {
					city1 = hotArray.get(i * 3 + 0);
					city2 = hotArray.get(i * 3 + 1);
					city3 = hotArray.get(i * 3 + 2);
					setHotText(tvCol1, city1);
					setHotText(tvCol2, city2);
					setHotText(tvCol3, city3);
				}

				// Each cell's tag ties it to its company and text view, so onClick and the
				// findViewWithTag probes can repaint it.
				vCol1.setTag(new CityBankCell(city1,tvCol1));
				vCol1.setOnClickListener(this);
				vCol2.setTag(new CityBankCell(city2,tvCol2));
				vCol2.setOnClickListener(this);
				vCol3.setTag(new CityBankCell(city3,tvCol3));
				vCol3.setOnClickListener(this);

				// Adds 44dp per grid row to the running header height.
				hotHeight += DisplayUtil.dip2px(getApplicationContext(), 44);

				hotCityView.addView(rowview);
			}
		}
	}

	/**
	 * Starts each cell in the normal colour, then switches to the selected colour and the check
	 * drawable if any selected entry has the same code.
	 */
	private void setHotText(TextView tv, MFundCompany bank) {
		tv.setText(bank.name);
		tv.setTextColor(TextColor_Nor);
		for(MFundCompany item : selectedFundCompany) {
			if(item.code.equals(bank.code)) {
				tv.setTextColor(TextColor_Sel);

				Drawable drawable=getResources().getDrawable(R.drawable.selected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv.setCompoundDrawables(drawable, null, null, null);
			}
		}

	}

	public void initEvent() {
		topbar.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		lvCitys.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Subtracts 1 for the header grid at list position 0.
				int position = firstVisibleItem - 1;

				// While the grid is at the top, no pinned letter is shown.
				if (position < 0) {
					titleLayout.setVisibility(View.GONE);
				} else {

					titleLayout.setVisibility(View.VISIBLE);
					int section = indexer.getSectionForPosition(position);
					int nextSecPosition = indexer.getPositionForSection(section + 1);
					// Resets the margin and letter only when the top row changes, not on every
					// scroll event.
					if (position != lastFirstVisibleItem) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						params.topMargin = 0;
						titleLayout.setLayoutParams(params);
						title.setText(String.valueOf(ALPHABET_SEQUENCE.charAt(section)));
					}
					// When the next section starts on the following row, the pinned letter is
					// pushed up. Example: title height 40 and child bottom 15 give topMargin -25.
					if (nextSecPosition == position + 1) {
						View childView = view.getChildAt(0);
						if (childView != null) {
							int titleHeight = titleLayout.getHeight();
							int bottom = childView.getBottom();
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
									.getLayoutParams();
							if (bottom < titleHeight) {
								float pushedDistance = bottom - titleHeight;
								params.topMargin = (int) pushedDistance;
								titleLayout.setLayoutParams(params);
							} else {
								if (params.topMargin != 0) {
									params.topMargin = 0;
									titleLayout.setLayoutParams(params);
								}
							}
						}
					}
					lastFirstVisibleItem = position;
				}
			}
		});

		lvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Subtracts 1 for the header; the range check also drops the footer, which sits at
				// allFundCompany.size() + 1.
				position = position - 1;
				if (position < 0 || position >= allFundCompany.size())
					return;

				MFundCompany city = allFundCompany.get(position);

				// Single-select replaces the selection, moves the grid highlight, and confirms at
				// once.
				if(singleSel) {
					if(selectedFundCompany.size()>0) {
						MFundCompany sel=selectedFundCompany.get(0);
						CityBankCell hotTag = new CityBankCell(sel,null);
						// The probe has no text view; matching is by code, and the found view's
						// own tag supplies the real TextView.
						View view = hotCityView.findViewWithTag(hotTag);
						if(view!=null) {
							hotTag = (CityBankCell)view.getTag();
							hotTag.tv.setTextColor(TextColor_Nor);
							hotTag.tv.setCompoundDrawables(null, null, null, null);
						}			
					}

					selectedFundCompany.clear();								
					selectedFundCompany.add(city);

					CityBankCell hotTag = new CityBankCell(city,null);
					View view = hotCityView.findViewWithTag(hotTag);
					if(view!=null) {					
						hotTag = (CityBankCell)view.getTag();
						hotTag.tv.setTextColor(TextColor_Sel);

						Drawable drawable=getResources().getDrawable(R.drawable.selected);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						hotTag.tv.setCompoundDrawables(drawable, null, null, null);
					}

					listAdapter.notifyDataSetChanged();
					refreshSelectText();

					btnComfirmClick(null);
					return;
				}


				// Checks whether the clicked company is already selected, by code.
				boolean isFind=false;
				for(MFundCompany item : selectedFundCompany) {
					if(item.code.equals(city.code)) {
						isFind=true;
						break;
					}
				}			

				// Picking any row drops the no-limit entry. The loop stops at the first empty-code
				// entry, and the selection is cleared only if that entry's grid cell is found.
				for(MFundCompany item : selectedFundCompany) {
					if(item.code.isEmpty()) {
						CityBankCell hotTag = new CityBankCell(item,null);
						View view = hotCityView.findViewWithTag(hotTag);
						if(view!=null) {
							hotTag = (CityBankCell)view.getTag();
							hotTag.tv.setCompoundDrawables(null, null, null, null);
							hotTag.tv.setTextColor(TextColor_Nor);
							selectedFundCompany.clear();								
						}			

						break;
					}
				}

				// A selected row toggles off; a selected empty-code row is left as is.
				if(isFind) {
					if(city.code.isEmpty())
						return;

					CityBankCell hotTag = new CityBankCell(city,null);
					View view = hotCityView.findViewWithTag(hotTag);
					if(view!=null) {
						hotTag = (CityBankCell)view.getTag();
						hotTag.tv.setTextColor(TextColor_Nor);
						hotTag.tv.setCompoundDrawables(null, null, null, null);
					}

					selectedFundCompany.remove(city);

					// Removing the last company falls back to no limit and highlights its grid
					// cell, so the summary shows the all-companies label.
					if(selectedFundCompany.size()==0) {					
						selectedFundCompany.add(unlimitedFundCompany);

						hotTag = new CityBankCell(unlimitedFundCompany,null);
						view = hotCityView.findViewWithTag(hotTag);
						if(view!=null) {					
							hotTag = (CityBankCell)view.getTag();
							hotTag.tv.setTextColor(TextColor_Sel);

							Drawable drawable=getResources().getDrawable(R.drawable.selected);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							hotTag.tv.setCompoundDrawables(drawable, null, null, null);
						}
					}
				} else {
					CityBankCell hotTag = new CityBankCell(city,null);
					View view = hotCityView.findViewWithTag(hotTag);
					if(view!=null) {					
						hotTag = (CityBankCell)view.getTag();
						hotTag.tv.setTextColor(TextColor_Sel);

						Drawable drawable=getResources().getDrawable(R.drawable.selected);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						hotTag.tv.setCompoundDrawables(drawable, null, null, null);
					}

					// An empty-code row replaces the whole selection with no limit; any other row
					// drops no limit and is appended.
					if(city.code.isEmpty()) {
						selectedFundCompany.clear();	
						selectedFundCompany.add(unlimitedFundCompany);
					} else {					
						if(selectedFundCompany.contains(unlimitedFundCompany)) {
							selectedFundCompany.remove(unlimitedFundCompany);
						}

						selectedFundCompany.add(city);
					}
				}

				// Rows repaint their selection state, and the summary text is updated.
				listAdapter.notifyDataSetChanged();
				refreshSelectText();				
			}
		});
	}

	class ListItemHolder {
		public TextView letterView;
		public TextView cityView;
		public View line1;
		public View line2;
		public View line3;
	}

	/**
	 * Reads allFundCompany and selectedFundCompany from the activity directly, so
	 * notifyDataSetChanged is enough after either changes.
	 */
	class FundCompanyAdapter extends BaseAdapter {
		SectionIndexer sectionIndexer;

		public void setSelectionIndexer(SectionIndexer _sectionIndexer) {
			sectionIndexer = _sectionIndexer;
		}
		@Override
		public int getCount() {
			return allFundCompany.size();
		}

		@Override
		public Object getItem(int position) {
			return allFundCompany.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemHolder holder = null;
			if (convertView == null) {
				convertView = layoutInf.inflate(R.layout.city_bank_row, null);
				holder = new ListItemHolder();

				holder.line1 = convertView.findViewById(R.id.line1);
				holder.letterView = (TextView) convertView.findViewById(R.id.tv_letter);
				holder.line2 = convertView.findViewById(R.id.line2);
				holder.line3 = convertView.findViewById(R.id.line3);

				holder.cityView = (TextView) convertView.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}

			Object dataObj = getItem(position);

			boolean isSelect=false;
			MFundCompany item = (MFundCompany)dataObj;
			String city = item.name;
			String pinyin = item.pinyin;

			// A row counts as selected when any selected entry has the same code.
			for(MFundCompany tmp : selectedFundCompany) {
				if(tmp.code.equals(item.code)) {
					isSelect=true;
					break;
				}
			}

			holder.cityView.setText(city);
			holder.cityView.setTextColor(isSelect ? TextColor_Sel : TextColor_Nor);

			if(isSelect) {
				Drawable drawable=getResources().getDrawable(R.drawable.selected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.cityView.setCompoundDrawables(drawable, null, null, null);
			} else {
				holder.cityView.setCompoundDrawables(null,null, null, null);
			}

			// Recycled rows may carry a previous header, so the letter and lines are hidden first.
			holder.line1.setVisibility(View.GONE);
			holder.line3.setVisibility(View.GONE);
			holder.letterView.setVisibility(View.GONE);

			// A row shows its letter header only if it is the first row of its section. Example:
			// for sorted pinyin "an", "ba", "bo", position 1 maps to section B, which starts at 1,
			// so it shows "b"; position 2 maps to B, which starts at 1, so its header stays
			// hidden.
			int section = sectionIndexer.getSectionForPosition(position);
			int newPosition = sectionIndexer.getPositionForSection(section);
			// the first item of each section shows the letter header
			if (position == newPosition) {
				holder.letterView.setText(getPinyinFirstLetter(pinyin));
				holder.letterView.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
				holder.line3.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Null or empty pinyin gives "#"; otherwise returns the first character as stored.
	 */
	private String getPinyinFirstLetter(String pinyin) {
		return pinyin == null || pinyin.length() <= 0 ? "#" : pinyin.substring(0, 1);
	}

	@Override
	protected void onActivityCreate() {

	}

	/**
	 * Single-select paths call this with null; the View argument is not read.
	 */
	public void btnComfirmClick(View view) {
		afterSelectFundCompany();
	}

	/**
	 * Builds the result from selection codes. Example: codes "A" and "B" give ["A","B"], while any
	 * empty-code entry makes the list empty, meaning no limit.
	 */
	private void afterSelectFundCompany() {
		Intent data=new Intent();
		
		ArrayList<String> fundCodes=new ArrayList<String>();
		// Stops at the first empty code after clearing, so codes collected before it are dropped
		// as well.
		for(MFundCompany item : selectedFundCompany) {
			if(item.code.isEmpty()) {
				fundCodes.clear();
				break; 
			}

			fundCodes.add(item.code);
		}

		data.putStringArrayListExtra("selectedFundCompanyCodes",fundCodes );
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Shows the all-companies label when an empty-code entry is selected, otherwise the count (3
	 * entries give "3家基金公司"); an empty selection leaves the text blank.
	 */
	private void refreshSelectText() {
		String strText="";
		for(MFundCompany item : selectedFundCompany) {
			if(item.code.isEmpty()) {
				strText="所有基金公司";
				break;
			}

			strText=selectedFundCompany.size()+"家基金公司";
		}

		tvSelect.setText(strText);
	}

	/**
	 * Handles taps on header-grid cells, using the CityBankCell set as each cell's tag.
	 */
	@Override
	public void onClick(View v) {		
		CityBankCell tag = (CityBankCell)v.getTag();		
		
		boolean isFind = false;
		for(MFundCompany item : selectedFundCompany) {
			if(item.code.equals(tag.org.code)) {
				isFind=true;
				break;
			}
		}

		// A new pick, or any pick in single-select mode; single-select first clears every
		// highlighted cell and the selection.
		if(!isFind || singleSel) {
			if(singleSel) {
				for(MFundCompany item : selectedFundCompany) {
					View tmp = hotCityView.findViewWithTag(new CityBankCell(item,null));
					if(tmp!=null) {
						CityBankCell _tag=(CityBankCell)tmp.getTag();
						_tag.tv.setCompoundDrawables(null, null, null, null);
						_tag.tv.setTextColor(TextColor_Nor);
					}
				}

				selectedFundCompany.clear();
			}

			Drawable drawable=getResources().getDrawable(R.drawable.selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tag.tv.setCompoundDrawables(drawable, null, null, null);
			tag.tv.setTextColor(TextColor_Sel);

			// The no-limit or "other" cell replaces the selection and un-highlights any previously
			// selected cells.
			if(tag.org.code.isEmpty()) {
				for(MFundCompany item : selectedFundCompany) {
					View tmp = hotCityView.findViewWithTag(new CityBankCell(item,null));
					if(tmp!=null) {
						CityBankCell _tag=(CityBankCell)tmp.getTag();
						_tag.tv.setCompoundDrawables(null, null, null, null);
						_tag.tv.setTextColor(TextColor_Nor);
					}
				}

				selectedFundCompany.clear();	
				selectedFundCompany.add(tag.org);
			} else {
				// Picking a company drops no limit, but only clears the selection if that cell is
				// found.
				for(MFundCompany item : selectedFundCompany) {
					if(item.code.isEmpty()) {
						CityBankCell hotTag = new CityBankCell(item,null);
						View view = hotCityView.findViewWithTag(hotTag);
						if(view!=null) {
							hotTag = (CityBankCell)view.getTag();
							hotTag.tv.setCompoundDrawables(null, null, null, null);
							hotTag.tv.setTextColor(TextColor_Nor);
							selectedFundCompany.clear();								
						}			

						break;
					}
				}

				selectedFundCompany.add(tag.org);
			}						
		} else {
			// Toggles a selected cell off. Tapping no limit when it is the only selection removes
			// it, then the empty-selection branch re-adds and re-highlights it, so it stays
			// selected.
			tag.tv.setCompoundDrawables(null, null, null, null);
			tag.tv.setTextColor(TextColor_Nor);

			selectedFundCompany.remove(tag.org);

			if(selectedFundCompany.size()==0) {					
				selectedFundCompany.add(unlimitedFundCompany);

				CityBankCell hotTag = new CityBankCell(selectedFundCompany.get(0),null);
				View view = hotCityView.findViewWithTag(hotTag);
				if(view!=null) {					
					hotTag = (CityBankCell)view.getTag();
					hotTag.tv.setTextColor(TextColor_Sel);

					Drawable drawable=getResources().getDrawable(R.drawable.selected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					hotTag.tv.setCompoundDrawables(drawable, null, null, null);
				}
			}
		}

		listAdapter.notifyDataSetChanged();
		refreshSelectText();

		// Single-select returns as soon as a cell is picked.
		if(singleSel) 
			btnComfirmClick(null);
	}

	/**
	 * Tag for grid cells; equality by company code lets a probe built from any company with the
	 * same code find the cell.
	 */
	class CityBankCell {
		MFundCompany org;
		TextView tv;
		boolean isHot;
		CityBankCell(MFundCompany org,TextView tv) {
			this.org=org;
			this.tv=tv;
			this.isHot=true;
		}

		@Override
		public boolean equals(Object o) {
			// findViewWithTag calls probe.equals on each view's tag; untagged views pass null,
			// which casts without error and falls back to identity, returning false.
			CityBankCell tag=(CityBankCell)o;
			if(tag==null)
				return super.equals(o);

			if(tag.org==null || org==null)
				return false;

			return tag.org.code.equals(org.code);
		}
	}
}
