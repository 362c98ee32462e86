/*
 * Backs a filtered list of trust and PE products. setFilterCondition copies the filter fields from
 * an MFilterCondition; until it runs they stay null. CallInterface and LoadNext then send those
 * fields, a sort column from a fixed set of four and the activity's pageIndex to
 * getFilterTrustPElist. CallInterface replaces pdtArrayList and LoadNext appends to it, and both
 * switch between the list and the empty-result layout. A tap toggles selection when the activity's
 * isShow is set and otherwise opens the private detail page; a long press adds the item to
 * collections outside recommend and show modes.
 */
package com.allemex.P.Controller.trust;

import android.view.View;
import android.widget.AdapterView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.NavigateHelper;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.collects.CollectHelper;
import com.allemex.P.activity.trust.MFilterCondition;
import com.allemex.P.activity.trust.TrustPEFilterActivity;
import com.allemex.P.adapter.TrustListAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class TrustPEFilterController {

    /**
     * 信托公司
     */
    public ArrayList<String> trustPECompany;
    /**
     * 最低认购金额
     */
    public ArrayList<String> minCapPE;
    /**
     * 信托期限
     */
    public ArrayList<String> trustPeriPE;
    /**
     * 信托类型
     */
    public ArrayList<String> trustTypePE;
    /**
     * 是否结构化
     */
    public String isStruPE;

    /**主入口页*/
    private TrustPEFilterActivity thisActivity;
    /**辅助工具类*/
    private BusinessHelper helper;
    /**信托PE列表*/
    public ArrayList<MTrustPEInfo> pdtArrayList;
    /**服务操作ID*/
    private String workId;
    /**信托列表适配器*/
    private TrustListAdapter adapter;
    /**当前列表尺寸*/
    public int currPageSize = 0;
    /**是否为推荐界面*/
    private boolean isShow = false;
    /**
     * 列表数据是否加载完成
     */
    private boolean isloaded = false;
    /**排序列名称*/
    private String[] sortColumnArr;
    /**是否正在加载*/
    private boolean isload = false;

    /**被选择的列表项*/
    public ArrayList<MTrustPEInfo> selectedArrayList;

    /**构造函数*/
    public TrustPEFilterController(TrustPEFilterActivity activity, boolean isShow) {
        // The constructor flag is passed only to the adapter; the click handlers read the
        // activity's isShow instead.
        this.isShow = isShow;
        thisActivity = activity;
        workId = UUID.randomUUID().toString();
        helper = new BusinessHelper();

        /*信托PE列表*/
        pdtArrayList = new ArrayList<MTrustPEInfo>();
        selectedArrayList = new ArrayList<MTrustPEInfo>();

        adapter = new TrustListAdapter(thisActivity, 0, pdtArrayList, this.isShow);
        adapter.selectedArrayList = selectedArrayList;
        // The activity's recommend flag is copied once, at construction.
        adapter.isRecommend = activity.isRecommend;
        thisActivity.model.filterListView.setAdapter(adapter);

        // Four columns, so sortInt and sortColumnIndex must be 0 to 3.
        sortColumnArr = new String[]{"UntNet", "MonthGrFac",
                "Month3GrFac", "HalfAnnuGrFac"};

        isloaded = false;
        setUIEvent();
    }


    /**
     * 添加选择项到自选池
     */
    public void AddToSelectedCell() {
        // Saves the InnerCode of each selected item and clears the activity stack; an empty
        // selection does nothing.
        ArrayList<String> arrayList = new ArrayList<String>();
        for (MTrustPEInfo pdt : selectedArrayList) {
            arrayList.add(pdt.InnerCode);
        }
        if (arrayList.size() > 0) {
            BusinessHelper.getInstance().saveCustomerFavorites(arrayList, "3");
            ActivityStack.instance.clearTask();
        }
    }

    /**对UI事件绑定*/
    private void setUIEvent() {
        //列表项操作
        thisActivity.model.filterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = false;
                /*如果为推荐模式则返回不处理*/
                if (thisActivity.isRecommend) {
                    // Returns false in recommend mode, so the long press is not consumed.
                    return handled;
                }
                if (thisActivity.isShow) {
                    // In show mode the long press is consumed without adding anything.
                    handled = true;
                    return handled;
                }

                // The position is used directly as the index into pdtArrayList.
                MTrustPEInfo product = pdtArrayList.get(position);
                if (product != null) {
                    CollectHelper.addToCollections(thisActivity, product);
                    handled = true;
                }
                return handled;
            }
        });


        thisActivity.model.filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MTrustPEInfo entrust = pdtArrayList.get(position);
                if (entrust != null && entrust.InnerCode != null) {
                    // In show mode a tap flips the item's selection instead of navigating.
                    if (thisActivity.isShow) {
                        // 如果点击过则删除
                        if (selectedArrayList.contains(entrust)) {
                            selectedArrayList.remove(entrust);
                        } else {
                            // Recommend mode adds without checking the cache; otherwise an item
                            // whose getMyFundState is true is never added.
                            if (thisActivity.isRecommend) {
                                selectedArrayList.add(entrust);
                            } else {
                                // 如果产品池中不包含则添加
                                if (!MyProductCache.getInstance().getMyFundState(entrust.InnerCode)) {
                                    selectedArrayList.add(entrust);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Shows the count on the confirm button, e.g. 确定(3) after three picks.
                        thisActivity.model.btnComfirm.setText("确定(" + selectedArrayList.size() + ")");
                        return;
                    }
                    // 如果不为选择模式则进入详情页
                    NavigateHelper.gotoPrivateDetail(thisActivity, entrust);
                }
            }
        });
    }

    /**设置过滤条件*/
    public void setFilterCondition(MFilterCondition condition) {
        // Assigns the condition's list references, so these fields share those lists instead of
        // copying them.
        this.trustPECompany = condition.trustPECompany;
        this.minCapPE = condition.minCapPE;
        this.trustPeriPE = condition.trustPeriPE;
        this.trustTypePE = condition.trustTypePE;
        this.isStruPE = condition.isStruPE;
    }

    /**加载新数据*/
    public void CallInterface(final int sortInt, final String ascString) {
        isload = true;
        adapter.isFiter = true;
        // sortInt picks the column, e.g. 2 gives "Month3GrFac".
        String orderClm = sortColumnArr[sortInt];
        thisActivity.showProgress();
        helper.getFilterTrustPElist(thisActivity, workId, trustPECompany, minCapPE, trustPeriPE,
                trustTypePE, isStruPE, orderClm, ascString, thisActivity.pageIndex,
                new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object data) {
                        isload = false;
                        // The progress dialog is dismissed before the list changes, and
                        // hideProgress also runs at the end.
                        thisActivity.progress.dismiss();
                        // Clears before adding, so each call replaces the rows.
                        pdtArrayList.clear();
                        if (data != null) {
                            ArrayList<MTrustPEInfo> idalist = (ArrayList<MTrustPEInfo>) data;
                            currPageSize = idalist.size();
                            pdtArrayList.addAll(idalist);
                        }
                        adapter.setSortIndex(sortInt);
                        // An empty result shows ll_nosearch and hides the list, without notifying
                        // the adapter.
                        if (pdtArrayList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            thisActivity.model.ll_nosearch.setVisibility(View.GONE);
                            thisActivity.model.filterListView.setVisibility(View.VISIBLE);
                        } else {
                            thisActivity.model.ll_nosearch.setVisibility(View.VISIBLE);
                            thisActivity.model.filterListView.setVisibility(View.GONE);
                        }
                        thisActivity.hideProgress();
                    }
                });
    }

    /**加载下一页列表项*/
    public void LoadNext() {
        isload = true;
        adapter.isFiter = true;

        // A negative index on the activity is reset to 0 there, so -1 becomes "UntNet".
        if (thisActivity.sortColumnIndex < 0) {
            thisActivity.sortColumnIndex = 0;
        }
        String orderClm = sortColumnArr[thisActivity.sortColumnIndex];
        helper.getFilterTrustPElist(thisActivity, workId, trustPECompany, minCapPE, trustPeriPE,
                trustTypePE, isStruPE, orderClm, thisActivity.descString, thisActivity.pageIndex,
                new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object data) {
                        isload = false;
                        if (data != null) {
                            ArrayList<MTrustPEInfo> idalist = (ArrayList<MTrustPEInfo>) data;
                            currPageSize = idalist.size();
                            // Appends the page to the rows already loaded.
                            pdtArrayList.addAll(idalist);
                        }
                        adapter.setSortIndex(thisActivity.sortColumnIndex);
                        if (pdtArrayList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            thisActivity.model.ll_nosearch.setVisibility(View.GONE);
                            thisActivity.model.filterListView.setVisibility(View.VISIBLE);
                        } else {
                            thisActivity.model.ll_nosearch.setVisibility(View.VISIBLE);
                            thisActivity.model.filterListView.setVisibility(View.GONE);
                        }

                        // pageIndex steps back only when the whole list is empty, not when a later
                        // page adds nothing.
                        if (pdtArrayList.size() == 0) {
                            thisActivity.pageIndex--;
                        }
                        thisActivity.hideProgress();
                    }
                });
    }

    /**判断当前页面是否正在加载*/
    public boolean isLoading() {
        return isload;
    }
}
