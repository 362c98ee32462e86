/*
 * Drives a trust-product filter list. The constructor builds an adapter over two list instances it
 * shares with it (results and selection) and attaches click handlers to the activity's list view.
 * Callers pass criteria through setFilterCondition. CallInterface then replaces the results with
 * one page sorted by a chosen column, while LoadNext appends a page using the activity's current
 * column index, sort direction and pageIndex. Items toggled into the selection in picking mode are
 * saved as favorites by AddToSelectedCell.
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
import com.allemex.P.activity.trust.TrustFilterActivity;
import com.allemex.P.adapter.TrustListAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 信托过滤controller
 *
 */
public class TrustFilterController {
    /**
     * The adapter holds this same instance, so the callbacks change it in place with clear and
     * addAll; assigning a new list here would not reach the view.
     */
    public ArrayList<MTrustPEInfo> pdtArrayList;
    /**
     * Size of the most recently received page; 0 before any reply, and unchanged when a reply is
     * null.
     */
    public int currPageSize = 0;
    private boolean isShow = false;
    private TrustFilterActivity thisActivity;
    private BusinessHelper helper;
    /**
     * Set true when a request is issued and false in its callback, so isLoading reports a request
     * in flight.
     */
    private boolean isload = false;
    public boolean isLoading() {
        return isload;
    }

    private TrustListAdapter adapter;
    /**
     * Sort indexes 0, 1 and 2 map to the column names filled in by the constructor; any other
     * index throws ArrayIndexOutOfBoundsException when a load starts.
     */
    private String[] sortColumnArr;
    private boolean isloaded;

    /**
     * 已选中的产品
     */
    public ArrayList<MTrustPEInfo> selectedArrayList;

    /**
     * One random id per controller, reused for every list request it sends.
     */
    private String workId;

    /**
     * Gathers the InnerCode of each selected product. When nothing is selected, it does nothing.
     * Otherwise it saves the codes as favorites with type "3" and clears the activity stack.
     */
    public void AddToSelectedCell() {
        ArrayList<String> arrays = new ArrayList<>();
        for (MTrustPEInfo pdtInfo : selectedArrayList) {
            arrays.add(pdtInfo.InnerCode);
        }
        if (arrays.size() > 0) {
            BusinessHelper.getInstance().saveCustomerFavorites(arrays,"3");
            ActivityStack.instance.clearTask();
        }
    }

    /**
     * 信托公司
     */
    public ArrayList<String> trustCompany;
    /**
     * 最低募集结束
     */
    public ArrayList<String> minCap;

    /**
     * 信托期限
     */
    public ArrayList<String> trustPeri;

    /**
     * 信托类型
     */
    public ArrayList<String> trustType;
    /**
     * 信托型PE/阳光私募
     */
    public ArrayList<String> trustPECompany;

    /**
     * 信托型PE/阳光私募 最低募集结束
     */
    public ArrayList<String> minCapPE;

    /**
     * 信托型PE/阳光私募 信托期限
     */
    public ArrayList<String> trustPeriPE;

    /**
     * 信托型PE/阳光私募 信托类型
     */
    public ArrayList<String> trustTypePE;

    /**
     * 预期年化收益率
     */
    public ArrayList<String> expectAmountMin;

    /**
     * 投资领域
     */
    public ArrayList<String> invFld;

    /**
     * 信托结构
     */
    public  String isStru;

    /**
     * 信托结构 pe系
     */
    public  String isStruPE;
    public ArrayList<String> payInterests;


    public TrustFilterController(TrustFilterActivity tp, boolean isshow) {
        this.isShow = isshow;
        this.thisActivity = tp;
        this.workId = UUID.randomUUID().toString();
        this.helper = new BusinessHelper();
        this.pdtArrayList = new ArrayList<MTrustPEInfo>();
        this.selectedArrayList = new ArrayList<MTrustPEInfo>();
        this.adapter = new TrustListAdapter(this.thisActivity, 1, pdtArrayList, isShow);
        // The adapter reads this same selection list to draw each row's state, so toggles made in
        // the click handler show after notifyDataSetChanged.
        this.adapter.selectedArrayList = this.selectedArrayList;
        this.adapter.isRecommend = this.thisActivity.isRecommend;
        this.thisActivity.model.filterListView.setAdapter(this.adapter);
        sortColumnArr = new String[]{"ExpectAmountMin", "TrustPeri", "YldDisRate"};
        this.isloaded = false;
        setUIEvent();
    }


    private void setUIEvent() {
        //列表项长按
        this.thisActivity.model.filterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // In recommend mode the long press is not consumed, and nothing is collected.
                if (!thisActivity.isRecommend) {
                    // 如果不是推送选择系统
                    if (!thisActivity.isShow) {
                        MTrustPEInfo MTrustPEInfo = pdtArrayList.get(arg2);
                        if (MTrustPEInfo == null) {
                            return false;
                        }
                        CollectHelper.addToCollections(thisActivity, MTrustPEInfo);
                    }
                    // In picking mode (isShow) the long press is consumed without adding the item
                    // to the collections.
                    return true;
                } else {
                    return false;
                }
            }
        });

        //列表项点击
        this.thisActivity.model.filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                MTrustPEInfo MTrustPEInfo = pdtArrayList.get(arg2);
                // Rows with no InnerCode are ignored, so every product that reaches the selection
                // has a code for AddToSelectedCell.
                if (MTrustPEInfo == null || MTrustPEInfo.InnerCode == null) {
                    return;
                }
                // 如果是客户选择产品、service组合相关产品需要切换状态，否则直接跳转
                if (thisActivity.isShow) {
                    // contains and remove rely on MTrustPEInfo equality, so a second click on the
                    // same product deselects it.
                    if (selectedArrayList.contains(MTrustPEInfo)) {
                        selectedArrayList.remove(MTrustPEInfo);
                    } else {
                        // 如果此选择是为了推送，则不用考虑组合内组合外
                        if (thisActivity.isRecommend) {
                            selectedArrayList.add(MTrustPEInfo);
                            // 如果暗此选择则只能选择非组合内产品
                        } else if (!MyProductCache.getInstance().getMyFundState(MTrustPEInfo.InnerCode)) {
                            selectedArrayList.add(MTrustPEInfo);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The button shows the selection size; with two products picked it reads
                    // "确定(2)".
                    thisActivity.model.btnComfirm.setText("确定(" + selectedArrayList.size() + ")");
                } else {
                    NavigateHelper.gotoTrustDetail(thisActivity, MTrustPEInfo);
                }
            }
        });
    }

    /**
     * The lists are kept by reference, so later changes to info's lists affect the next request.
     */
    public void setFilterCondition(MFilterCondition info) {
        this.trustCompany = info.trustCompany;
        this.minCap = info.minCap;
        this.trustPeri = info.trustPeri;
        this.trustType = info.trustType;
        this.isStru = info.isStru;
        this.expectAmountMin = info.expectAmountMin;
        this.invFld = info.invFld;

        this.payInterests = info.payInterests;

    }

    /**
     * sortInt picks the column from sortColumnArr, and isAsc is passed through as the order
     * argument. The reply replaces the current list rather than extending it.
     */
    public void CallInterface(final int sortInt, final String isAsc) {
        this.isload = true;
        this.adapter.isFiter = true;
        String orderClm = sortColumnArr[sortInt];
        this.thisActivity.showProgress();
        this.helper.getFilterTrustlist(this.thisActivity, this.workId, this.trustCompany, this.expectAmountMin, this.trustPeri, this.minCap, this.payInterests, this.invFld, this.trustType, this.isStru,
                orderClm, isAsc, this.thisActivity.pageIndex, new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object data) {
                        isload = false;
                        thisActivity.progress.dismiss();
                        // The list is cleared before data is checked, so a null reply leaves it
                        // empty and shows the no-result view.
                        pdtArrayList.clear();
                        if (data != null) {
                            // The reply is cast to a product list without checking, so any other
                            // type throws ClassCastException here.
                            ArrayList<MTrustPEInfo> pdtlist = (ArrayList<MTrustPEInfo>) data;
                            currPageSize = pdtlist.size();
                            pdtArrayList.addAll(pdtlist);
                        }
                        // The adapter is given the sort index used by this request.
                        adapter.setSortIndex(sortInt);
                        // An empty result hides the list view and shows ll_nosearch, and a
                        // non-empty one does the reverse.
                        if (pdtArrayList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            thisActivity.model.ll_nosearch.setVisibility(View.GONE);
                            thisActivity.model.filterListView.setVisibility(View.VISIBLE);
                        } else {
                            thisActivity.model.ll_nosearch.setVisibility(View.VISIBLE);
                            thisActivity.model.filterListView.setVisibility(View.GONE);
                        }
                    }
                });
        this.thisActivity.hideProgress();
    }

    /**
     * Loads the next page with the same criteria and appends it to the current list.
     */
    public void LoadNext() {
        this.isload = true;
        this.adapter.isFiter = true;

        // A negative column index is reset to 0 and written back to the activity before indexing
        // sortColumnArr.
        if (this.thisActivity.trustColumnIndex < 0) {
            this.thisActivity.trustColumnIndex = 0;
        }

        String orderClm = sortColumnArr[this.thisActivity.trustColumnIndex];
        this.helper.getFilterTrustlist(this.thisActivity, this.workId, this.trustCompany, this.expectAmountMin, this.trustPeri, this.minCap, this.payInterests, this.invFld, this.trustType, this.isStru,
                orderClm, this.thisActivity.descString, this.thisActivity.pageIndex, new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object data) {
                        isload = false;
                        // A null reply keeps both the existing items and currPageSize.
                        if (data != null) {
                            ArrayList<MTrustPEInfo> pdtlist = (ArrayList<MTrustPEInfo>) data;
                            currPageSize = pdtlist.size();
                            pdtArrayList.addAll(pdtlist);
                        }
                        // The adapter is given the activity's column index used by this request.
                        adapter.setSortIndex(thisActivity.trustColumnIndex);
                        if (pdtArrayList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            thisActivity.model.ll_nosearch.setVisibility(View.GONE);
                            thisActivity.model.filterListView.setVisibility(View.VISIBLE);
                        } else {
                            thisActivity.model.ll_nosearch.setVisibility(View.VISIBLE);
                            thisActivity.model.filterListView.setVisibility(View.GONE);
                        }
                        if (pdtArrayList.size() == 0) {//判断列表是否有数据
                            thisActivity.pageIndex += 0;
                        }
                        thisActivity.hideProgress();
                    }
                });
    }


}
