/*
 * Lets the user pick one city, or one or more banks, from a pinyin-sorted list topped by a grid of
 * "hot" entries, and returns the choice as an activity result. onCreate reads the intent extras
 * and then runs initUI, loadData and initEvent in that order. loadData fills the hot grid, sorts
 * the full list and attaches an AlphabetIndexer that drives the sidebar jump, the floating letter
 * header and the per-row letters. The selection lives in selectedCity or selectedBanks, which the
 * list tap handler, the grid onClick, getView and refreshSelectText all read and write. Grid cells
 * are found again by building a CityBankCell with the same code and calling findViewWithTag. In
 * single-select mode a tap confirms at once, and in branch-query mode a bank tap opens
 * BankBranchActivity.
 */
package com.allemex.P;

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

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.BankCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.activity.customer.BankBranchActivity;
import com.allemex.P.ui.view.SideBar;
import com.allemex.P.utils.DialogHelper;
import com.allemex.P.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

// 选择城市/银行
public class SelectCityBankActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	/**
	 * Header view placed above the list; it holds the "hot" rows and is also the root searched by
	 * findViewWithTag when grid highlights change.
	 */
	private LinearLayout hotCityView;
	private LayoutInflater layoutInf;
	// 选择银行，选择城市
	private boolean isSelectCity=true;

	private View topbar;
	private String topbarTitle;
	
	private ListView lvCitys;
	private CityBankAdapter listAdapter;

	/**
	 * Grows by 44dp for each hot-city row added; bank rows do not add to it.
	 */
	private int hotHeight;

	// 字母起始坐标
	private static int Letter_MarginLeft = 0; 
	// 城市文本左边缩进
	private static int CityText_MarginLeft = 0; 
	// 城市文本所在行高度
	private static int CityText_Height = 0;
	// 标题条top间隔
	private static int Title_MarginTop = 0;

	/**
	 * Section alphabet for the AlphabetIndexer; a section index returned by the indexer is turned
	 * back into its letter with charAt on this string.
	 */
	private final static String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private AlphabetIndexer indexer;

	/**
	 * Starts at -1, so the first scroll that reaches a data row always resets the floating title.
	 */
	private int lastFirstVisibleItem = -1;
	private LinearLayout titleLayout;
	private TextView title;

	/**
	 * unlimitedCity is the "全部" entry with an empty Code; it is the fallback whenever no real city
	 * is selected.
	 */
	private MCity unlimitedCity,selectedCity;
	/**
	 * Outside branch query selectedBanks starts with at least one entry, and the deselect paths
	 * re-add unlimitedBank when it empties, so its first element can drive the summary text and
	 * the branch lookup.
	 */
	private ArrayList<MOrg> allBanks,selectedBanks;
	private MOrg unlimitedBank;
	private TextView tvSelect;
	private ArrayList<MCity> allCitys,hotCitys;
	private ArrayList<MOrg> hotBanks;
	// 16进制颜色。普通
	private final static int TextColor_Nor = Color.parseColor("#5C5C5C");
	//选中颜色
	private final static int TextColor_Sel = Color.parseColor("#FF521A");

	private String workId = UUID.randomUUID().toString();

	private boolean isBranchQuery=false;	//是否是网点查询
	private String selectCode=null;	
	/**
	 * When true, every tap replaces the selection and confirms right away, and both the bottom bar
	 * and the clear button are hidden.
	 */
	private boolean isSingleSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_bank);
		layoutInf = LayoutInflater.from(this);

		// 获得传递过来的参数值
		intent = getIntent();
		if (intent != null) {
			isBranchQuery=intent.getBooleanExtra("isBranch", false);
			isSelectCity=intent.getBooleanExtra("isSelectCity", true);
			topbarTitle = isSelectCity ? "选择城市" : "选择银行";
			// In city mode this is one city code for CityCache; in bank mode it is a ";"-separated
			// list of bank codes.
			selectCode=intent.getStringExtra("SelectCode");
			isSingleSelect=intent.getBooleanExtra("isSingle", false);
		}

		// initUI must run first because loadData inflates rows into hotCityView and writes
		// tvSelect, and initEvent reads topbar and the indexer that loadData creates.
		initUI();
		loadData();
		initEvent();
	}

	@Override
	protected void onActivityCreate() {
	}

	/**
	 * 加载页面元素
	 */
	private void initUI() {
		
		topbar = findViewById(R.id.top_bar);
		((TextView) topbar.findViewById(R.id.tv_title)).setText(topbarTitle);
		tvSelect = (TextView) findViewById(R.id.tv_selected_show);

		//标题行
		hotCityView = (LinearLayout) layoutInf.inflate(
				R.layout.hot_city_bank, null);
		TextView hotTextView=(TextView)hotCityView.findViewById(R.id.tv_hot);
		hotTextView.setText(isSelectCity ? "热门城市" : "热门银行");
		
		lvCitys = (ListView) findViewById(R.id.lv_citys);
		// The header is added before the adapter is set, so every data row sits one position lower
		// in the ListView; the handlers below subtract 1 for this reason.
		lvCitys.addHeaderView(hotCityView);

		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		title = (TextView) findViewById(R.id.tv_letter);

		SideBar sideBar = (SideBar) findViewById(R.id.sideBar1);
		sideBar.setOnSidebarTouchListener(new SideBar.OnSidebarTouchListener() {
			// Converts a sidebar section into a data position with the indexer and adds the header
			// count to get a ListView position, then posts it to mHandler. A position of -1 is
			// skipped, and every touch is consumed.
			public boolean OnTouch(MotionEvent event, int section) {
				try {
					if (indexer != null) {
						if (event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_MOVE) {
							int position = indexer.getPositionForSection(section);
							if (position != -1) {
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.arg1 = position + lvCitys.getHeaderViewsCount();
								mHandler.sendMessage(msg);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			}
		});

		// These statics are recomputed on every onCreate, converting dp to pixels for the current
		// display density.
		Letter_MarginLeft = DisplayUtil.dip2px(this, 15);
		CityText_MarginLeft = DisplayUtil.dip2px(this, 17);
		CityText_Height = DisplayUtil.dip2px(this, 44);

		// Multi-select outside branch query shows the bottom bar and pads the end of the list with
		// a transparent 50dp footer row; the other modes hide the bar.
		if(!isBranchQuery && !isSingleSelect){//网点查询不需要确定按钮
			findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
			View bottomView=new View(this);
			bottomView.setBackgroundColor(Color.TRANSPARENT);
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50));
			bottomView.setLayoutParams(lp);
			lvCitys.addFooterView(bottomView);
		}else{
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		}

		Button clearBtn=(Button)findViewById(R.id.btn_right);
		clearBtn.setText("清除");
		clearBtn.setTextColor(Color.parseColor("#878787"));
		clearBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		clearBtn.setBackgroundColor(Color.TRANSPARENT);
		if(isBranchQuery || isSingleSelect){
			clearBtn.setVisibility(View.GONE);
		}else{
			clearBtn.setVisibility(View.VISIBLE);
		}
		// Clearing reuses the grid click path: it finds the "全部" cell by tag equality (an empty
		// code) and passes it to onClick. If the grid has no such cell, nothing happens.
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CityBankCell tagSel;
				if(isSelectCity){
					tagSel = new CityBankCell(unlimitedCity,null);
				}else{
					 tagSel = new CityBankCell(unlimitedBank,null);
				}
				View view = hotCityView.findViewWithTag(tagSel);
				if(view!=null)
				 SelectCityBankActivity.this.onClick(view);
			}
		});
		
		
		
	}
    /**加载数据*/
	private void loadData() {
		// Number of leading data entries copied into the hot grid; the default is 11.
		int hotMax=getIntent().getIntExtra("hotMaxValue",11);
		
		if(isSelectCity){
			unlimitedCity=new MCity();
			unlimitedCity.CityName="全部";
			unlimitedCity.Code="";
			hotCitys=new ArrayList<MCity>();
			// Branch query starts on "全部" but does not put it into the hot grid.
			if (this.isBranchQuery) {
				selectedCity = unlimitedCity;
			} else {
				// If the code is unknown, the lookup gives null and the selection falls back to
				// "全部".
				MCity userCity = CityCache.getInstance().GetById(selectCode);
				if (userCity == null)
					selectedCity = unlimitedCity;
				else
					selectedCity = userCity;

				if (isSingleSelect == false) {
					hotCitys.add(unlimitedCity);
				}
			}

			// Hot entries are the first hotMax items in provider order, taken before sorting, and
			// only when the list is strictly longer than hotMax; with hotMax 11 and exactly 11
			// cities none are copied.
			allCitys = BusinessHelper.getInstance().getCityData();

			if (allCitys.size() > hotMax) {
				for (int i = 0; i < hotMax; i++) {
					hotCitys.add(allCitys.get(i));
				}
			}
			// The grid is built before sorting so it keeps provider order; hotCitys is a separate
			// list, so sorting allCitys does not reorder it.
			loadHotCities();
			// A null PinYin compares as "", so such entries sort first. The AlphabetIndexer's
			// lookups depend on the list being in this order.
			Collections.sort(allCitys, new Comparator<MCity>() {
				@Override
				public int compare(MCity lhs, MCity rhs) {
					String l = lhs.PinYin == null ? "" : lhs.PinYin;
					String r = rhs.PinYin == null ? "" : rhs.PinYin;
					return l.compareTo(r);
				}
			});
		}
		else {
			unlimitedBank=new MOrg();
			unlimitedBank.orgCode="";
			unlimitedBank.orgName="全部";
			
			hotBanks=new ArrayList<MOrg>();
			selectedBanks=new ArrayList<MOrg>();

			if (!isBranchQuery && isSingleSelect==false) {
				hotBanks.add(unlimitedBank);
			}

			if(!isBranchQuery)
			{
				ArrayList<MOrg> userBanks = null;
				// For example "A;B" splits into two codes; when none resolve to banks, the
				// selection defaults to "全部".
				if (this.selectCode != null && this.selectCode.isEmpty() == false) {
					String[]  bankCodesArrayList = this.selectCode.split(";");
					userBanks = BankCache.getInstance().GetByIds(bankCodesArrayList);
				} 
				if (userBanks != null && userBanks.size() > 0) {
					selectedBanks.addAll(userBanks);
				} else {
					selectedBanks.add(unlimitedBank);
				}
			}

			allBanks = BusinessHelper.getInstance().getBankData();
			if(allBanks.size()>hotMax){
				for(int i=0;i<hotMax;i++){
					hotBanks.add(allBanks.get(i));
				}
			}
			
			// Single select outside branch query gets a "其他银行" cell with an empty orgCode, which
			// onClick handles the same way as "全部". With more than 11 hot entries it overwrites
			// index 11; for example, hotMax 15 keeps 15 cells with the 12th replaced.
			if (isBranchQuery==false && isSingleSelect==true) {
				MOrg otherBank = new MOrg();
				otherBank.orgCode = "";
				otherBank.orgName = "其他银行";
				otherBank.pinyin = "#";
				if (hotBanks.size() > 11) {
					hotBanks.set(11, otherBank);
				} else {
					hotBanks.add(otherBank);
				}
			}
			
			loadHotBanks();

			Collections.sort(allBanks, new Comparator<MOrg>() {
				@Override
				public int compare(MOrg lhs, MOrg rhs) {
					String l = lhs.pinyin == null ? "" : lhs.pinyin;
					String r = rhs.pinyin == null ? "" : rhs.pinyin;
					return l.compareTo(r);
				}
			});
		}
		
		// The adapter reads the activity's lists and selection fields directly, so
		// notifyDataSetChanged is enough after they change.
		listAdapter = new CityBankAdapter();

		// AlphabetIndexer reads column 0 of a cursor wrapped around the adapter and looks up
		// sections in the order the sorts above produced.
		indexer = new AlphabetIndexer(new ListIndexCusor(listAdapter), 0,
				ALPHABET_SEQUENCE);
		listAdapter.setSelectionIndexer(indexer);
		lvCitys.setAdapter(listAdapter);
		refreshSelectText();

	}

    /**事件绑定*/
	public void initEvent() {
		//头部绑定事件
		topbar.findViewById(R.id.iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back returns RESULT_CANCELED with no data.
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

				// Subtracting the header gives the data index of the top row; while the header is
				// at the top, the floating letter bar is hidden.
				int gridViewRealFirstItem = firstVisibleItem - 1;

				if (gridViewRealFirstItem < 0) {
					titleLayout.setVisibility(View.GONE);
					return;
				} else {
					titleLayout.setVisibility(View.VISIBLE);
				}

				// section is the group of the top row, and nextSecPosition is the first row of the
				// following group; the two are compared to detect when a new group reaches the
				// top.
				int section = indexer.getSectionForPosition(gridViewRealFirstItem);
				int nextSecPosition = indexer.getPositionForSection(section + 1);

				// The title is relabelled only when the top row changes, and its margin is reset
				// so that a header pushed up earlier snaps back.
				if (gridViewRealFirstItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title.setText(String.valueOf(ALPHABET_SEQUENCE
							.charAt(section)));
				}
				// At the same time, judge whether to move the head part of the
				// view
				if (nextSecPosition == gridViewRealFirstItem + 1) {
					// Take the first item in the view on the list
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();

						// When the bottom of the lowest is less than the height of the
						// first layout
						if (bottom < titleHeight) {
							// When the top row is the last of its group, its bottom edge pushes
							// the title up. For example, with title height 60 and child bottom 40
							// the margin becomes -20, so the title slides up 20px.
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
				lastFirstVisibleItem = gridViewRealFirstItem;
			}
		});
		//列表项点击事件
		lvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Subtracting 1 removes the header offset; a tap on the header (-1) or on the
				// footer (equal to size) fails the bounds check and is ignored.
				int realPos = position - 1;
				CityBankCell hotTag;
				View view;
				
				if(isSelectCity==false){
					if (realPos < 0 || realPos >= allBanks.size())
						return;

					MOrg bank = allBanks.get(realPos);
					Boolean isFind = false;
					// Banks are matched by orgCode, so a cached instance and a list instance of
					// the same bank count as one.
					for (MOrg item : selectedBanks) {
						if (item.orgCode.equals(bank.orgCode)) {
							isFind = true;
							break;
						}
					}

					// In single-select mode a tap on the chosen bank does not deselect it; it
					// falls through to the else branch and stays chosen.
					if (isFind == true && isSingleSelect==false) {
						//取消选择，就删除该项
						selectedBanks.remove(bank);

						hotTag = new CityBankCell(bank, null);
						view = hotCityView.findViewWithTag(hotTag);
						if (view != null) {										
							hotTag = (CityBankCell) view.getTag();
							hotTag.tv.setTextColor(TextColor_Nor);
							hotTag.tv.setCompoundDrawables(null, null, null,
									null);
						}

						//如果都取消了，就选中不限银行
						if(selectedBanks.size()==0) 
						{						
							selectedBanks.add(unlimitedBank);
							hotTag = new CityBankCell(selectedBanks.get(0), null);
							view = hotCityView.findViewWithTag(hotTag);
							if(view!=null){
								hotTag = (CityBankCell) view.getTag();
								hotTag.tv.setTextColor(TextColor_Sel);
								Drawable drawable = getResources().getDrawable(R.drawable.selected);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								hotTag.tv.setCompoundDrawables(drawable, null, null, null);
							}							
						}		
					}else{
						
						// Removes every earlier highlight in the grid before the new bank replaces
						// the whole selection.
						if (isSingleSelect) {
						    //单选时清除之前的选择
							for (MOrg item : selectedBanks) {
								if (item != null) {
									hotTag = new CityBankCell(item, null);
									view = hotCityView.findViewWithTag(hotTag);								
									if (view != null) {										
										hotTag = (CityBankCell) view.getTag();
										hotTag.tv.setCompoundDrawables(null, null, null, null);
										hotTag.tv.setTextColor(TextColor_Nor);										
									}
								}
							}
							selectedBanks.clear();
						}																	
						//添加选中项
						hotTag = new CityBankCell(unlimitedBank, null);
						view = hotCityView.findViewWithTag(hotTag);
						if (view != null) {										
							hotTag = (CityBankCell) view.getTag();
							hotTag.tv.setTextColor(TextColor_Nor);
							hotTag.tv.setCompoundDrawables(null, null, null,  null);
						}
						
						selectedBanks.remove(unlimitedBank);	
						
						hotTag = new CityBankCell(bank, null);
						view = hotCityView.findViewWithTag(hotTag);
						if (view != null) {										
							hotTag = (CityBankCell) view.getTag();
							hotTag.tv.setTextColor(TextColor_Sel);
							Drawable drawable = getResources().getDrawable(R.drawable.selected);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							hotTag.tv.setCompoundDrawables(drawable, null, null, null);
						}         		
						
						selectedBanks.add(bank);
					}

					listAdapter.notifyDataSetChanged();
					refreshSelectText();
					// Branch query opens the branch page straight away for the first bank in
					// selectedBanks.
					if (isBranchQuery) {
						goSelectBranchPage();
					}
				}else{
					if (realPos < 0 || realPos >= allCitys.size())
						return;
					MCity city = allCitys.get(realPos);

					// The old city's grid cell is unhighlighted first so that only one city
					// appears selected.
					if (selectedCity != null) {
						hotTag = new CityBankCell(selectedCity, null);
						view = hotCityView.findViewWithTag(hotTag);
						if (view != null) {
							hotTag = (CityBankCell) view.getTag();
							hotTag.tv.setTextColor(TextColor_Nor);
							hotTag.tv.setCompoundDrawables(null, null, null, null);
						}
					}

					// Tapping the current city toggles back to "全部"; for example, with code "010"
					// selected, tapping "010" selects unlimitedCity.
					if(selectedCity != null && selectedCity.Code.equals(city.Code)){
						selectedCity=unlimitedCity;
					}else{
						selectedCity = city;
					}

					hotTag = new CityBankCell(selectedCity, null);
					view = hotCityView.findViewWithTag(hotTag);
					if (view != null) {
						hotTag = (CityBankCell) view.getTag();
						hotTag.tv.setTextColor(TextColor_Sel);
						Drawable drawable = getResources().getDrawable(R.drawable.selected); 
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						hotTag.tv.setCompoundDrawables(drawable, null, null, null);
					}

					listAdapter.notifyDataSetChanged();
					refreshSelectText();
				} //end else
				// Single select confirms after every list tap, in both city and bank mode.
				if (isSingleSelect) {
					btnComfirmClick(null);
				}
			}
		});
	}

	/**加载热门城市*/
	private void loadHotCities() {
		if(hotCitys==null) return;
		int rowcount=0;
		int lastrow_count=0;
		if(hotCitys.size()>0){
			// Rows are a ceiling division by 3. For example, 11 entries give (10)/3+1 = 4 rows
			// with lastrow_count 2, while 12 entries give 4 full rows with lastrow_count 0.
			rowcount=(hotCitys.size()-1)/3+1;
			lastrow_count=hotCitys.size()%3;
		}else return;

		// Declared outside the loop, so hidden columns in a partial last row keep the previous
		// row's cities as tags. findViewWithTag searches children in order and reaches the
		// earlier, visible cell first; when there is no earlier row the tag holds null and matches
		// nothing.
		MCity city1 = null,city2 = null, city3 = null;

		for(int y=0;y<rowcount;y++){
			View rowview=layoutInf.inflate(R.layout.hot_city_row, null);

			TextView tvCol1=(TextView)rowview.findViewById(R.id.tv_col1);
			TextView tvCol2=(TextView)rowview.findViewById(R.id.tv_col2);
			TextView tvCol3=(TextView)rowview.findViewById(R.id.tv_col3);

			View vCol1=rowview.findViewById(R.id.ll_col1);
			View vCol2=rowview.findViewById(R.id.ll_col2);
			View vCol3=rowview.findViewById(R.id.ll_col3);

			// Only a partial last row hides columns; for columns past the remainder, INVISIBLE
			// keeps the three-column spacing.
			if(lastrow_count>0 && y==rowcount-1){
				vCol1.setVisibility(View.VISIBLE);
				city1 = hotCitys.get(y*3);
				setCityText(tvCol1, city1);

				vCol2.setVisibility(View.INVISIBLE);
				vCol3.setVisibility(View.INVISIBLE);
				if(lastrow_count>1){
					vCol2.setVisibility(View.VISIBLE);
					city2 = hotCitys.get(y*3+1);
					setCityText(tvCol2, city2);
				}
				if(lastrow_count>2){
					vCol3.setVisibility(View.VISIBLE);
					city3 = hotCitys.get(y*3+2);
					setCityText(tvCol3, city3);
				}
			}else{
				city1 = hotCitys.get(y*3);
				city2 = hotCitys.get(y*3+1);
				city3 = hotCitys.get(y*3+2);
				setCityText(tvCol1, city1);
				setCityText(tvCol2, city2);
				setCityText(tvCol3, city3);
			}

			// Each cell's tag pairs its entry with its TextView, so later lookups with a
			// null-TextView cell can reach the real TextView through getTag().
			vCol1.setTag(new CityBankCell(city1, tvCol1));
			vCol1.setOnClickListener(this);
			vCol2.setTag(new CityBankCell(city2, tvCol2));
			vCol2.setOnClickListener(this);
			vCol3.setTag(new CityBankCell(city3, tvCol3));
			vCol3.setOnClickListener(this);

			hotHeight=hotHeight+DisplayUtil.dip2px(getApplicationContext(), 44);
			hotCityView.addView(rowview);
		}

		if(selectedCity!=null){
			CityBankCell tagSel = new CityBankCell(selectedCity,null);
			View view = hotCityView.findViewWithTag(tagSel);
			if(view!=null){
				CityBankCell hotTag = (CityBankCell)view.getTag();
				Drawable drawable = getResources().getDrawable(R.drawable.selected); 
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				hotTag.tv.setCompoundDrawables(drawable, null, null, null);
				hotTag.tv.setTextColor(TextColor_Sel);
			}
		}
	}
	
	/**加载热门银行*/
	private void loadHotBanks() {
		// Same three-column layout as loadHotCities, filled from hotBanks and tagged with bank
		// cells.
		if(hotBanks==null) return;
		int rowcount=0;
		int lastrow_count=0;
		if(hotBanks.size()>0){
			rowcount=(hotBanks.size()-1)/3+1;
			lastrow_count=hotBanks.size()%3;
		}else return;

		MOrg bank1 = null,bank2 = null, bank3 = null;

		for(int y=0;y<rowcount;y++){
			View rowview=layoutInf.inflate(R.layout.hot_city_row, null);

			TextView tvCol1=(TextView)rowview.findViewById(R.id.tv_col1);
			TextView tvCol2=(TextView)rowview.findViewById(R.id.tv_col2);
			TextView tvCol3=(TextView)rowview.findViewById(R.id.tv_col3);

			View vCol1=rowview.findViewById(R.id.ll_col1);
			View vCol2=rowview.findViewById(R.id.ll_col2);
			View vCol3=rowview.findViewById(R.id.ll_col3);

			if(lastrow_count>0 && y==rowcount-1){
				vCol1.setVisibility(View.VISIBLE);
				bank1 = hotBanks.get(y*3);
				setBankText(tvCol1, bank1);

				vCol2.setVisibility(View.INVISIBLE);
				vCol3.setVisibility(View.INVISIBLE);
				if(lastrow_count>1){
					vCol2.setVisibility(View.VISIBLE);
					bank2 = hotBanks.get(y*3+1);
					setBankText(tvCol2, bank2);
				}
				if(lastrow_count>2){
					vCol3.setVisibility(View.VISIBLE);
					bank3 = hotBanks.get(y*3+2);
					setBankText(tvCol3, bank3);
				}
			}else{
				bank1 = hotBanks.get(y*3);
				bank2 = hotBanks.get(y*3+1);
				bank3 = hotBanks.get(y*3+2);
				setBankText(tvCol1, bank1);
				setBankText(tvCol2, bank2);
				setBankText(tvCol3, bank3);
			}

			vCol1.setTag(new CityBankCell(bank1, tvCol1));
			vCol1.setOnClickListener(this);
			vCol2.setTag(new CityBankCell(bank2, tvCol2));
			vCol2.setOnClickListener(this);
			vCol3.setTag(new CityBankCell(bank3, tvCol3));
			vCol3.setOnClickListener(this);

			hotCityView.addView(rowview);
		}

		// Every selected bank that appears in the grid is highlighted, so several cells can be
		// highlighted in multi-select.
		if(selectedBanks!=null && selectedBanks.size()>0){
			for(MOrg item  : selectedBanks){			
				CityBankCell tagSel = new CityBankCell(item,null);
				View view = hotCityView.findViewWithTag(tagSel);
				if(view!=null){
					CityBankCell hotTag = (CityBankCell)view.getTag();
					Drawable drawable = getResources().getDrawable(R.drawable.selected); 
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					hotTag.tv.setCompoundDrawables(drawable, null, null, null);
					hotTag.tv.setTextColor(TextColor_Sel);
				}
			}
		}
	}

	/**用于显示城市/银行列表*/
	class CityBankAdapter extends BaseAdapter {
		/**
		 * Set from loadData before the adapter is attached; getView relies on it being non-null.
		 */
		SectionIndexer sectionIndexer;

		public void setSelectionIndexer(SectionIndexer _sectionIndexer) {
			sectionIndexer = _sectionIndexer;
		}

		@Override
		public int getCount() {
			// One adapter serves both modes by switching on isSelectCity at each call.
			return isSelectCity?allCitys.size():allBanks.size();
		}

		@Override
		public Object getItem(int position) {
			return isSelectCity?allCitys.get(position):allBanks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListItemHolder holder;
			String name=null;String pinyin=null;Boolean isSelect=false;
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
			Object dataObj=getItem(position);
			if(isSelectCity==false){				
				MOrg bank=(MOrg)dataObj;
				name=bank.orgName;
				pinyin=bank.pinyin;
			
				// A row counts as selected when any selected bank has the same orgCode.
				for (MOrg tmp : selectedBanks) 
				{
					if (tmp.orgCode.equals(bank.orgCode)) 
					{
						isSelect = true;
						break;
					}
				}
				
			}else{
				MCity city=(MCity)dataObj;							
				name=city.CityName;
				pinyin=city.PinYin;
				if (selectedCity != null && selectedCity.Code.equals(city.Code)) {
					isSelect = true;
				}
			}

			holder.cityView.setText(name);
			holder.cityView.setTextColor(isSelect ? TextColor_Sel
					: TextColor_Nor);
			if (isSelect) {
				Drawable drawable = getResources().getDrawable(R.drawable.selected); 
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.cityView.setCompoundDrawables(drawable, null, null, null);
			} else {
				holder.cityView.setCompoundDrawables(null, null, null, null);
			}

			// Recycled rows may still show an earlier letter header, so it is hidden first and
			// shown again only where it applies.
			holder.line1.setVisibility(View.GONE);
			holder.line3.setVisibility(View.GONE);
			holder.letterView.setVisibility(View.GONE);

			// The letter appears only on the first row of each section. For example, if rows 0–2
			// fall in one section and row 3 starts the next, only rows 0 and 3 show it. The text
			// comes from the item's own pinyin first character.
			int section = sectionIndexer.getSectionForPosition(position);
			int newPosition = sectionIndexer.getPositionForSection(section);

			// 当前项是所在分组的第一项时显示字母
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
	 * Caches the row's child views on convertView so that recycled rows skip findViewById.
	 */
	class ListItemHolder {
		public View line1;
		public View line2;
		public View line3;
		public TextView letterView;
		public TextView cityView;
	}

	/**热门城市/银行实体信息*/
	class CityBankCell {
		public MCity city;
		public MOrg bank;
		public TextView tv;
		boolean isHot;
		CityBankCell(MCity _city,TextView _tv){
			city=_city;
			tv=_tv;
			isHot=true;
		}
		CityBankCell(MOrg _bank,TextView _tv){
			bank=_bank;
			tv=_tv;
			isHot=true;
		}
		/**
		 * Equality uses only Code or orgCode and ignores tv, so a lookup key matches the real
		 * cell. A city cell never equals a bank cell, and a null argument gives false through
		 * Object.equals.
		 */
		@Override
		public boolean equals(Object o) {
			CityBankCell cell=(CityBankCell)o;
			if(cell==null) return super.equals(o);
			if(cell.city!=null && this.city!=null){
				return cell.city.Code.equals(this.city.Code);
			}else if(cell.bank!=null && this.bank!=null){
				return cell.bank.orgCode.equals(this.bank.orgCode);
			}else return false;
		}
	}

	/**绑定单击事件*/
	@Override
	public void onClick(View v) {
		// Handles taps on hot-grid cells; the tag identifies whether the cell is a city or a bank.
		CityBankCell tag = (CityBankCell) v.getTag();
		if(tag.city!=null){
			View view;
			CityBankCell hotTag;
			
			if (selectedCity != null) {
				CityBankCell tagSel = new CityBankCell(selectedCity,null);
				view = hotCityView.findViewWithTag(tagSel);
				if(view!=null){
					hotTag = (CityBankCell)view.getTag();
					hotTag.tv.setCompoundDrawables(null, null, null, null);
					hotTag.tv.setTextColor(TextColor_Nor);
				}
			}

			// Same toggle as a list tap: tapping the current city reverts to "全部".
			if (selectedCity != null && selectedCity.Code.equals(tag.city.Code)) {
				selectedCity=unlimitedCity;
			}else{
				selectedCity=tag.city;
			}

			CityBankCell tagSel = new CityBankCell(selectedCity,null);
			view = hotCityView.findViewWithTag(tagSel);
			if(view!=null){
				hotTag = (CityBankCell)view.getTag();
				hotTag.tv.setTextColor(TextColor_Sel);
				Drawable drawable = getResources().getDrawable(R.drawable.selected); 
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				hotTag.tv.setCompoundDrawables(drawable, null, null, null);
			}else{
				selectedCity=unlimitedCity;
			}
			listAdapter.notifyDataSetChanged();
			refreshSelectText();
			if (isSingleSelect) {
				btnComfirmClick(null);
			}			
		}else if(tag.bank!=null){
			Boolean isFind=false;
			CityBankCell tagSel;
			View view;
			for(MOrg item : selectedBanks){
				if (item.orgCode.equals(tag.bank.orgCode)) 
				{
					isFind=true;
					break;
				}
			}
			
			// Multi-select deselect; if nothing is left, "全部" is reselected and highlighted.
			if(isFind==true && isSingleSelect==false){
				tag.tv.setCompoundDrawables(null, null, null,null);
				tag.tv.setTextColor(TextColor_Nor);
				selectedBanks.remove(tag.bank);

				//如果都取消了，就选中不限银行
				if(selectedBanks.size()==0){					
					selectedBanks.add(unlimitedBank);
					tagSel = new CityBankCell(selectedBanks.get(0),null);
					view = hotCityView.findViewWithTag(tagSel);
					if(view!=null){
						CityBankCell hotTag = (CityBankCell)view.getTag();
						hotTag.tv.setTextColor(TextColor_Sel);
						Drawable drawable = getResources().getDrawable(R.drawable.selected);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						hotTag.tv.setCompoundDrawables(drawable, null, null, null);
					}
				}
			}else{
				
				if(isSingleSelect)
				{
					//取消之前银行选择	
					for(MOrg item	: selectedBanks)
					{															
						view = hotCityView.findViewWithTag(new CityBankCell(item,null));
						if(view!=null){
							CityBankCell hotTag = (CityBankCell)view.getTag();
							hotTag.tv.setCompoundDrawables(null, null, null, null);
							hotTag.tv.setTextColor(TextColor_Nor);
						}
					}
					
					selectedBanks.clear();
				}
				
				Drawable drawable = getResources().getDrawable(R.drawable.selected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tag.tv.setCompoundDrawables(drawable, null, null, null);
				tag.tv.setTextColor(TextColor_Sel);

				//选中全部时取消其他选择
				if(tag.bank.orgCode.isEmpty()){	
					//取消之前银行选择
					for(MOrg item	: selectedBanks)
					{															
						view = hotCityView.findViewWithTag(new CityBankCell(item,null));
						if(view!=null){
							CityBankCell hotTag = (CityBankCell)view.getTag();
							hotTag.tv.setCompoundDrawables(null, null, null, null);
							hotTag.tv.setTextColor(TextColor_Nor);
						}
					}
					
					selectedBanks.clear();
					selectedBanks.add(tag.bank);
				}else{
					//取消全部项
					for(MOrg item : selectedBanks)
					{
						if(item.orgCode.isEmpty())
						{
							tagSel = new CityBankCell(item, null);
							view = hotCityView.findViewWithTag(tagSel);
							if (view != null) {
								CityBankCell hotTag = (CityBankCell) view.getTag();
								hotTag.tv.setCompoundDrawables(null, null, null,null);
								hotTag.tv.setTextColor(TextColor_Nor);
							}
							selectedBanks.clear();
							break;
						}
					}
					selectedBanks.add(tag.bank);
				}				
			}
			listAdapter.notifyDataSetChanged();
			refreshSelectText();
			// Branch query starts the branch page before any single-select confirmation finishes
			// this screen.
			if(isBranchQuery){
				goSelectBranchPage();
			}
			if (isSingleSelect) {
				btnComfirmClick(null);
			}
		}
	}
	/**获取拼音首字母*/
	private String getPinyinFirstLetter(String str){
		// For example "beijing" gives "b"; null or empty gives "#".
		if(str!=null && str.length()>0)
			return str.substring(0, 1);

		return "#";
	}

	/**设置城市文本*/
	private void setCityText(TextView tv, MCity city){
		// Assumes a freshly inflated TextView: it adds the highlight on a match and never clears
		// an old one.
		tv.setText(city.CityName);
		tv.setTextColor(TextColor_Nor);

		if (selectedCity!=null && selectedCity.Code.equals(city.Code)) {
			tv.setTextColor(TextColor_Sel);
			Drawable drawable = getResources().getDrawable(R.drawable.selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv.setCompoundDrawables(drawable, null, null, null);
		}
	}
	/**设置银行文本*/
	private void setBankText(TextView tv, MOrg bank){
		// Highlights the cell if any selected bank has the same orgCode, matching the rule used in
		// getView.
		tv.setText(bank.orgName);
		tv.setTextColor(TextColor_Nor);
		
		if(selectedBanks!=null)
		{
			for(MOrg tmp : selectedBanks)
			{
				if (tmp.orgCode.equals(bank.orgCode)) 
				{
					tv.setTextColor(TextColor_Sel);
					Drawable drawable = getResources().getDrawable(R.drawable.selected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv.setCompoundDrawables(drawable, null, null, null);
				}
			}
		}
	}

	/**处理侧边栏定位消息*/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int section = msg.arg1;
				lvCitys.setSelection(section);
				break;
			default:
				break;
			}
		}
	};

	/**确定按钮点击事件*/
	public void btnComfirmClick(View view){
		if(isSelectCity==false){
			ArrayList<MOrg> banks=new ArrayList<MOrg>();
			for(MOrg tmp : selectedBanks){
				if(tmp.orgCode.isEmpty()){
					banks.clear();
					break;
				}
				banks.add(tmp);
			}
			afterSelectBanks();
		}else{
			if(isSingleSelect && selectedCity.Code.isEmpty()){
				DialogHelper.Alert(this, "提示", "必须选择一个城市", "确定", null);
			}else{
				afterSelectCity();
			}
		}
	}
	/**回传选择的城市*/
	private void afterSelectCity(){
		// Returns the selected city, which may be unlimitedCity, under the key "selectedCity".
		Intent data = new Intent();
		data.putExtra("selectedCity", selectedCity);
		setResult(RESULT_OK, data);
		finish();
	}

	/**回传选择的银行*/
	private void afterSelectBanks(){
		Intent data = new Intent();
		// Only a null orgCode empties the result. "全部" has "" as its code, so it is returned as a
		// one-element list with an empty code.
		for(MOrg tmp : selectedBanks){
			if(tmp.orgCode==null){
				selectedBanks.clear();
				break;
			}
		}
		data.putParcelableArrayListExtra("selectedBanks", selectedBanks);
		setResult(RESULT_OK, data);
		finish();
	}
	/**刷新绑定文本*/
	private void refreshSelectText(){
		// The city summary shows "全部" for an empty code and the city name otherwise.
		if(isSelectCity){
			if(selectedCity!=null){
				if(selectedCity.Code.isEmpty())
					tvSelect.setText("全部");
				else
					tvSelect.setText(selectedCity.CityName);
			}
		}else{
			String strText="";
			// The first bank sets the text; with more than one the count replaces it, for example
			// 3 gives "3家银行". An empty list, such as branch query before any tap, shows "".
			for(MOrg tmp : selectedBanks){
				if(tmp.orgCode.isEmpty())
					strText="全部银行";
				else
					strText=tmp.orgName;
				break;
			}
			if(selectedBanks.size()>1){
				strText=selectedBanks.size()+"家银行";
			}
			tvSelect.setText(strText);
		}
	}
	/**跳转到网点查询页面*/
	private void goSelectBranchPage()
	{	
		Intent intent = new Intent(this, BankBranchActivity.class);
		// Uses the first selected bank; new picks are appended, so with several chosen this is the
		// earliest one still selected.
		intent.putExtra("bankcode", this.selectedBanks.get(0).orgCode);
		intent.putExtra("paramStr", "选择银行网点");

		startActivity(intent);
	}

}
