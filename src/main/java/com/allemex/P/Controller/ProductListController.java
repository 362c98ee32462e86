/*
 * Drives a product list screen for a ProductListFragment. It wires the fragment's views to itself,
 * loads products page by page through BusinessHelper, and keeps a separate keyword search list
 * with its own paging. Main-list requests carry the chosen city code, the chosen bank codes and
 * the current sort column and direction. City and bank choices come back from
 * SelectCityBankActivity through onActivityReturn, are shown in the filter labels, and are saved
 * as JSON through FinancialDatabaseManager so that initQueryFromLocal can restore them. Both
 * adapters share selectedArrayList, which collects tapped products in library-add or recommend
 * mode. One isLoad flag is set before each request and cleared in its callback, and it stops the
 * scroll listeners from asking for more pages while any request is pending.
 */
package com.allemex.P.Controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.BankCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MUser;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.SelectCityBankActivity;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.collects.CollectHelper;
import com.allemex.P.activity.product.ProductListFragment;
import com.allemex.P.adapter.ProductListViewAdapter;
import com.allemex.P.utils.KeyboardHelper;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tab, sort column, filter and search control that
 * LoadListener registers. Once the search panel has been opened, it is also the editor-action
 * listener of the search box.
 */
public class ProductListController implements View.OnClickListener, TextView.OnEditorActionListener{

    private Activity activity;
    /**
     * Random for each instance and passed with every BusinessHelper request made here.
     */
    private String workId;
    private ProductListFragment thisActivity;
    private BusinessHelper helper;

    /**
     * The constructor hands this one list object to both adapters. A selection made in either list
     * therefore shows in the other, and clearing it affects both.
     */
    public ArrayList<MProduct> selectedArrayList;
    private ArrayList<MProduct> pdtArrayList;//主界面用的数据
    private ArrayList<MProduct> searchArrayList;//搜索用的数据
    public ProductListViewAdapter adapter;
    public ProductListViewAdapter searchAdapter;

    private String sortcolumn;
    private String descString;
    /**
     * Size of the last main-list page received. Only a value of exactly 30 lets the scroll
     * listener request another page, so a shorter page ends paging. It starts at 0, so no extra
     * page is requested before the first result arrives.
     */
    public int currPageSize = 0;
    /**
     * Plays the same role for the search list, checked by its own scroll listener.
     */
    public int searchCurrPageSize = 0;
    private boolean isAsc;
    /**
     * The selected tab: -1 until the first tab click, then 0, 1 or 2. onClick reloads only when a
     * tab click changes this value.
     */
    private int clickType;

    /**
     * Shared by main and search requests, so a pending request of either kind blocks paging in
     * both lists.
     */
    private boolean isLoad =false;//是否正在加载
    private int pageIndex = 0;//刷新时的索引
    private int searchPageIndex = 0;//搜索模式下的索引

    //当前选中的城市、银行
    private String cityCode;
    /**
     * Assigned only in onActivityReturn, not by initQueryFromLocal. saveQueryToLocal writes this
     * object for the city after either kind of selection.
     */
    private MCity city;//最近一次选择的城市
    /**
     * Org codes of the chosen banks. When the list is empty there is no bank filter, and
     * CallInterface and LoadNext send an empty array.
     */
    private ArrayList<String> bankCodes;

    //城市银行选择回调
    private static final int ReqCode_CitySel = 100;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityReturn.
     */
    private static final int ReqCode_BankSel = 101;
    /**
     * Index of the active sort column: 0 to 2, or -1 right after InitializationView. doSort
     * compares against it to choose between flipping the direction and sliding the underline.
     */
    public int sortColumnIndex = 0;

    /**
     * Order matters here. The lists and adapters must exist before the listeners are attached, and
     * the saved city and bank filter is restored before the first tab click, so the first load
     * already carries that filter.
     */
    public ProductListController(ProductListFragment listFragment) {
        thisActivity = listFragment;
        activity = thisActivity.getActivity();
        workId = UUID.randomUUID().toString();
        helper = new BusinessHelper();

        pdtArrayList = new ArrayList<>();
        searchArrayList = new ArrayList<>();
        selectedArrayList = new ArrayList<>();
        bankCodes = new ArrayList<>();

        adapter = new ProductListViewAdapter(activity, pdtArrayList, thisActivity.IsShow());
        adapter.selectProductArray = selectedArrayList;
        searchAdapter = new ProductListViewAdapter(activity, searchArrayList, thisActivity.IsShow());
        searchAdapter.selectProductArray = selectedArrayList;

        thisActivity.model.listView.setAdapter(adapter);
        thisActivity.model.searchListView.setAdapter(searchAdapter);

        clickType = -1;
        // doSort replaces this column name during the tab click below, before any request is sent,
        // so the first load sorts by ExpectedIncome in descending order.
        sortcolumn = "expectAmount";
        descString = "desc";

        LoadListener();
        InitializetheBankcodeOrCity();
        // clickType is still -1, so this click counts as a tab change: it resets the sort to
        // column one and starts the first page load.
        onClick(thisActivity.model.tv_module1);//从一开始打开界面就加载产品主数据
        // the products changed on the server since the last download, then the list again
        helper.UpdateProductsFormService(activity, workId, new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object obj) {
                // obj is cast to Boolean, so this callback must deliver a Boolean. On true, the
                // first page of the current tab is fetched again.
                if ((Boolean) obj)
                    CallInterface(clickType);
            }
        });
    }

    /**
     * Both scroll listeners poll this to skip paging while any request is outstanding.
     */
    public boolean isLoading(){
        return isLoad;
    }

    /**
     * 重新读取城市银行并刷新界面
     */
    public void RefreshBankAndCity(){
        // The filters are re-read first so that every load below uses them. If the current tab is
        // not the first, the simulated tab click already resets the sort and starts a load, and
        // the reset and CallInterface that follow send another. If the first tab is already
        // active, only the final call loads.
        InitializetheBankcodeOrCity();
        onClick(thisActivity.model.tv_module1);
        InitializationView();

        CallInterface(clickType);
        //根据城市银行的更新，及时加载数据
    }

    /**
     * 加入自选
     */
    public void AddToSelectedCell()
    {
        //收藏选中的产品
        ArrayList<String> list = new ArrayList<String>();
        // Only product codes are sent.
        for (MProduct pd: this.selectedArrayList)
        {
            list.add(pd.code);
        }

        // With nothing selected, nothing is saved and ActivityStack.clearTask is not called.
        if (list.size()>0)
        {
            BusinessHelper.getInstance().saveCustomerFavorites(list, "1");
            ActivityStack.instance.clearTask();
        }
    }

    /**
     * 监听
     */
    private void LoadListener(){
        thisActivity.model.tv_module1.setOnClickListener(this);
        thisActivity.model.tv_module1.setTag(1);

        thisActivity.model.tv_module2.setOnClickListener(this);
        thisActivity.model.tv_module2.setTag(2);

        thisActivity.model.tv_module3.setOnClickListener(this);
        thisActivity.model.tv_module3.setTag(3);


        // Each column header carries a Boolean tag that doSort casts back as its ascending flag.
        // false here means every column starts descending, with a down arrow.
        thisActivity.model.layout_col_one.setOnClickListener(this);
        thisActivity.model.layout_col_one.setTag(false);
        thisActivity.model.iv_colImage1.setImageResource(R.drawable.down);


        thisActivity.model.layout_col_two.setOnClickListener(this);
        thisActivity.model.layout_col_two.setTag(false);
        thisActivity.model.iv_colImage2.setImageResource(R.drawable.down);


        thisActivity.model.layout_col_three.setOnClickListener(this);
        thisActivity.model.layout_col_three.setTag(false);
        thisActivity.model.iv_colImage3.setImageResource(R.drawable.down);


        thisActivity.model.bankSelView.setOnClickListener(this);
        thisActivity.model.citySelView.setOnClickListener(this);

        thisActivity.model.searchBtn.setOnClickListener(this);
        thisActivity.model.cancelBtn.setOnClickListener(this);
        thisActivity.model.shadowView.setOnClickListener(this);

        // Any touch on the search results closes the keyboard. Returning false lets the list still
        // scroll and receive clicks.
        thisActivity.model.searchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardHelper.closeKeyboard(thisActivity.model.searchEditText);
                return false;
            }
        });

        //长按加入收藏
        thisActivity.model.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press adds to collections only when IsShow() is false. Returning true in
                // the other cases still consumes the press, so no item click follows it.
                if(!thisActivity.IsShow() && pdtArrayList.size() >0){
                    // Positions are shifted down by one to index pdtArrayList, and position 0 also
                    // maps to index 0. For example, positions 0 and 1 both read element 0, and
                    // position 5 reads element 4.
                    if(position - 1 <0){
                        position = 0;
                    }
                    else {
                        position = position - 1;
                    }
                    MProduct currP = pdtArrayList.get(position);
                    if (currP == null)
                        return false;

                    // The handler returns false only when the list holds a null entry at that
                    // index.
                    CollectHelper.addToCollections(activity, currP);
                    return true;
                }
                return true;
            }
        });


        thisActivity.model.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(pdtArrayList.size() >0){
                    // Uses the same shift by one as the long-press handler, so the tapped row and
                    // the long-pressed row resolve to the same product.
                    if(position - 1 <0){
                        position = 0;
                    }
                    else {
                        position = position - 1;
                    }
                    MProduct currP = pdtArrayList.get(position);
                    if(currP == null || currP.code == null)
                        return;

                    // In library-add or recommend mode, a tap toggles the product in the shared
                    // selection instead of opening its details.
                    if(thisActivity.isProductLibAdd ||thisActivity.isRecommend){
                        if(thisActivity.isProductLibAdd){
                            if (selectedArrayList.contains(currP)){
                                selectedArrayList.remove(currP);
                            }else{
                                // In library-add mode, a product is added only when MyProductCache
                                // reports false for its code. Removing it is always allowed.
                                if (!MyProductCache.getInstance().getMyProductState(currP.code)) {
                                    selectedArrayList.add(currP);
                                }
                            }

                        }else{
                            if (selectedArrayList.contains(currP)){
                                selectedArrayList.remove(currP);
                            }else{
                                selectedArrayList.add(currP);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        // The confirm button shows the selection count; for example, three
                        // selected products give 确定(3). The confirm view stays shown only while
                        // the count is above zero.
                        thisActivity.model.btnComfirm.setText("确定("+selectedArrayList.size()+")");
                        if(selectedArrayList.size() >0){
                            thisActivity.showComfirmView();
                        }
                        else{
                            thisActivity.hideComfirmView();
                        }
                    }
                    else{
                        // Outside selection mode, a tap logs the product code and then opens the
                        // detail screen.
                        LogManager.getInstance().saveLogToFile("ProductListDetailEnter@" + currP.code);
                        NavigateHelper.gotoProductDetail(activity, currP);
                    }
                }
            }
        });

        thisActivity.model.searchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(!thisActivity.IsShow() && searchArrayList.size() >0){
                    // Search rows map one to one onto searchArrayList, with no shift as in the
                    // main list.
                    if(position < 0){
                        position = 0;
                    }
                    MProduct currP = searchArrayList.get(position);
                    if (currP == null)
                        return false;

                    CollectHelper.addToCollections(activity, currP);
                    return true;
                }
                return true;
            }
        });

        thisActivity.model.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(searchArrayList.size() >0){
                    if(position < 0){
                        position = 0;
                    }
                    MProduct currP = searchArrayList.get(position);
                    if(currP == null || currP.code == null){
                        return;
                    }

                    if(thisActivity.isProductLibAdd ||thisActivity.isRecommend){
                        if(thisActivity.isProductLibAdd){
                            if (selectedArrayList.contains(currP)){
                                selectedArrayList.remove(currP);
                            }
                            else{
                                if (!MyProductCache.getInstance().getMyProductState(currP.code)) {
                                    selectedArrayList.add(currP);
                                }
                            }
                        }
                        else{
                            if (selectedArrayList.contains(currP)){
                                selectedArrayList.remove(currP);
                            }
                            else{
                                selectedArrayList.add(currP);
                            }
                        }

                        searchAdapter.notifyDataSetChanged();
                        thisActivity.model.btnComfirm.setText("确定("+selectedArrayList.size()+")");
                        if(selectedArrayList.size() >0){
                            thisActivity.showComfirmView();
                        }else{
                            thisActivity.hideComfirmView();
                        }
                    }else{
                        // Closing the search panel first also clears any selection before the
                        // detail screen opens.
                        onClick(thisActivity.model.cancelBtn);
                        LogManager.getInstance().saveLogToFile("ProductListDetailEnter@" + currP.code);
                        NavigateHelper.gotoProductDetail(activity, currP);
                    }
                }
            }
        });


        thisActivity.model.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isLoading()) {
                    return;
                }
                // Fires when the last visible row is within three of the end. For example, 30 rows
                // with row 20 first and 8 visible gives 28 >= 27. A page size of exactly 30 is
                // taken to mean more pages may exist, and the Integer is unboxed, so the
                // comparison is numeric.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount - 3) ) {
                    if(currPageSize == Integer.valueOf(30)){
                        // pageIndex is advanced before LoadNext because LoadNext sends it
                        // unchanged. LoadNext's callback dismisses the progress dialog shown here.
                        pageIndex += 1;
                        thisActivity.showProgress();
                        LoadNext(); //加载下一页的数据
                    }
                }
            }
        });

        thisActivity.model.searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isLoading()) {
                    return;
                }
                // Follows the same rule as the main list, using searchCurrPageSize and
                // searchPageIndex.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount - 3) ) {
                    if(searchCurrPageSize == Integer.valueOf(30)){
                        searchPageIndex += 1;
                        thisActivity.showProgress();
                        SearchLoadNext(); //加载下一页的数据
                    }
                }
            }
        });
    }

    //初始化银行机构选中的银行集合 以及城市信息
    public void InitializetheBankcodeOrCity(){
        // Only delegates. The stored or default filter ends up in cityCode, in bankCodes and in
        // the two labels.
        initQueryFromLocal();
    }

    @Override
    public void onClick(View v) {
        // This local variable shadows the field. It stays -1 for every view except the three tabs,
        // and it is copied into the field only when a tab changes.
        int clickType = -1;
        if (v.getId() == R.id.rl_city_sel) {
            jumpToSelectCity();
        }
        else if( v.getId() == R.id.rl_bank_sel) {
            jumpToSelectBank();
        }
        else if(v.getId() == R.id.tv_module1){
            clickType = 0;
            thisActivity.model.tv_module1.setBackgroundResource(R.drawable.aboveaverage_hilght);
            thisActivity.model.tv_module2.setBackgroundResource(R.drawable.even_normal);
            thisActivity.model.tv_module3.setBackgroundResource(R.drawable.newsale_normal);
        }
        else if(v.getId() == R.id.tv_module2){
            clickType = 1;
            thisActivity.model.tv_module1.setBackgroundResource(R.drawable.aboveaverage_normal);
            thisActivity.model.tv_module2.setBackgroundResource(R.drawable.even_hilght);
            thisActivity.model.tv_module3.setBackgroundResource(R.drawable.newsale_normal);
        }
        else if(v.getId() == R.id.tv_module3){
            clickType = 2;
            thisActivity.model.tv_module1.setBackgroundResource(R.drawable.aboveaverage_normal);
            thisActivity.model.tv_module2.setBackgroundResource(R.drawable.even_normal);
            thisActivity.model.tv_module3.setBackgroundResource(R.drawable.newsale_hilght);
        }
        else if (v.getId() == R.id.rl_col1 || v.getId() == R.id.rl_col2 || v.getId() == R.id.rl_col3){
              // A column header both re-sorts and reloads at once.
              doSort(v, true);
        }
        else if(v.getId() == R.id.iv_right2){//搜索图片点击
            thisActivity.showSearchViewAni();

            thisActivity.model.searchLayout.setVisibility(View.VISIBLE);
            thisActivity.model.shadowView.setVisibility(View.VISIBLE);
            LogManager.getInstance().saveLogToFile("ProductSearch");

            thisActivity.model.searchEditText.setText("");
            // The editor listener is attached each time the panel opens. The search box is emptied
            // and any selection is dropped.
            thisActivity.model.searchEditText.setOnEditorActionListener(this);
            //清理选中的产品数据
            if(selectedArrayList != null){
                selectedArrayList.clear();
                thisActivity.hideComfirmView();
            }
        }
        else if(v.getId() == R.id.btn_cancel){//取消搜索

            // Cancelling hides the panel, the results and the no-result view. searchArrayList
            // keeps its rows until the next search replaces them.
            thisActivity.model.searchLayout.setVisibility(View.GONE);
            thisActivity.model.shadowView.setVisibility(View.GONE);
            thisActivity.model.searchListView.setVisibility(View.GONE);
            thisActivity.model.noResultLayout.setVisibility(View.GONE);

            thisActivity.hideSearchViewAni();
            //清理选中的产品数据
            if(selectedArrayList != null){
                selectedArrayList.clear();
                thisActivity.hideComfirmView();
            }
        }
        else if(v.getId() == R.id.view_shadow){
            // Tapping the dimmed backdrop behaves exactly like the cancel button.
            onClick(thisActivity.model.cancelBtn);
        }

        //模块类型切换时，切换列表数据
        if((v.getId() == R.id.tv_module1 || v.getId() == R.id.tv_module2 || v.getId() == R.id.tv_module3) && this.clickType != clickType){
            this.clickType = clickType;
            //先恢复排序的初始状态，再加载数据
            InitializationView();
            CallInterface(this.clickType);
        }
    }

    private void jumpToSelectCity() {
        Intent intent = new Intent(activity, SelectCityBankActivity.class);
        intent.putExtra("isSelectCity", true);
        // Passes the current city code so the picker can mark it. The code is empty when no city
        // filter is set.
        intent.putExtra("SelectCode", cityCode);
        thisActivity.startActivityForResult(intent, ReqCode_CitySel);
    }

    private void jumpToSelectBank() {
        // Each code is followed by a semicolon; for example, [A, B] gives "A;B;" and an empty list
        // gives an empty string.
        String currBanks = "";
        for (String bankCode : bankCodes) {
            currBanks += bankCode;
            currBanks += ";";
        }

        Intent intent = new Intent(activity, SelectCityBankActivity.class);
        intent.putExtra("isSelectCity", false);
        intent.putExtra("SelectCode", currBanks);
        thisActivity.startActivityForResult(intent, ReqCode_BankSel);
    }

    public void onActivityReturn(int requestCode, Intent data) {
        // Both branches dereference data, so callers must pass a non-null Intent for these two
        // request codes. Any other code skips both branches and only reloads.
        if (requestCode == ReqCode_CitySel) {
            //获取选择的数据
            this.city = (MCity) data.getSerializableExtra("selectedCity");
            // A missing city or an empty code means no city filter.
            if (this.city != null && !this.city.Code.isEmpty()) {
                cityCode = this.city.Code;
                this.thisActivity.model.cityTextView.setText(this.city.CityName);
            } else {
                cityCode = "";
                this.thisActivity.model.cityTextView.setText("城市(全部)");
            }

            saveQueryToLocal(city, bankCodes);
        } else if (requestCode == ReqCode_BankSel) {
            // The list is cleared first so the result replaces the old choice. A missing or empty
            // result leaves no bank filter.
            bankCodes.clear();

            ArrayList<MOrg> selected = data.getParcelableArrayListExtra("selectedBanks");
            if (selected != null && selected.size() > 0) {
                //获取选择的数据
                for (MOrg org : selected){
                    bankCodes.add(org.orgCode);
                }
                // A single bank named 全部 shows the all-banks label, but its org code is still kept
                // in bankCodes. Two or more banks show a count; for example, 3 gives 关注银行(3).
                // orgName must be non-null for the comparison.
                if (selected.size() == 1) {
                    if (selected.get(0).orgName.equals("全部")) {
                        this.thisActivity.model.bankTextView.setText("关注银行(全部)");
                    } else {

                        this.thisActivity.model.bankTextView.setText(selected.get(0).orgName);

                    }
                } else {
                    this.thisActivity.model.bankTextView.setText("关注银行(" + selected.size() + ")");
                }
            } else {
                this.thisActivity.model.bankTextView.setText("关注银行(全部)");
            }

            saveQueryToLocal(city, bankCodes);
        }

        // Reloads page 0 of the current tab with the new filter in every case.
        CallInterface(this.clickType);
    }

    /**
     * 点击列的时候进行排序和筛选
     * @param v
     */
    private  void doSort(View v, boolean isGetData){
        // The header's tag holds its current direction and must be a Boolean set beforehand, as
        // LoadListener and InitializationView do. The cast fails otherwise.
        boolean isAsc = (boolean) v.getTag();
        int sortindex = -1;
        ImageView imgview = null;

        // Each branch picks the server sort column, shows only that column's arrow drawn from the
        // stored direction, and highlights its title. imgview stays null for any other view, so
        // only the three headers may be passed in.
        if(v.getId() == R.id.rl_col1)
        {
            sortindex = 0;
            sortcolumn ="ExpectedIncome";
            imgview = this.thisActivity.model.iv_colImage1;

            thisActivity.model.iv_colImage1.setVisibility(View.VISIBLE);
            thisActivity.model.iv_colImage2.setVisibility(View.GONE);
            thisActivity.model.iv_colImage3.setVisibility(View.GONE);
            thisActivity.model.iv_colImage1.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
            thisActivity.model.tv_col_one.setTextColor(Color.parseColor("#393939"));
            thisActivity.model.tv_col_two.setTextColor(Color.parseColor("#959590"));
            thisActivity.model.tv_col_three.setTextColor(Color.parseColor("#959590"));
        }
        else if(v.getId() == R.id.rl_col2)
        {
            sortindex = 1;
            sortcolumn ="InvestmentHorizonDay";
            imgview = this.thisActivity.model.iv_colImage2;

            thisActivity.model.iv_colImage2.setVisibility(View.VISIBLE);
            thisActivity.model.iv_colImage1.setVisibility(View.GONE);
            thisActivity.model.iv_colImage3.setVisibility(View.GONE);
            thisActivity.model.iv_colImage2.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
            thisActivity.model.tv_col_two.setTextColor(Color.parseColor("#393939"));
            thisActivity.model.tv_col_one.setTextColor(Color.parseColor("#959590"));
            thisActivity.model.tv_col_three.setTextColor(Color.parseColor("#959590"));
        }
        else if(v.getId() == R.id.rl_col3)
        {
            sortindex = 2;
            sortcolumn ="AttentionPercentage";
            imgview = this.thisActivity.model.iv_colImage3;

            thisActivity.model.iv_colImage3.setVisibility(View.VISIBLE);
            thisActivity.model.iv_colImage1.setVisibility(View.GONE);
            thisActivity.model.iv_colImage2.setVisibility(View.GONE);
            thisActivity.model.iv_colImage3.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
            thisActivity.model.tv_col_three.setTextColor(Color.parseColor("#393939"));
            thisActivity.model.tv_col_two.setTextColor(Color.parseColor("#959590"));
            thisActivity.model.tv_col_one.setTextColor(Color.parseColor("#959590"));
        }

        //如果点的是同一列，那么就取反以前的排序方向，否则移动底部指示线
        if(sortColumnIndex == sortindex){
            if(isAsc){
                isAsc = false;
            }
            else{
                isAsc = true;
            }
            v.setTag(isAsc);
            imgview.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
        }
        else{
            int currentIndex = sortColumnIndex;
            //不相等，即点击不同的，更新一下值
            int screenX = activity.getWindowManager().getDefaultDisplay().getWidth();
            int oneParts = screenX/3;

            Animation transAni = new TranslateAnimation(currentIndex *oneParts, sortindex * oneParts, 0, 0);
            thisActivity.model.sort_bottom_line.setAnimation(transAni);
            transAni.setFillAfter(true);
            transAni.setDuration(200L);
            transAni.start();

            sortColumnIndex = sortindex;
        }

        // descString always follows the final direction, and it is what CallInterface and LoadNext
        // send.
        if(isAsc){
            this.descString = "asc";
        }
        else {
            this.descString = "desc";
        }

        // false lets InitializationView reset the header without fetching data.
        if(isGetData){
            CallInterface(this.clickType);
        }
    }

    /**
     * Replays the underline slide so it ends under sortColumnIndex, using the same thirds-of-width
     * layout as doSort. Nothing happens when the fragment or the line view is missing.
     */
    public void reloadSort(){
        if(thisActivity != null && thisActivity.model.sort_bottom_line != null) {
            int screenX = activity.getWindowManager().getDefaultDisplay().getWidth();
            int oneParts = screenX / 3;

            Animation transAni = new TranslateAnimation(thisActivity.model.sort_bottom_line.getTranslationX(), sortColumnIndex * oneParts, 0, 0);
            thisActivity.model.sort_bottom_line.setAnimation(transAni);
            transAni.setFillAfter(true);
            transAni.setDuration(200L);
            transAni.start();
        }
    }

    /**
     *  加载产品列表第一页的数据
     */
    private void CallInterface(int clickType) {
        // Always fetches page 0 with the current filter and sort, and marks loading until the
        // callback returns.
        this.pageIndex = 0;
        isLoad = true;
        String[] banks = null;

        // bankCodes is created in the constructor, so banks is always an array here, and empty
        // when no bank is chosen.
        if (bankCodes != null) {
            if (bankCodes.size() == 0) {
                banks = new String[0];
            } else {
                banks = new String[bankCodes.size()];
                bankCodes.toArray(banks);
            }
        }

        thisActivity.showProgress();

        helper.getAllProductList(activity, workId, String.valueOf(pageIndex),
                banks,
                cityCode,
                sortcolumn,
                descString,
                new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object obj) {
                        // The old rows are cleared only when the reply arrives, so they stay
                        // visible during the request. The result must be an ArrayList<MProduct>
                        // for the cast.
                        pdtArrayList.clear();
                        // progress is dismissed without a null check, so the fragment's progress
                        // dialog must exist when the reply arrives.
                        thisActivity.progress.dismiss();
                        isLoad = false;
                        if(obj != null){
                            ArrayList<MProduct> array = (ArrayList<MProduct>)obj;
                            pdtArrayList.addAll(array);
                            currPageSize = array.size();
                        }
                        // The empty-state image shows whenever page 0 yields no products,
                        // including when the result is null.
                        if(pdtArrayList.size() == 0){
                            thisActivity.model.nondataImageView.setVisibility(View.VISIBLE);
                        }
                        else{
                            thisActivity.model.nondataImageView.setVisibility(View.GONE);
                        }
                        // The adapter receives the active sort column before it redraws.
                        adapter.setSortIndex(sortColumnIndex);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 加载下一页的数据
     */
    private void LoadNext(){
        int clickType = this.clickType;
        // Expects the scroll listener to have advanced pageIndex already. Results are appended,
        // and a page shorter than 30 stops further paging.
        isLoad = true;
        String[] banks = null;
        if(bankCodes != null){
            if(bankCodes.size() == 0){
                banks = new String[0];
            }else{
                banks = new String[bankCodes.size()];
                bankCodes.toArray(banks);
            }
        }

        helper.getAllProductList(activity, workId, String.valueOf(pageIndex),
                banks,
                cityCode,
                sortcolumn,
                descString,
                new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object obj) {
                        thisActivity.progress.dismiss();
                        isLoad = false;
                        if(obj != null){
                            ArrayList<MProduct> array = (ArrayList<MProduct>)obj;
                            pdtArrayList.addAll(array);
                            currPageSize = array.size();
                        }
                        adapter.setSortIndex(sortColumnIndex);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 将排序列恢复到初始状态（第一列、降序）
     */
    private void InitializationView() {
        sortColumnIndex = -1;//恢复为-1的默认值
        thisActivity.model.layout_col_one.setTag(false);
        thisActivity.model.layout_col_two.setTag(false);
        thisActivity.model.layout_col_three.setTag(false);
        // Because sortColumnIndex is -1, doSort takes the different-column branch. Column one
        // therefore keeps its false tag and ends descending instead of flipping. No data is
        // fetched.
        doSort(thisActivity.model.layout_col_one, false);
    }

    /**
     * 搜索框提交时按关键字搜索产品
     * @param v
     * @param actionId--动作
     * @param event--事件
     * @return
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, whatever its actionId or event, starts a new search from page 0.
        // Returning true consumes the action.
        searchPageIndex = 0;
        // Search always sorts by this column in descending order, independent of the main list's
        // sort.
        String sortcolumn = "ExpectedIncome";//默认期望收益

        String searchString = thisActivity.model.searchEditText.getText().toString();
        isLoad = true;
        helper.searchProductList(activity, workId, searchPageIndex, searchString, sortcolumn, "desc", new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object obj) {
                // The search layout is forced visible. A null result and an empty page both show
                // the no-result view, and earlier results are replaced only when a list arrives.
                isLoad = false;
                thisActivity.model.searchLayout.setVisibility(View.VISIBLE);

                if(obj != null){
                    thisActivity.model.searchListView.setVisibility(View.VISIBLE);
                    thisActivity.model.noResultLayout.setVisibility(View.GONE);

                    ArrayList<MProduct> array = (ArrayList<MProduct>)obj;
                    searchArrayList.clear();
                    // A full page of 30 is what enables search paging.
                    searchCurrPageSize = array.size();
                    searchArrayList.addAll(array);
                    if(searchArrayList.size() == 0){
                        thisActivity.model.searchListView.setVisibility(View.GONE);
                        thisActivity.model.noResultLayout.setVisibility(View.VISIBLE);
                    }
                    searchAdapter.notifyDataSetChanged();   //末尾刷新
                }
                else{
                    thisActivity.model.searchListView.setVisibility(View.GONE);
                    thisActivity.model.noResultLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return true;
    }

    /**
     * 搜索加载更多
     */
    private void SearchLoadNext(){
        // The box text is read again for each page, so editing it without submitting changes what
        // later pages match.
        String sortcolumn = "ExpectedIncome";
        String searchString = thisActivity.model.searchEditText.getText().toString();
        isLoad = true;
        helper.searchProductList(activity, workId, searchPageIndex, searchString, sortcolumn, "desc", new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object obj) {
                thisActivity.progress.dismiss();
                isLoad = false;
                if(obj != null){
                    ArrayList<MProduct> array = (ArrayList<MProduct>)obj;
                    searchArrayList.addAll(array);
                    searchCurrPageSize = array.size();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 将选择的城市和有关注银行保存到本地
     * @param selCity
     * @param selBanks
     */
    private void saveQueryToLocal(MCity selCity, ArrayList<String> selBanks) {
        // Stored as one JSON object with cityCode, cityName and bankArray under the
        // QueryByCityBank key. Any failure goes to FoundationalTools.markException, and nothing is
        // saved.
        try{
            JSONObject json = new JSONObject();

            if (selCity != null) {
                json.put("cityCode", selCity.Code);
                json.put("cityName", selCity.CityName);
            } else {
                // A null city is written as an empty code with the all-cities label, which
                // initQueryFromLocal reads back as no city.
                json.put("cityCode", "");
                json.put("cityName", "城市(全部)");
            }

            if (selBanks != null && selBanks.size() > 0) {
                JSONArray jsArray = new JSONArray();
                for (String orgCode : selBanks) {
                    jsArray.put(orgCode);
                }

                json.put("bankArray", jsArray);
            } else {
                // An empty or null bank list stores no usable bankArray, which
                // initQueryFromLocal's isNull check reads as no bank filter.
                json.put("bankArray", null);
            }

            FinancialDatabaseManager.getInstance().SaveData(json.toString(), "QueryByCityBank", "ProductListFragment");
        }
        catch (Exception e){
            FoundationalTools.markException(e);
        }
    }

    /**
     * 从本地读取选择的城市和有关注银行
     */
    private void initQueryFromLocal() {
        MCity selCity = null;
        ArrayList<MOrg> selBanks = new ArrayList<>();

        // A stored record takes precedence. When one exists, the logged-in user's defaults are not
        // consulted, even if the record names no city or banks.
        String jstring = FinancialDatabaseManager.getInstance().LoadData("QueryByCityBank", "ProductListFragment");
        if (jstring != null && !jstring.isEmpty()) {
            try{
                JSONObject json = new JSONObject(jstring);
                selCity = new MCity();
                JSONArray selBankArray = null;

                if (!json.isNull("cityCode"))
                    selCity.Code = json.getString("cityCode");
                if (!json.isNull("cityName"))
                    selCity.CityName = json.getString("cityName");
                // A record with an empty city code means all cities.
                if (selCity.Code == null || selCity.Code.isEmpty()) {
                    selCity = null;
                }

                if (!json.isNull("bankArray"))
                    selBankArray = json.getJSONArray("bankArray");

                // Only the codes are restored here; the names for the label are looked up below.
                if (selBankArray != null && selBankArray.length() > 0) {
                    for (int i = 0; i < selBankArray.length(); i++) {
                        MOrg org = new MOrg();
                        org.orgCode = selBankArray.getString(i);
                        selBanks.add(org);
                    }
                }
            }
            catch (Exception e){
                // A parse error is only printed, and whatever was read before it is still applied.
                e.printStackTrace();
            }
        } else {
            int saveFileType = 0;
            if (saveFileType == 0) {
                // Without a record, the user's city is looked up in CityCache. When hangye is 1,
                // the user's bank is looked up in BankCache. userInfo must be non-null in this
                // branch.
                MUser m = LoginUserCache.getInstance().userInfo;
                if (m.CityCode != null && !m.CityCode.isEmpty()) {
                    selCity = CityCache.getInstance().GetById(m.CityCode);
                }
            }

            if (selBanks.size() < 1) {
                MUser m = LoginUserCache.getInstance().userInfo;
                if (m.hangye == 1 && m.BankCode != null && !m.BankCode.isEmpty()) {
                    MOrg org = BankCache.getInstance().GetById(m.BankCode);
                    if (org != null)
                        selBanks.add(org);
                }
            }
        }

        // bankCodes is rebuilt from scratch, so the restored filter replaces any previous one.
        bankCodes.clear();
        if (selBanks != null && selBanks.size() > 0) {
            for (int i = 0; i < selBanks.size(); i++) {
                MOrg org = selBanks.get(i);
                bankCodes.add(org.orgCode);
            }
            // A single bank shows its cached name, and the label stays as it was if the cache has
            // no entry. Several banks show a count; for example, 2 gives 关注银行(2).
            if (selBanks.size() == 1) {
                MOrg firstorg = BankCache.getInstance().GetById(selBanks.get(0).orgCode);
                if (firstorg != null)
                    thisActivity.model.bankTextView.setText(firstorg.orgName);
            }
            else {
                thisActivity.model.bankTextView.setText("关注银行(" + selBanks.size() + ")");
            }
        } else {
            thisActivity.model.bankTextView.setText("关注银行(全部)");
        }

        // Without a city, cityCode becomes an empty string, and later requests send it unchanged.
        if (selCity != null) {
            cityCode = selCity.Code;
            this.thisActivity.model.cityTextView.setText(selCity.CityName);
        } else {
            cityCode = "";
            this.thisActivity.model.cityTextView.setText("城市(全部)");
        }
    }
}
