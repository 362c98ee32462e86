/*
 * Drives a filtered fund list screen: setFilterCondition stores the filter, CallInterface fetches
 * page 0 with a chosen sort and replaces the list, and a scroll listener calls LoadNext to append
 * later pages as the user nears the bottom. pdtArrayList and selectedArrayList are the same list
 * objects the FundListViewAdapter holds, so changes made here appear after notifyDataSetChanged. A
 * tap either toggles a fund in the selection, when the activity's isShow is set, or opens the
 * fund's detail. AddToSelectedCell saves the selection, and the isload flag keeps repeated scroll
 * events from sending overlapping page requests.
 */
package com.allemex.P.Controller;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MFund;
import com.allemex.P.NavigateHelper;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.collects.CollectHelper;
import com.allemex.P.activity.fund.FundFilterActivity;
import com.allemex.P.activity.fund.MFilterCondition;
import com.allemex.P.adapter.FundListViewAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class FundFilterController {
    private FundFilterActivity thisActivity;

    private BusinessHelper helper;
    private boolean isShow = false;
    /**
     * Random id made once in the constructor and sent with every list request from this
     * controller.
     */
    private String workId;

    /**
     * Backing list of the adapter; this class fills and clears this same instance rather than
     * replacing it, so the adapter keeps rendering it.
     */
    public ArrayList<MFund> pdtArrayList;
    /**
     * Handed to the adapter as adapter.selectedArrayList, so toggles made here are what the
     * adapter reads on its next refresh.
     */
    public ArrayList<MFund> selectedArrayList;
    private FundListViewAdapter adapter;
    private String[] sortColumnArr;
    private ArrayList<String> fundType;
    private String fundscope;
    private String expect;
    private ArrayList<String> fundCompany;
    /**
     * Size of the most recently loaded page; a full page of 30 is the signal that another page may
     * exist.
     */
    private int currPageSize = 0;

    public FundFilterController(FundFilterActivity activity,  boolean isshow) {
        this.isShow = isshow;
        thisActivity = activity;
        workId = UUID.randomUUID().toString();
        helper = new BusinessHelper();
        this.pdtArrayList = new ArrayList<MFund>();
        selectedArrayList = new ArrayList<MFund>();
        adapter = new FundListViewAdapter(thisActivity, this.pdtArrayList, isShow);
        adapter.selectedArrayList = selectedArrayList;
        adapter.isRecommend = thisActivity.isRecommend;
        thisActivity.model.filterListView.setAdapter(adapter);
        // Index-aligned sort columns: CallInterface's sortInt and the activity's sortColumnIndex
        // must be 0 to 3, or the lookup throws ArrayIndexOutOfBoundsException.
        sortColumnArr = new String[] { "UnitNetValue",
                "OneMonthlYield", "ThreeMonthlYield", "SixMonthYield" };
        setUIEvent();

    }
    /**
     * True from the moment a request is sent until its callback runs; onScroll checks it, so a
     * burst of scroll events near the end sends only one request.
     */
    private boolean isload = false;

    public boolean isLoading() {
        return isload;
    }

    /**
     * Collects the codes of the selected funds. Only when at least one is selected does it save
     * them as favorites and call ActivityStack.instance.clearTask(); an empty selection does
     * nothing.
     */
    public void AddToSelectedCell() {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (MFund pdt : selectedArrayList) {
            arrayList.add(pdt.code);
        }
        if (arrayList.size() > 0) {
            BusinessHelper.getInstance().saveCustomerFavorites(arrayList, "2");
            ActivityStack.instance.clearTask();
        }
    }

    private void setUIEvent() {
        thisActivity.model.filterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean returnValue = false;
                // In recommend mode the press is not consumed (false). Otherwise it returns true,
                // and only outside isShow mode is the pressed fund added to collections.
                if (!thisActivity.isRecommend) {
                    if (!thisActivity.isShow) {
                        // Position indexes pdtArrayList directly, unlike FundListController's main
                        // list, which subtracts one.
                        MFund pdt = pdtArrayList.get(position);
                        if (pdt == null)
                            return returnValue;
                        CollectHelper.addToCollections(thisActivity, pdt);
                    }
                    returnValue = true;
                }
                return returnValue;
            }
        });

        thisActivity.model.filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFund  pdt = pdtArrayList.get(position);
                if (pdt == null || pdt.code == null)
                    return;
                // In selection mode a tap toggles membership. Outside recommend mode, a fund for
                // which MyProductCache.getMyFundState returns true is never added, though a fund
                // already selected can still be removed.
                if (thisActivity.isShow) {
                    if (selectedArrayList.contains(pdt)) {
                        selectedArrayList.remove(pdt);
                    }
                    else {
                        if (thisActivity.isRecommend) {
                            selectedArrayList.add(pdt);
                        } else {
                            if (!MyProductCache.getInstance().getMyFundState(pdt.code)) {
                                selectedArrayList.add(pdt);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The button label shows the live count; for example, three selected funds
                    // give "确定(3)".
                    thisActivity.model.btnComfirm.setText("确定(" + selectedArrayList.size() + ")");
                }
                else {
                    NavigateHelper.gotoFundDetail(thisActivity, pdt);
                }
            }
        });

        thisActivity.model.filterListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Fires when the last visible row is within three of the end: with 30 rows,
                // firstVisibleItem 20 and visibleItemCount 7, 27 >= 27 triggers a load.
                if (!isLoading() && firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    // new Integer(30) is unboxed, so this is a plain int comparison. A page
                    // shorter than 30 ends further paging.
                    if (currPageSize == new Integer(30)) {
                        // The index is advanced before the request, and LoadNext steps it back on
                        // a null result so the same page is asked for again.
                        pageIndex++;
                        thisActivity.showProgress();
                        LoadNext();
                    }
                }
            }
        });
    }

    /**
     * Call this before CallInterface and LoadNext, which send these fields with every request;
     * until it runs they are null.
     */
    public void setFilterCondition(MFilterCondition condition) {
        fundType = condition.fundTypes;
        fundscope = condition.fundScope;
        expect = condition.rank;
        fundCompany = condition.fundCompanys;
    }

    public int pageIndex = 0;

    public void CallInterface(int sortInt, String isAsc) {
        pageIndex = 0;
        isload = true;
        adapter.isFiter = true;
        adapter.fundIndex = 2;
        String orderClm = sortColumnArr[sortInt];
        thisActivity.showProgress();
        helper.getFilterFundlist(thisActivity, workId, pageIndex, fundType, fundscope, fundCompany, expect, orderClm, isAsc, new CallBackFunction() {

            @Override
            public void OnBusinessReturn(Object result) {
                isload = false;
                // A null result leaves the current rows in place. A non-null result replaces them,
                // and an empty one swaps the list for the ll_nosearch layout.
                if (result != null) {
                    ArrayList<MFund> array = (ArrayList<MFund>) result;
                    pdtArrayList.clear();
                    pdtArrayList.addAll(array);
                    if (array.size() > 0) {
                        currPageSize = array.size();
                        adapter.notifyDataSetChanged();
                        thisActivity.model.filterListView.setVisibility(View.VISIBLE);
                        thisActivity.model.ll_nosearch.setVisibility(View.GONE);
                    } else {
                        thisActivity.model.filterListView.setVisibility(View.GONE);
                        thisActivity.model.ll_nosearch.setVisibility(View.VISIBLE);
                    }
                }
                // Dismissed on every callback path, null result included.
                thisActivity.progress.dismiss();
            }
        });
    }

    /**
     * Fetches page pageIndex using the activity's current sortColumnIndex and descString. Appended
     * pages continue the first page's order only while these still match the sort given to
     * CallInterface.
     */
    public void LoadNext() {
        isload = true;
        String orderClm = sortColumnArr[thisActivity.sortColumnIndex];
        helper.getFilterFundlist(thisActivity, workId, pageIndex, fundType, fundscope, fundCompany, expect, orderClm, thisActivity.descString, new CallBackFunction() {

            @Override
            public void OnBusinessReturn(Object result) {
                isload = false;
                if (result != null) {
                    ArrayList<MFund> array = (ArrayList<MFund>) result;
                    // Appends rather than replaces, and records the page size so scrolling stops
                    // once a page returns fewer than 30 rows.
                    pdtArrayList.addAll(array);
                    currPageSize = array.size();
                    adapter.notifyDataSetChanged();
                } else {
                    pageIndex--;
                }
                thisActivity.progress.dismiss();
            }
        });
    }
}
