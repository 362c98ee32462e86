/*
 * Shows a picker of organizations for one industry code taken from the launching intent, and
 * returns the chosen MOrg to the caller. loadData pulls the list from OrgCache and sorts it twice.
 * It first sorts by index to build the grid of hot entries, then by pinyin for the main list. An
 * AlphabetIndexer over that list drives three things: the side bar jump (sent through mHandler),
 * the pinned letter title that follows scrolling, and the per-row letter headers. orgSeleted is
 * shared state read by the hot grid, the adapter and the click handlers; any click updates it and
 * ends the activity with RESULT_OK. onCreate must run initUI before loadData and initEvent,
 * because both use views and the indexer that the earlier steps create.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allemex.P.Cache.OrgCache;
import com.allemex.P.ListIndexCusor;
import com.allemex.P.Model.MOrg;
import com.allemex.P.R;
import com.allemex.P.ui.view.SideBar;
import com.allemex.P.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OrgSelect extends Activity implements View.OnClickListener {
	private View topbar;
	/**
	 * Section letters given to the AlphabetIndexer; a section number from the indexer is also used
	 * directly as an index into this string to get the title letter.
	 */
	private static final String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private AlphabetIndexer indexer;
	private static final int TextColor_Nor = Color.parseColor("#5C5C5C");
	private static final int TextColor_Sel = Color
			.parseColor("#FF521A");
	private ListView lvCitys;
	private CityBankAdapter listAdapter;
	private LinearLayout hotCityView;
	private LinearLayout titleLayout;
	private TextView title;
	private ArrayList<MOrg> dataArray;
	private ArrayList<MOrg> hotArray;
	/**
	 * Data position (header excluded) last handled by onScroll; -1 makes the first scroll always
	 * set the title.
	 */
	private int lastFirstVisibleItem = -1;
	private TextView tvSelect;
	/**
	 * Current selection. When built from the intent's selectCode only orgCode is set, which is
	 * enough because all highlight checks compare orgCode alone.
	 */
	private MOrg orgSeleted;
	private int hotHeight;
	private LayoutInflater layoutInf;
	private Intent intent;
	private String selectCode = null;
	private int hangyeType = -1;
	private String topbarTitle;

	/**
	 * Message 0 carries in arg1 a list position that already includes the header offset, and
	 * scrolls the list there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				int section = msg.arg1;
				lvCitys.setSelection(section);
			}
		}
	};

	/**
	 * The order matters: initUI creates lvCitys and hotCityView, which loadData fills, and
	 * initEvent reads the indexer that loadData builds.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_bank);
		layoutInf = LayoutInflater.from(this);
		intent = getIntent();
		if (intent != null) {
			hangyeType = intent.getIntExtra("hangyeType", -1);
			selectCode = intent.getStringExtra("selectCode");
			if (selectCode != null) {
				orgSeleted = new MOrg();
				orgSeleted.orgCode = selectCode;
			}
		}
		initUI();
		loadData();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		// Drops pending jump messages so setSelection never runs after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Only industry codes 2, 3 and 50 get a title; any other code yields an empty string.
	 */
	private String getTitleWord(){
		String title = "";
		if(hangyeType == 2)
			title = "选择保险机构";
		else if(hangyeType == 3)
			title = "选择证券机构";
		else if(hangyeType == 50)
			title = "选择第三方机构";
		
		return title;
	}
	
	private String getHotWord(){
		String title = "";
		if(hangyeType == 2)
			title = "热门保险机构";
		else if(hangyeType == 3)
			title = "热门证券机构";
		else if(hangyeType == 50)
			title = "热门第三方机构";
		
		return title;
	}

	private void initUI() {
		topbar = findViewById(R.id.top_bar);
		((TextView) topbar.findViewById(R.id.tv_title)).setText(getTitleWord());

		tvSelect = (TextView) findViewById(R.id.tv_selected_show);
		hotCityView = (LinearLayout) layoutInf.inflate(R.layout.hot_city_bank,
				null);
		TextView hotTextView = (TextView) hotCityView.findViewById(R.id.tv_hot);
		hotTextView.setText(getHotWord());

		lvCitys = (ListView) findViewById(R.id.lv_citys);
		// The header must be added before loadData calls setAdapter; it takes list position 0,
		// which is why onScroll and onItemClick subtract 1.
		lvCitys.addHeaderView(hotCityView);

		titleLayout = (LinearLayout) findViewById(R.id.ll_title);

		title = (TextView) findViewById(R.id.tv_letter);
		SideBar sideBar = (SideBar) findViewById(R.id.sideBar1);
		sideBar.setOnSidebarTouchListener(new SideBar.OnSidebarTouchListener() {
			@Override
			public boolean OnTouch(MotionEvent event, int section) {

				try {
					// The indexer is null until loadData has run; touches before then are ignored
					// but still consumed.
					if (indexer != null)
						if (event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_MOVE) {
							int position = indexer.getPositionForSection(section);
							if (position != -1) {
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								// Adds the header count to the data position, e.g. a section
								// starting at data row 5 selects list position 6.
								msg.arg1 = position + lvCitys.getHeaderViewsCount();
								mHandler.sendMessage(msg);
							}
						}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			}
		});
		
		findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		Button clearBtn = (Button) findViewById(R.id.btn_right);
		clearBtn.setText("清除");
		clearBtn.setTextColor(Color.parseColor("#878787"));
		clearBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		clearBtn.setBackgroundColor(Color.TRANSPARENT);
		clearBtn.setVisibility(View.GONE);
	}

	private void loadData() {
		dataArray = new ArrayList<MOrg>();
		ArrayList<MOrg> query = OrgCache.getInstance().getListByIndustry(
				hangyeType);
		// A null cache result leaves an empty list, so only the "other" entry appears in the hot
		// grid.
		if (query != null){
			dataArray.addAll(query);
		}

		// The first sort by index decides which entries count as hot; the list is re-sorted by
		// pinyin further down.
		Collections.sort(dataArray, new Comparator<MOrg>() {
			@Override
			public int compare(MOrg lhs, MOrg rhs) {
				return lhs.index - rhs.index;
			}
		});

		hotArray = new ArrayList<MOrg>();
		// Hot entries exist only with at least 10 orgs. The counter stops before 12, so at most
		// the first 11 by index are taken, e.g. 15 orgs give 11 hot plus "other", 12 in all.
		if (dataArray != null && dataArray.size() >= 10) {
			int i = 0;
			for (MOrg org : dataArray) {
				i++;
				if (i < 12) {
					hotArray.add(org);
				} else
					break;
			}
		}
		// The "other" entry has an empty orgCode and lives only in hotArray, never in dataArray,
		// so it can be chosen only from the grid.
		MOrg other = new MOrg();
		other.industry = hangyeType;
		other.orgCode = "";
		if(hangyeType == 2)
			other.orgName = "其他保险";
		else if(hangyeType == 3)
			other.orgName = "其他证券";
		else if(hangyeType == 50)
			other.orgName = "其他第三方";
		else
			other.orgName = "其他";
		
		other.pinyin = "#";
		hotArray.add(other);

		// A null pinyin counts as an empty string and sorts first. The AlphabetIndexer needs this
		// order because it binary-searches the indexed column.
		Collections.sort(dataArray, new Comparator<MOrg>() {
			@Override
			public int compare(MOrg lhs, MOrg rhs) {
				String l = lhs.pinyin == null ? "" : lhs.pinyin;
				String r = rhs.pinyin == null ? "" : rhs.pinyin;

				return l.compareTo(r);
			}
		});

		loadHotsView();

		listAdapter = new CityBankAdapter();
		// Built after the pinyin sort, and reads column 0 of the cursor wrapped around the
		// adapter.
		indexer = new AlphabetIndexer(new ListIndexCusor(listAdapter), 0,
				ALPHABET_SEQUENCE);
		listAdapter.setSelectionIndexer(indexer);
		lvCitys.setAdapter(listAdapter);
	}

	public void initEvent() {
		topbar.findViewById(R.id.iv_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OrgSelect.this.setResult(Activity.RESULT_CANCELED);
						OrgSelect.this.finish();

					}
				});

		lvCitys.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Turns the list position into a data position; while the header is at the top the
				// result is negative and the floating title is hidden.
				firstVisibleItem -= 1;
				if (firstVisibleItem < 0) {
					titleLayout.setVisibility(View.GONE);
				} else {
					titleLayout.setVisibility(View.VISIBLE);
					int section = indexer.getSectionForPosition(firstVisibleItem);
					// The position of the next section, compared below to see whether the row just
					// under the top starts a new letter.
					int nextSecPosition = indexer.getPositionForSection(section + 1);

					// Resets the margin and letter only when the top row changes, so repeated
					// scroll events for the same row keep any push offset.
					if (firstVisibleItem != lastFirstVisibleItem) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						params.topMargin = 0 ;
						titleLayout.setLayoutParams(params);
						title.setText(String.valueOf(ALPHABET_SEQUENCE
								.charAt(section)));
					}
					// When the next row starts a new section, the title is pushed up by the top
					// row's bottom edge, e.g. a title height of 60 and bottom 40 give a topMargin
					// of -20.
					if (nextSecPosition == firstVisibleItem + 1) {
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
					lastFirstVisibleItem = firstVisibleItem;
				}
			}
		});

		lvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes the header offset; a tap on the header area gives -1 and is ignored.
				position -= 1;
				if (position < 0 || position >= dataArray.size())
					return;
				MOrg org = dataArray.get(position);
				// clear the highlight of the previously selected hot entry
				if (orgSeleted != null) {
					// findViewWithTag matches through CityBankCell.equals, so a probe with only
					// the org finds the hot cell with the same orgCode.
					CityBankCell hotTag = new CityBankCell(orgSeleted, null);
					View hotView = hotCityView.findViewWithTag(hotTag);

					if (hotView != null) {
						CityBankCell hotTag2 = (CityBankCell) hotView.getTag();
						hotTag2.tv.setTextColor(TextColor_Nor);
						hotTag2.tv.setCompoundDrawables(null, null, null, null);
					}
				}
				orgSeleted = org;
				CityBankCell hotTag = new CityBankCell(orgSeleted, null);
				View hotView = hotCityView.findViewWithTag(hotTag);
				if (hotView != null) {
					CityBankCell hotTag2 = (CityBankCell) hotView.getTag();
					hotTag2.tv.setTextColor(TextColor_Sel);
					Drawable d = getResources().getDrawable(R.drawable.selected);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					hotTag2.tv.setCompoundDrawables(d, null, null, null);
				}
				// Repaints list highlights from the new orgSeleted before the activity finishes.
				listAdapter.notifyDataSetChanged();

				afterSelectCity();
			}
		});

	}

	private void loadHotsView() {
		if (hotArray == null || hotArray.size() <= 0)
			return;
		// Rows of three, rounded up; e.g. 12 entries give 4 full rows, and 7 give 3 rows whose
		// last has 1 entry.
		int rowcount = (hotArray.size() - 1) / 3 + 1;
		int lastrow_count = hotArray.size() % 3;

		MOrg city1, city2 = null, city3 = null;
		for (int i = 0; i < rowcount; i++) {
			View rowview = layoutInf.inflate(R.layout.hot_city_row, null);
			TextView tvCol1 = (TextView) rowview.findViewById(R.id.tv_col1);
			TextView tvCol2 = (TextView) rowview.findViewById(R.id.tv_col2);
			TextView tvCol3 = (TextView) rowview.findViewById(R.id.tv_col3);

			View vCol1 = rowview.findViewById(R.id.ll_col1);
			View vCol2 = rowview.findViewById(R.id.ll_col2);
			View vCol3 = rowview.findViewById(R.id.ll_col3);

			// A partial last row shows only its filled columns; the rest are made INVISIBLE so the
			// row keeps its layout.
			if (lastrow_count > 0 && i == rowcount - 1) {
				vCol1.setVisibility(View.VISIBLE);
				city1 = hotArray.get(i * 3);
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
				city1 = hotArray.get(i * 3);
				city2 = hotArray.get(i * 3 + 1);
				city3 = hotArray.get(i * 3 + 2);

				setHotText(tvCol1, city1);
				setHotText(tvCol2, city2);
				setHotText(tvCol3, city3);
			}

			// Each column's tag pairs its org with its TextView, so onClick and the highlight
			// lookups can reach the text.
			vCol1.setTag(new CityBankCell(city1, tvCol1));
			vCol1.setOnClickListener(OrgSelect.this);

			vCol2.setTag(new CityBankCell(city2, tvCol2));
			vCol2.setOnClickListener(OrgSelect.this);

			vCol3.setTag(new CityBankCell(city3, tvCol3));
			vCol3.setOnClickListener(OrgSelect.this);

			hotHeight += DisplayUtil.dip2px(getApplicationContext(), 44);

			hotCityView.addView(rowview);
		}
		// Applies the selected icon and color to the hot cell matching a preselected code from the
		// intent.
		if (orgSeleted != null) {
			CityBankCell tagSel = new CityBankCell(orgSeleted, null);
			View view = hotCityView.findViewWithTag(tagSel);
			if (view != null) {
				CityBankCell tagSel2 = (CityBankCell) view.getTag();
				Drawable d = getResources().getDrawable(R.drawable.selected);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				tagSel2.tv.setCompoundDrawables(d, null, null, null);
				tagSel2.tv.setTextColor(TextColor_Sel);
			}
		}
	}
	
	/**
	 * Tag for hot cells. Equality depends only on org.orgCode; the view and isHot are ignored.
	 */
	class CityBankCell {
		MOrg org;
		TextView tv;
		boolean isHot;

		CityBankCell(MOrg org, TextView tv) {
			this.org = org;
			this.tv = tv;
			this.isHot = true;
		}

		@Override
		public boolean equals(Object o) {
			CityBankCell cell = (CityBankCell) o;
			// A null argument goes to Object.equals and yields false.
			if (cell == null)
				return super.equals(o);
			if (cell.org == null || org == null)
				return false;

			return cell.org.orgCode.equals(org.orgCode);
		}
	}

	/**
	 * Gives "#" for a missing or empty pinyin, matching the first letter of ALPHABET_SEQUENCE.
	 */
	private String getPinyinFirstLetter(String pinyin) {
		if (pinyin == null || pinyin.length() <= 0)
			return "#";

		return pinyin.substring(0, 1);
	}

	/**
	 * Resets the color first so only the cell whose orgCode matches orgSeleted is highlighted.
	 */
	private void setHotText(TextView tv, MOrg org) {
		tv.setText(org.orgName);
		tv.setTextColor(TextColor_Nor);
		if (orgSeleted != null && orgSeleted.orgCode.equals(org.orgCode)) {
			tv.setTextColor(TextColor_Sel);
			Drawable d = getResources().getDrawable(R.drawable.selected);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			tv.setCompoundDrawables(d, null, null, null);
		}
	}

	/**
	 * Returns the selection under the key "result" with RESULT_OK and closes; for the "other"
	 * entry the orgCode is empty.
	 */
	private void afterSelectCity() {
		Intent dt = new Intent();
		dt.putExtra("result", orgSeleted);
		setResult(Activity.RESULT_OK, dt);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks on hot cells land here. A cell whose tag holds no org does nothing.
		CityBankCell tag = (CityBankCell) v.getTag();
		if (tag.org == null)
			return;
		View view = null;
		// Clears the old highlight in the grid before marking the new one, mirroring the list
		// click path.
		if (orgSeleted != null) {
			CityBankCell tagSel = new CityBankCell(orgSeleted, null);
			view = hotCityView.findViewWithTag(tagSel);
			if (view != null) {
				CityBankCell tagSel2 = (CityBankCell) view.getTag();
				tagSel2.tv.setCompoundDrawables(null, null, null, null);
				tagSel2.tv.setTextColor(TextColor_Nor);
			}
		}

		orgSeleted = tag.org;
		CityBankCell hotTag = new CityBankCell(orgSeleted, null);
		view = hotCityView.findViewWithTag(hotTag);
		if (view != null) {
			CityBankCell hotTag2 = (CityBankCell) view.getTag();
			hotTag2.tv.setTextColor(TextColor_Sel);
			Drawable d = getResources().getDrawable(R.drawable.selected);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			hotTag2.tv.setCompoundDrawables(d, null, null, null);
		}
		listAdapter.notifyDataSetChanged();
		afterSelectCity();
	}

	class ListItemHolder {
		public View line1;
		public TextView letterView;
		public View line2;
		public TextView cityView;
	}

	 class CityBankAdapter extends BaseAdapter {

		/**
		 * Must be set through setSelectionIndexer before the list draws, because getView uses it
		 * for every row.
		 */
		SectionIndexer sectionIndexer;

		public void setSelectionIndexer(SectionIndexer _sectionIndexer) {
			this.sectionIndexer = _sectionIndexer;
		}

		@Override
		public int getCount() {
			return dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return dataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so the list relies on positions alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemHolder holder = null;

			if (convertView == null) {// listItem布局文件
				convertView = layoutInf.inflate(R.layout.city_bank_row, null);

				holder = new ListItemHolder();

				holder.line1 = convertView.findViewById(R.id.line1);
				holder.letterView = (TextView) convertView
						.findViewById(R.id.tv_letter);

				holder.line2 = convertView.findViewById(R.id.line2);
				holder.cityView = (TextView) convertView
						.findViewById(R.id.tv_city);

				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}

			Object dataObj = getItem(position);
			MOrg org = (MOrg) dataObj;
			String name = org.orgName;
			String pinyin = org.pinyin;

			// The selection is matched by orgCode, so a code given in the intent highlights its
			// row without the full object.
			boolean isSelect = false;
			if(orgSeleted != null && orgSeleted.orgCode.equals(org.orgCode))
				isSelect = true;
				

			holder.cityView.setText(name);
			holder.cityView.setTextColor(isSelect ? TextColor_Sel : TextColor_Nor);
			
			if(isSelect){
				Drawable d = getResources().getDrawable(R.drawable.selected);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				holder.cityView.setCompoundDrawables(d, null, null, null);
			}else
				holder.cityView.setCompoundDrawables(null, null, null, null);

			// Recycled rows may still show a letter header, so it is hidden first and shown only
			// for the first row of a section.
			holder.line1.setVisibility(View.GONE);
			holder.letterView.setVisibility(View.GONE);

			int section = sectionIndexer.getSectionForPosition(position);
			int newPosition = sectionIndexer.getPositionForSection(section);
			// True only for the first row of its section, e.g. with A in rows 0 to 2 and B from
			// row 3, row 3 maps to section B, which begins at 3, so it shows "B".
			if (position == newPosition) {

				holder.letterView.setText(getPinyinFirstLetter(pinyin));
				holder.letterView.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	};

}
