/*
 * Lets the user pick issuing institutions, meaning rows of the local Orgs table with industry 5,
 * either one or several at a time, and returns their codes to the caller. loadData fills
 * allTrustCompany and copies its first 11 rows into hotArray, which is drawn as a three-column
 * grid used as the list header. It then sorts the full list by pinyin and builds an
 * AlphabetIndexer that drives the per-row letter headers and a pinned letter bar while scrolling.
 * Grid cells (onClick) and list rows (onItemClick) both edit the shared selectedTrustCompany list,
 * matching entries only by code; an empty code means no limit. Grid cells are repainted directly
 * by finding them through CityBankCell tags, while list rows repaint through notifyDataSetChanged.
 * In single-select mode a pick finishes the activity at once; otherwise the result is sent when
 * btnComfirmClick runs.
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
import com.allemex.P.Model.MTrustCompany;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SelectTrustCompanyActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Read by the grid, the list rows, the selected-count text and the result. Entries are
	 * compared by code everywhere, so the code-only placeholders built in onCreate (empty name)
	 * still highlight the matching cells and rows.
	 */
	private ArrayList<MTrustCompany> selectedTrustCompany;//已经选择的机构
	private ArrayList<MTrustCompany> allTrustCompany;//所有机构
	/**
	 * Filled before the sort in loadData, so the grid follows the database index order, not pinyin
	 * order.
	 */
	private ArrayList<MTrustCompany> hotArray;//热门机构
	private LayoutInflater layoutInf = null;
	private AlphabetIndexer indexer;
	private LinearLayout hotCityView,titleLayout;
	private Intent intent;
	private String workId = UUID.randomUUID().toString();
	private TrustCompanyAdapter listAdapter;
	private BusinessHelper bizHelper;
	/**
	 * Starts at -1 so the first onScroll with a real row always sets the pinned letter and resets
	 * its margin.
	 */
	private int lastFirstVisibleItem = -1;
	private TextView tvSelect,title;
	/**
	 * Grows by 44dp for each grid row that loadHotsView adds.
	 */
	private int hotHeight;
	private View topbar;
	private String topbarTitle;
	private ListView lvCitys;
	
	private static final int TextColor_Nor = Color.parseColor("#5C5C5C");//普通字体颜色
	private static final int TextColor_Sel = Color.parseColor("#FF521A");//已选字体颜色
	/**
	 * Every check detects this entry by its empty code; afterSelectTrustCompany turns an empty
	 * code into an empty result list.
	 */
	private MTrustCompany unlimitedTrustCompany;//不限
	/**
	 * 单选标志 
	 */
	private boolean singleSel = false;
	
	/**
	 * 索引字母表
	 */
	private static final String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_city_bank);
		layoutInf = LayoutInflater.from(this);
		selectedTrustCompany = new ArrayList<MTrustCompany>();
		allTrustCompany = new ArrayList<MTrustCompany>();
		hotArray = new ArrayList<MTrustCompany>();
		unlimitedTrustCompany = new MTrustCompany("", "不限","#");
		
		intent = getIntent();
		if(intent != null)
		{
			singleSel = intent.getBooleanExtra("singleSel", false);
			// An empty string anywhere in the list means no limit: codes read before it are
			// dropped and the rest are skipped. For example, ["A1","","B2"] gives [unlimited].
			ArrayList<String> selectedTrustCompanys = intent.getStringArrayListExtra("selected");
			if(selectedTrustCompanys != null&& selectedTrustCompanys.size()>0)
			{
				for (String bankcode : selectedTrustCompanys)
				{
					if(bankcode.isEmpty()){
						selectedTrustCompany.clear();
						selectedTrustCompany.add(unlimitedTrustCompany);
						break;
					}
					MTrustCompany bank = new MTrustCompany(bankcode,"","");
					selectedTrustCompany.add(bank);
				}
			}
			else
			{
				// With no preselected codes the screen starts at no limit.
				selectedTrustCompany.add(unlimitedTrustCompany);
			}
		}
		topbarTitle = "选择发行机构";
		// Order matters here. initUI adds the list header before loadData calls setAdapter, and
		// initEvent runs last because the scroll listener reads indexer, which loadData creates.
		initUI();
		loadData();
		initEvent();
	}

	private void initUI()
	{
		topbar = findViewById(R.id.top_bar);
		((TextView) topbar.findViewById(R.id.tv_title)).setText(topbarTitle);
		
		tvSelect = (TextView) findViewById(R.id.tv_selected_show);
		
		hotCityView = (LinearLayout) layoutInf.inflate(R.layout.hot_city_bank, null);
		lvCitys = (ListView) findViewById(R.id.lv_citys);
		// The header takes list position 0, so onScroll and onItemClick subtract one to get
		// adapter positions.
		lvCitys.addHeaderView(hotCityView);
		TextView tv_hot = (TextView) hotCityView.findViewById(R.id.tv_hot);
		tv_hot.setText("热门发行机构");
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		title = (TextView) findViewById(R.id.tv_letter);
		// The bottom bar is hidden in single mode because each pick confirms at once.
		if(singleSel)
		{
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
			//底部footerView,防止不能滚动到最底部的
			View bottomView = new View(this);
			bottomView.setBackgroundColor(Color.TRANSPARENT);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50));
			bottomView.setLayoutParams(lp);
			// A click on this footer gives a position past the last row, which the bounds check in
			// onItemClick rejects.
			lvCitys.addFooterView(bottomView);
		}
	}

	private void loadData()
	{
		bizHelper = new BusinessHelper();
		allTrustCompany.clear();
		if(!singleSel){
			// In multi mode no limit is the first grid cell. Single mode instead appends an
			// "other" cell at the end; it also has an empty code, so picking it returns an empty
			// list.
			hotArray.add(unlimitedTrustCompany);
		}
		ArrayList<MTrustCompany> list = new ArrayList<MTrustCompany>();
		List<JSONObject> array = DataBaseService.getInstance().FindAll("Orgs"," industry=5 order by `index` asc");
		if(array!=null )
		{
			for (JSONObject json : array)
			{
				MTrustCompany bank = new MTrustCompany(json);
				// Capitalised so that the sort and the first letters shown use the same capitals
				// as ALPHABET_SEQUENCE.
				bank.pinyin = bank.pinyin.toUpperCase();
				list.add(bank);
			}
		}
		if (list!=null){
			allTrustCompany.addAll(list);
		}
		// The condition i<=10 caps the grid at 11 rows from the database. For example, 30 rows
		// give 11 hot entries, plus no limit makes 12 cells in multi mode.
		for (int i=0;i<allTrustCompany.size()&&i<=10;i++) {//热门机构取前11个
			MTrustCompany ci = allTrustCompany.get(i);
			hotArray.add(ci);
		}
		if(singleSel){
			MTrustCompany other = new MTrustCompany("","其他机构","#");
			hotArray.add(other);
		}
		// Called before the sort below, so the grid keeps the database order.
		loadHotsView();
		//排序，以pinyin的升序
		Collections.sort(allTrustCompany, new Comparator<MTrustCompany>(){
			@Override
			public int compare(MTrustCompany lhs, MTrustCompany rhs)
			{	
				// A null pinyin sorts as "", ahead of every non-empty pinyin.
				String l = lhs.pinyin == null ? "" : lhs.pinyin;
				String r = rhs.pinyin == null ? "" : rhs.pinyin;
				return l.compareTo(r);
			}
        });
		
		listAdapter = new TrustCompanyAdapter();
		// AlphabetIndexer expects rows that are already sorted, so it is built after the sort. It
		// reads column 0 of a ListIndexCusor built on the adapter and must be attached before
		// setAdapter, because getView reads it.
		indexer = new AlphabetIndexer(new ListIndexCusor(listAdapter), 0, ALPHABET_SEQUENCE);
		listAdapter.setSelectionIndexer(indexer);
		lvCitys.setAdapter(listAdapter);
		//设置选中文本，
		refreshSelectText();
	}
	
	private void loadHotsView()
	{
		if(hotArray == null || hotArray.size() <= 0)
			return;
		// The row count is n divided by 3, rounded up. For n=12: 11/3+1=4 rows, and lastrow_count
		// is 0, so all rows are full. For n=7: 3 rows, and lastrow_count is 1.
		int rowcount = (hotArray.size() - 1) / 3 + 1;
		int lastrow_count = hotArray.size() % 3;
		
		MTrustCompany city1=null,city2=null,city3=null;
		for (int i = 0; i < rowcount; i++)
		{
			View rowview = layoutInf.inflate(R.layout.hot_city_row, null);
			TextView tvCol1 = (TextView) rowview.findViewById(R.id.tv_col1);
			TextView tvCol2 = (TextView) rowview.findViewById(R.id.tv_col2);
			TextView tvCol3 = (TextView) rowview.findViewById(R.id.tv_col3);
			View vCol1 = rowview.findViewById(R.id.ll_col1);
			View vCol2 = rowview.findViewById(R.id.ll_col2);
			View vCol3 = rowview.findViewById(R.id.ll_col3);
			// Only a partial last row takes this branch. Unused columns are INVISIBLE rather than
			// GONE, so they keep their width and the filled cells line up with the rows above.
			if(lastrow_count > 0 && i == rowcount - 1)
			{
				vCol1.setVisibility(View.VISIBLE);
				city1 = hotArray.get(i * 3);
				setHotText(tvCol1, city1);
				vCol2.setVisibility(View.INVISIBLE);
				vCol3.setVisibility(View.INVISIBLE);
				if(lastrow_count > 1)
				{
					vCol2.setVisibility(View.VISIBLE);
					city2 = hotArray.get(i * 3 + 1);
					setHotText(tvCol2, city2);
				}
				if(lastrow_count > 2)
				{
					vCol3.setVisibility(View.VISIBLE);
					city3 = hotArray.get(i * 3 + 2);
					setHotText(tvCol3, city3);
				}
			}
			else
			{
				city1 = hotArray.get(i * 3);
				city2 = hotArray.get(i * 3 + 1);
				city3 = hotArray.get(i * 3 + 2);
				
				setHotText(tvCol1, city1);
				setHotText(tvCol2, city2);
				setHotText(tvCol3, city3);
			}
			// Each tag carries the entry and its TextView, so onClick and the findViewWithTag
			// probes can repaint the cell without searching views.
			vCol1.setTag(new CityBankCell(city1, tvCol1));
			vCol1.setOnClickListener(this);
			vCol2.setTag(new CityBankCell(city2, tvCol2));
			vCol2.setOnClickListener(this);
			vCol3.setTag(new CityBankCell(city3, tvCol3));
			vCol3.setOnClickListener(this);
			hotHeight += DisplayUtil.dip2px(this.getApplicationContext(), 44);
			hotCityView.addView(rowview);
		}
	}
	
	/**
	 * A cell is highlighted if any selected entry has the same code, including the code-only
	 * placeholders from the intent.
	 */
	private void setHotText(TextView tv, MTrustCompany bank)
	{
		tv.setText(bank.name);
		tv.setTextColor(TextColor_Nor);
		for (MTrustCompany item : selectedTrustCompany)
		{
			if(item.code.equals(bank.code))
			{
				tv.setTextColor(TextColor_Sel);
				Drawable drawable = getResources().getDrawable(R.drawable.selected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				tv.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}
	
	/**
	 * Used both as a real cell tag, with its TextView, and as a lookup probe whose tv is null; the
	 * found view's tag supplies the TextView to repaint.
	 */
	class CityBankCell {
		MTrustCompany org;
		TextView tv;
		boolean isHot;
		CityBankCell(MTrustCompany portfolio, TextView tv)
		{
			this.org = portfolio;
			this.tv = tv;
			this.isHot = true;
		}

		/**
		 * findViewWithTag compares the probe with each view's tag through this method. Untagged
		 * views give a null tag, which casts to null and falls through to super.equals(null),
		 * which is false. Otherwise two cells are equal when their codes are equal.
		 */
		@Override
		public boolean equals(Object o)
		{
			CityBankCell cell = (CityBankCell) o;
			if (cell == null)
				return super.equals(o);
			if (cell.org == null || org == null)
				return false;
			else
				return (cell.org.code.equals(org.code));
		}
	}
	
	public void initEvent()
	{
		// Back leaves with RESULT_CANCELED, so the caller gets no codes.
		topbar.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		lvCitys.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				int lstPos = firstVisibleItem - 1;
				// While the grid header is in view, the pinned letter bar is hidden.
				if (lstPos < 0) {
					titleLayout.setVisibility(View.GONE);
					return;
				}
				titleLayout.setVisibility(View.VISIBLE);
				
				int section = indexer.getSectionForPosition(lstPos);//取出当前的分区
				// This is the adapter position where the next letter section starts.
				int nextSecPosition = indexer.getPositionForSection(section + 1);//取出下一分区的第一个元素的下标
				// The margin and letter are reset only when the first visible row changes, not on
				// every pixel of scroll.
				if (lstPos != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title.setText(String.valueOf(ALPHABET_SEQUENCE.charAt(section)));
				}
				// Push effect: with titleHeight 30 and the first row's bottom at 12, topMargin
				// becomes -18. The pinned bar slides up as the next section's header arrives, and
				// the margin returns to 0 once the row is taller than the bar.
				if (nextSecPosition == lstPos + 1) {//如果下一个分区的第一个元素等于当前位置加1，表示当前分区已到了最底部
					View childView = view.getChildAt(0);//得到第一个可见元素
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();//得到分组头的高度
						int bottom = childView.getBottom();//得到第一个可见元素的底部位置
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						//如果第一个元素的底部<分组头的高度,表示第一个元素的底部进入了分组头中,开始更新偏移值
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else if (params.topMargin != 0) {
							params.topMargin = 0;
							titleLayout.setLayoutParams(params);
						}
					}
				}
				lastFirstVisibleItem = lstPos;
			}
		});
		
		lvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				int citypos = position - 1;//去掉头部热门视图
				// Rejects the header (-1) and the multi-mode footer.
				if(citypos < 0 || citypos >= allTrustCompany.size())
					return;
				MTrustCompany bank = allTrustCompany.get(citypos);
				if(!singleSel)
				{
					//已选中，再点击取消
					boolean isFind = false;
					// isFind is computed before no limit is cleared below, so it reflects the
					// selection as it was before this click.
					for (MTrustCompany item : selectedTrustCompany)
					{
						if(item.code.equals(bank.code))
						{
							isFind = true;
							break;
						}
					}
					//已存在不限，则清除原来选中项，添加当前的
					for (MTrustCompany item : selectedTrustCompany)
					{
						// The selection is cleared only when the no-limit grid cell is found.
						if(item.code.isEmpty())
						{
							CityBankCell cell = new CityBankCell(item, null);
							View view = hotCityView.findViewWithTag(cell);
							if(view!=null){
								CityBankCell cellSel = (CityBankCell) view.getTag();
								cellSel.tv.setCompoundDrawables(null, null, null, null);
								cellSel.tv.setTextColor(TextColor_Nor);
								selectedTrustCompany.clear();
							}
							break;
						}
					}
					if(isFind){
						// An empty-code row that is already selected leaves everything unchanged,
						// and the return also skips the repaint below.
						if(bank.code.isEmpty()){
							return;
						}else{
							CityBankCell cell = new CityBankCell(bank, null);
							View view = hotCityView.findViewWithTag(cell);
							if(view!=null){
								CityBankCell cellSel = (CityBankCell) view.getTag();
								cellSel.tv.setTextColor(TextColor_Nor);
								cellSel.tv.setCompoundDrawables(null, null, null, null);
							}
							selectedTrustCompany.remove(bank);
							//排除不限剩余的情况
							if(selectedTrustCompany.size() == 0){
								// Keeps the multi-mode selection from being left empty: no limit
								// is added back and its grid cell is highlighted again.
								selectedTrustCompany.add(unlimitedTrustCompany);
								CityBankCell cell1 = new CityBankCell(unlimitedTrustCompany, null);
								View view1 = hotCityView.findViewWithTag(cell1);
								if(view1!=null){
									CityBankCell cellSel1 = (CityBankCell) view1.getTag();
									cellSel1.tv.setTextColor(TextColor_Sel);
									Drawable drawable = getResources().getDrawable(R.drawable.selected);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
									cellSel1.tv.setCompoundDrawables(drawable, null, null, null);
								}
							}
						}
					}else{
						// A list row that also appears in the grid gets its grid cell highlighted
						// here; its list row repaints through notifyDataSetChanged.
						CityBankCell cell = new CityBankCell(bank, null);
						View view = hotCityView.findViewWithTag(cell);
						if(view != null)
						{
							CityBankCell sel = (CityBankCell) view.getTag();
							sel.tv.setTextColor(TextColor_Sel);
							Drawable drawable = getResources().getDrawable(R.drawable.selected);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
							sel.tv.setCompoundDrawables(drawable, null, null, null);
						}
						if(bank.code.isEmpty()){
							selectedTrustCompany.clear();
							selectedTrustCompany.add(unlimitedTrustCompany);
						}else{
							// Choosing a real institution drops no limit if it is still present.
							if(selectedTrustCompany.contains(unlimitedTrustCompany)){
								selectedTrustCompany.remove(unlimitedTrustCompany);
							}
							selectedTrustCompany.add(bank);
						}
					}
					//下半部分数据刷新
					listAdapter.notifyDataSetChanged();
					//设置选中文本
					refreshSelectText();
				}
				else
				{
					// Single mode: the previous pick's grid cell is unhighlighted before the
					// selection is replaced.
					if(selectedTrustCompany.size() > 0)
					{
						MTrustCompany sel = selectedTrustCompany.get(0);
						CityBankCell cell = new CityBankCell(sel, null);
						View view = hotCityView.findViewWithTag(cell);
						if(view != null)
						{
							CityBankCell sc = (CityBankCell) view.getTag();
							sc.tv.setTextColor(TextColor_Nor);
							sc.tv.setCompoundDrawables(null, null, null, null);
						}
					}
					selectedTrustCompany.clear();
					selectedTrustCompany.add(bank);
					CityBankCell cell = new CityBankCell(bank, null);
					View view = hotCityView.findViewWithTag(cell);
					if(view != null)
					{
						CityBankCell sc = (CityBankCell) view.getTag();
						
						sc.tv.setTextColor(TextColor_Sel);
						Drawable drawable = getResources().getDrawable(R.drawable.selected);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						sc.tv.setCompoundDrawables(drawable, null, null, null);
					}
					listAdapter.notifyDataSetChanged();
					//设置选中文本
					refreshSelectText();
					//联动选择结束
					btnComfirmClick(null);
				}
			}
		});
	}
	
	class TrustCompanyAdapter extends BaseAdapter
	{
		/**
		 * Set after construction through setSelectionIndexer; getView dereferences it, so it must
		 * be set before the adapter is attached.
		 */
		SectionIndexer sectionIndexer;
		
		public void setSelectionIndexer(SectionIndexer _sectionIndexer)
		{
			sectionIndexer = _sectionIndexer;
		}
		
		@Override
		public int getCount()
		{
			return allTrustCompany.size();
		}

		@Override
		public Object getItem(int position)
		{
			return allTrustCompany.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ListItemHolder holder;
	        // Views are recycled through ListItemHolder, so every field below is reset on each
	        // call.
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
	        boolean isSelect = false;
	        MTrustCompany bank = ((MTrustCompany) dataObj);
	        String name = ((MTrustCompany) dataObj).name;
	        String pinyin = ((MTrustCompany) dataObj).pinyin;
	        for (MTrustCompany item : selectedTrustCompany) {
	        	if(item.code.equals(bank.code))
	        	{
	        		isSelect = true;
	        		break;
	        	}
			}
	        holder.cityView.setText(name);
	        holder.cityView.setTextColor(isSelect ? TextColor_Sel : TextColor_Nor);
	        if(isSelect){
	        	Drawable d = getResources().getDrawable(R.drawable.selected);
	        	d.setBounds(0, 0, d.getMinimumWidth(),d.getMinimumHeight());
	        	holder.cityView.setCompoundDrawables(d, null, null, null);
	        }else{
	        	holder.cityView.setCompoundDrawables(null, null, null, null);
	        }
	        
	        // The separators and letter are hidden first because a recycled view may have shown
	        // them for another row.
	        holder.line1.setVisibility(View.GONE);
	        holder.line3.setVisibility(View.GONE);
	        holder.letterView.setVisibility(View.GONE);
	        int section = sectionIndexer.getSectionForPosition(position);//取出当前的分区
			int newPosition = sectionIndexer.getPositionForSection(section);//获得这个分区第一次出现的位置
			// Only the first row of each section shows its letter. For sorted pinyin ANHUI, ANXIN,
			// BEIJING, positions 0 and 2 show A and B.
			if(position == newPosition)
			{
				holder.letterView.setText(getPinyinFirstLetter(pinyin));
				holder.letterView.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
				holder.line3.setVisibility(View.VISIBLE);
			}
			return convertView;  
		}
	}
	
	
	class ListItemHolder
	{
		public View line1;
		public TextView letterView;
		public View line2;
		public TextView cityView;
		public View line3;
		
	}
	
	/**
	 * Returns "#" for a null or empty pinyin, otherwise its first character.
	 */
	private String getPinyinFirstLetter(String pinyin)
	{
		if(pinyin != null && pinyin.length()>0)
			return pinyin.substring(0, 1);
		else
			return "#";
	}
	
	@Override
	protected void onActivityCreate()
	{

	}

	/**
	 * Takes a View so it can act as a click handler; single mode calls it with null.
	 */
	public void btnComfirmClick(View view)
	{
		afterSelectTrustCompany();
	}
	
	private void afterSelectTrustCompany()
	{
		Intent data = new Intent();
		ArrayList<String> TrustCompanyCodes = new ArrayList<String>();
		// An empty code anywhere yields an empty list, which means no limit. Otherwise the codes
		// follow selection order. For example, [unlimited] gives [] and [A,B] gives ["A","B"].
		for (MTrustCompany item : selectedTrustCompany)
		{
			if(item.code.isEmpty())
			{
				TrustCompanyCodes.clear();
				break;
			}
			TrustCompanyCodes.add(item.code);
		}
		// The caller reads the codes under the key "selectedTrustCompanyCodes".
		data.putStringArrayListExtra("selectedTrustCompanyCodes", TrustCompanyCodes);
		setResult(RESULT_OK, data);
		//返回选择的机构代码给上一界面
		finish();
	}
	
	private void refreshSelectText()
	{
		// An empty selection leaves the text blank. No limit shows the all-institutions text;
		// otherwise the text shows the count, for example 3 entries give "3家发行机构".
		String strText = "";
		for (MTrustCompany item : selectedTrustCompany)
		{
			if(item.code.isEmpty())
			{
				strText =  "所有发行机构";
				break;
			}
			strText = new StringBuilder(String.valueOf(selectedTrustCompany.size())).append("家发行机构").toString();
		}
		tvSelect.setText(strText);
	}

	@Override
	public void onClick(View v)
	{
		// Handles grid cells; the tag holds the cell's entry and its TextView.
		boolean isFind = false;
		CityBankCell cell = (CityBankCell) v.getTag();
		for (MTrustCompany item : selectedTrustCompany)
		{
			if(item.code.equals(cell.org.code))
			{
				isFind = true;
				break;
			}
		}
		// Only multi mode toggles a selected cell off. In single mode a click on the selected cell
		// selects it again and confirms.
		if(isFind && !singleSel)
		{
			cell.tv.setCompoundDrawables(null, null, null, null);
			cell.tv.setTextColor(TextColor_Nor);
			
			selectedTrustCompany.remove(cell.org);
			//排除不限剩余的情况
			if(selectedTrustCompany.size() == 0){
				selectedTrustCompany.add(unlimitedTrustCompany);
				CityBankCell cell1 = new CityBankCell(selectedTrustCompany.get(0), null);
				View view1 = hotCityView.findViewWithTag(cell1);
				if(view1!=null){
					CityBankCell cellSel1 = (CityBankCell) view1.getTag();
					cellSel1.tv.setTextColor(TextColor_Sel);
					Drawable drawable = getResources().getDrawable(R.drawable.selected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
					cellSel1.tv.setCompoundDrawables(drawable, null, null, null);
				}
			}
		}
		else
		{
			if(singleSel){
				// Single mode unhighlights every selected grid cell before the new pick replaces
				// the selection.
				for (MTrustCompany item : selectedTrustCompany)
				{
					CityBankCell cellSel = new CityBankCell(item, null);
					View view = hotCityView.findViewWithTag(cellSel);
					if(view!=null){
						CityBankCell sel = (CityBankCell) view.getTag();
						sel.tv.setCompoundDrawables(null, null, null, null);
						sel.tv.setTextColor(TextColor_Nor);
					}
				}
				selectedTrustCompany.clear();
			}
			Drawable drawable = getResources().getDrawable(R.drawable.selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			cell.tv.setCompoundDrawables(drawable, null, null, null);
			cell.tv.setTextColor(TextColor_Sel);
			// An empty-code cell (no limit, or "other" in single mode) replaces the whole
			// selection after the other cells are unhighlighted.
			if(cell.org.code.isEmpty())
			{
				//已存在其它机构情况
				for (MTrustCompany item : selectedTrustCompany)
				{
					CityBankCell cellSel = new CityBankCell(item, null);
					View view = hotCityView.findViewWithTag(cellSel);
					if(view!=null){
						CityBankCell sel = (CityBankCell) view.getTag();
						sel.tv.setCompoundDrawables(null, null, null, null);
						sel.tv.setTextColor(TextColor_Nor);
					}
				}
				selectedTrustCompany.clear();
				selectedTrustCompany.add(cell.org);
			}else{
				//已存在不限则清除，添加当前的
				for(MTrustCompany item : selectedTrustCompany)
				{
					// No limit is cleared only when its grid cell is found.
					if(item.code.isEmpty())
					{
						CityBankCell cellSel = new CityBankCell(item, null);
						View view = hotCityView.findViewWithTag(cellSel);
						if(view!=null){
							CityBankCell sel = (CityBankCell) view.getTag();
							sel.tv.setCompoundDrawables(null, null, null, null);
							sel.tv.setTextColor(TextColor_Nor);
							selectedTrustCompany.clear();
						}
						break;
					}
				}
				selectedTrustCompany.add(cell.org);
			}
			
		}
		// The list rows repaint here, since only the grid cells were changed directly above.
		listAdapter.notifyDataSetChanged();
		refreshSelectText();
		//联动选择结束
		if(singleSel){
			btnComfirmClick(null);
		}
	}
}
