/*
 * Runs a fund list fragment that holds two lists: the main list (pdtArrayList shown by
 * FundListViewAdapter) and a search list (searchArrayList shown by SearchFundAdapter), with one
 * selectedArrayList shared by both adapters. CallInterface loads page 0 of a module with a sort
 * column, and LoadNext appends pages during scrolling; searchRequestResults and SearchLoadNext do
 * the same for a search string. The fragment holds the page indexes, module, sort index and
 * direction, and the scroll listeners advance its page index before each next-page call. A tap
 * either toggles selection (product-library add or recommend mode) or opens the fund's detail.
 * setSortArray must build the needed sort array before CallInterface.
 */
package com.allemex.P.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MFund;
import com.allemex.P.NavigateHelper;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.collects.CollectHelper;
import com.allemex.P.activity.fund.FundListFragment;
import com.allemex.P.adapter.FundListViewAdapter;
import com.allemex.P.adapter.SearchFundAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class FundListController {
    private FundListFragment thisActivity;
    private Activity mainActivity;

    private BusinessHelper helper;
    /**
     * Random id made once per controller and sent with every list and search request.
     */
    private String workId;

    public ArrayList<MFund> pdtArrayList;
    /**
     * Backing list of searchAdapter; it is cleared and refilled in place by searchRequestResults.
     */
    private ArrayList<MFund> searchArrayList;

    /**
     * Given to both adapters, so a fund chosen in the search list also counts as selected in the
     * main list.
     */
    public ArrayList<MFund> selectedArrayList;
    public FundListViewAdapter adapter;
    public SearchFundAdapter searchAdapter;
    /**
     * Stays null until setSortArray builds it; used for every module except 2, and the only one
     * containing AccumulatedNetValue.
     */
    private String[] sortColumnArr;
    /**
     * Stays null until setSortArray builds it; used only when the module is 2.
     */
    private String[] sortColumnArr1;

    /**
     * Page sizes of the last search load and the last main load; 30 means another page may follow.
     */
    public int searchCurrPageSize = 0;
    public int currPageSize = 0;

    public FundListController(FundListFragment activity) {
        thisActivity = activity;
        mainActivity = thisActivity.getActivity();

        workId = UUID.randomUUID().toString();
        helper = new BusinessHelper();
        this.pdtArrayList = new ArrayList<MFund>();
        this.searchArrayList = new ArrayList<MFund>();
        selectedArrayList = new ArrayList<MFund>();
        adapter = new FundListViewAdapter(mainActivity, this.pdtArrayList, thisActivity.IsShow());
        adapter.selectedArrayList = selectedArrayList;
        searchAdapter = new SearchFundAdapter(mainActivity, searchArrayList, thisActivity.IsShow());
        searchAdapter.selectedArrayList = selectedArrayList;
        thisActivity.listModel.listView.setAdapter(adapter);
        thisActivity.listModel.searchListView.setAdapter(searchAdapter);
        LoadListener();
    }

    /**
     * One flag for both main and search loads, so a pending request in either list blocks
     * scroll-triggered loads in both.
     */
    private boolean isLoad = false;

    public boolean isLoading() {
        return isLoad;
    }

    /**
     * Saves the selected fund codes as favorites and calls ActivityStack.instance.clearTask(), but
     * only when the selection is non-empty.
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

    public void LoadListener() {
        thisActivity.listModel.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean returnValue = false;

                // Collections are added only outside IsShow mode and with a non-empty list. The
                // press is consumed (true) in every case except a null fund or null code.
                if (!thisActivity.IsShow() && pdtArrayList.size() > 0) {
                    // list positions are shifted by one; clamp to the first item
                    position = position - 1;
                    // After clamping, rows 0 and 1 both map to the first fund.
                    if (position < 0)
                        position = 0;
                    MFund pdt = pdtArrayList.get(position);
                    if (pdt == null || pdt.code == null)
                        return returnValue;
                    CollectHelper.addToCollections(mainActivity, pdt);
                }

                return true;
            }
        });

        thisActivity.listModel.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pdtArrayList.size() > 0) {
                    position = position - 1;
                    if (position < 0)
                        position = 0;
                    MFund pdt = pdtArrayList.get(position);

                    if (pdt == null || pdt.code == null)
                        return;
                    // Selection mode applies when either flag is set; when both are set, the
                    // isProductLibAdd rule decides.
                    if (thisActivity.isProductLibAdd ||thisActivity.isRecommend){
                        if (thisActivity.isProductLibAdd){
                            if  (selectedArrayList.contains(pdt)) {
                                selectedArrayList.remove(pdt);
                            }
                            else {
                                // Product-library add never adds a fund for which getMyFundState
                                // returns true, but still lets an already selected one be removed.
                                if (!MyProductCache.getInstance().getMyFundState(pdt.code)) {
                                    selectedArrayList.add(pdt);
                                }
                            }

                        }
                        else {
                            if (selectedArrayList.contains(pdt)) {
                                selectedArrayList.remove(pdt);
                            }
                            else {
                                // Recommend mode toggles freely, with no cache check.
                                selectedArrayList.add(pdt);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The label carries the count; for example, two funds give "确定(2)". The
                        // confirm view is shown while the count is above zero and hidden at zero.
                        thisActivity.listModel.btnComfirm.setText("确定(" + selectedArrayList.size() + ")");
                        if (selectedArrayList.size() > 0) {
                            thisActivity.showComfirmView();
                        } else {
                            thisActivity.hideComfirmView();
                        }
                    }

                    else {
                        // Writes the detail entry with the fund code to the log file before
                        // navigating.
                        LogManager.getInstance().saveLogToFile("FundListDetailEnter@" + pdt.code);
                        NavigateHelper.gotoFundDetail(mainActivity, pdt);
                    }
                }
            }
        });

        thisActivity.listModel.searchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean returnValue = false;
                if (!thisActivity.IsShow() && searchArrayList.size() > 0) {

                    // Search rows have no offset, so position indexes searchArrayList directly.
                    MFund pdt = searchArrayList.get(position);

                    if (pdt == null || pdt.code == null)
                        return returnValue;
                    CollectHelper.addToCollections(mainActivity, pdt);
                }
                return true;
            }
        });

        thisActivity.listModel.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchArrayList.size() > 0) {
                    MFund pdt = searchArrayList.get(position);

                    if (pdt == null || pdt.code == null)
                        return;

                    if (thisActivity.isProductLibAdd ||thisActivity.isRecommend){
                        if (thisActivity.isProductLibAdd){
                            if (selectedArrayList.contains(pdt)) {
                                selectedArrayList.remove(pdt);
                            }
                            else {
                                if (!MyProductCache.getInstance().getMyFundState(pdt.code)) {
                                    selectedArrayList.add(pdt);
                                }
                            }
                        }
                        else {
                            if (selectedArrayList.contains(pdt)) {
                                selectedArrayList.remove(pdt);
                            }
                            else {
                                selectedArrayList.add(pdt);
                            }
                        }
                        // Only the search adapter is refreshed here; the main list shows the
                        // shared selection on its next notifyDataSetChanged.
                        searchAdapter.notifyDataSetChanged();
                        thisActivity.listModel.btnComfirm.setText("确定(" + selectedArrayList.size() + ")");
                        if (selectedArrayList.size() > 0) {
                            thisActivity.showComfirmView();
                        } else {
                            thisActivity.hideComfirmView();
                        }
                    }
                    else{
                        // Runs the fragment's own click handler as if cancelBtn had been tapped,
                        // then opens the detail screen.
                        thisActivity.onClick(thisActivity.listModel.cancelBtn);
                        NavigateHelper.gotoFundDetail(mainActivity, pdt);
                    }

                }
            }
        });

        // Near the end (firstVisibleItem + visibleItemCount >= totalItemCount - 3) and after a
        // full 30-row search page, this advances searchPageIndex and loads the next page. The
        // query is whatever searchEditText holds at that moment.
        thisActivity.listModel.searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (!isLoading() && firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    if (searchCurrPageSize == new Integer(30)) {
                        thisActivity.searchPageIndex++;
                        thisActivity.showProgress();
                        SearchLoadNext(thisActivity.listModel.searchEditText.getText().toString());
                    }
                }
            }
        });

        thisActivity.listModel.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Same threshold for the main list: with 60 rows, firstVisibleItem 50 and
                // visibleItemCount 8, 58 >= 57 triggers it. It advances the fragment's PageIndex
                // before LoadNext reads it.
                if (!isLoading() && firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    if (currPageSize == new Integer(30)) {
                        thisActivity.PageIndex++;
                        thisActivity.showProgress();
                        LoadNext();
                    }
                }
            }
        });

        thisActivity.listModel.searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Paging is driven by searchCurrPageSize and searchPageIndex, kept apart from the
                // main list's currPageSize and PageIndex.
                if (!isLoading() && firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    if (searchCurrPageSize == new Integer(30)) {
                        thisActivity.searchPageIndex++;
                        thisActivity.showProgress();
                        SearchLoadNext(thisActivity.listModel.searchEditText.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Builds the sort arrays lazily: type 0 or 1 builds sortColumnArr, and any other type builds
     * sortColumnArr1. Each is built at most once and then reused.
     */
    public void setSortArray(int type) {
        if (type != 0 && type != 1) {
            if (sortColumnArr1 == null)
                sortColumnArr1 = new String[] { "UnitNetValue",
                        "OneMonthlYield", "ThreeMonthlYield", "SixMonthYield" };
        } else {
            if (sortColumnArr == null)
                sortColumnArr = new String[] { "UnitNetValue", "AccumulatedNetValue",
                        "OneMonthlYield", "ThreeMonthlYield" };
        }
    }

    /**
     * Reads sortColumnArr1 for modelInt 2 and sortColumnArr otherwise. The array it reads must
     * already exist (setSortArray with type 2 builds sortColumnArr1, type 0 or 1 builds
     * sortColumnArr), or indexing the null array throws NullPointerException.
     */
    public void CallInterface(int modelInt, int sortInt, String isAsc) {
        thisActivity.PageIndex = 0;
        isLoad = true;
        adapter.fundIndex = modelInt;
        String orderClm = "";
        if (modelInt == 2) {
            orderClm = sortColumnArr1[sortInt];
        } else {
            orderClm = sortColumnArr[sortInt];
        }
        thisActivity.showProgress();
        helper.getFundList(mainActivity, workId, thisActivity.PageIndex, String.valueOf(modelInt),
                orderClm, isAsc, new CallBackFunction() {

                    @Override
                    public void OnBusinessReturn(Object result) {
                        thisActivity.progress.dismiss();
                        isLoad = false;
                        // The list is cleared even when the result is null, so a failed reload
                        // shows an empty list while currPageSize keeps its old value.
                        pdtArrayList.clear();
                        if (result != null) {
                            ArrayList<MFund> array = (ArrayList<MFund>) result;
                            pdtArrayList.addAll(array);
                            currPageSize = array.size();
                        }
                        // The adapter is given the caller's sortInt as the active sort column
                        // before it redraws.
                        adapter.setSortIndex(sortInt);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * A request goes out only when the last page was full. Module, sort index and direction come
     * from the fragment, so they must still match the last CallInterface for pages to continue the
     * same ordering.
     */
    public void LoadNext() {
        isLoad = true;
        if (currPageSize == new Integer(30)) {
            adapter.fundIndex = thisActivity.moduleIndex;
            String orderClm = "";
            if (thisActivity.moduleIndex == 2) {
                orderClm = sortColumnArr1[thisActivity.sortColumnIndex];
            } else {
                orderClm = sortColumnArr[thisActivity.sortColumnIndex];
            }
            helper.getFundList(mainActivity, workId, thisActivity.PageIndex, String.valueOf(thisActivity.moduleIndex), orderClm, thisActivity.descString, new CallBackFunction() {

                @Override
                public void OnBusinessReturn(Object result) {
                    if (result != null) {
                        ArrayList<MFund> array = (ArrayList<MFund>) result;
                        // Stored even for an empty page, so a zero-row page stops the scroll
                        // listener from asking again.
                        currPageSize = array.size();
                        if (array.size() > 0) {
                            pdtArrayList.addAll(array);
                            adapter.setSortIndex(thisActivity.sortColumnIndex);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // isLoad is cleared and the progress dismissed on every callback path, null
                    // result included.
                    isLoad = false;
                    thisActivity.progress.dismiss();
                }
            });
        }
    }

    /**
     * Searches at the fragment's current searchPageIndex with an empty sort column and "desc". It
     * replaces searchArrayList rather than appending, and it neither sets nor clears isLoad.
     */
    public void searchRequestResults(final String searchString) {
        helper.getSearchFundList(mainActivity, workId, thisActivity.searchPageIndex, searchString,
                "", "desc", new CallBackFunction() {

                    @Override
                    public void OnBusinessReturn(Object result) {

                        // The search layout becomes visible whatever the outcome; inside it,
                        // either the result list or noResultLayout is shown.
                        thisActivity.listModel.searchLayout.setVisibility(View.VISIBLE);
                        if (result != null) {
                            thisActivity.listModel.searchListView.setVisibility(View.VISIBLE);
                            thisActivity.listModel.noResultLayout.setVisibility(View.GONE);
                            ArrayList<MFund> array = (ArrayList<MFund>) result;
                            searchArrayList.clear();
                            searchArrayList.addAll(array);
                            // An empty result gets the same view as a null one: the list is hidden
                            // and noResultLayout is shown.
                            if (searchArrayList.size() == 0) {
                                thisActivity.listModel.searchListView.setVisibility(View.GONE);
                                thisActivity.listModel.noResultLayout.setVisibility(View.VISIBLE);
                            }
                            searchCurrPageSize = array.size();
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            thisActivity.listModel.searchListView.setVisibility(View.GONE);
                            thisActivity.listModel.noResultLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Appends the next search page for searchString. The scroll listener reads that string from
     * searchEditText at scroll time, so the pages belong to one search only while that text is
     * unchanged.
     */
    public void SearchLoadNext(final String searchString) {
        isLoad = true;
        helper.getSearchFundList(mainActivity, workId, thisActivity.searchPageIndex, searchString,
                "", "desc", new CallBackFunction() {

                    @Override
                    public void OnBusinessReturn(Object result) {
                        isLoad = false;
                        thisActivity.progress.dismiss();
                        if (result != null) {
                            ArrayList<MFund> array = (ArrayList<MFund>) result;
                            // A null result changes nothing here, and searchCurrPageSize keeps its
                            // previous value.
                            searchArrayList.addAll(array);
                            searchCurrPageSize = array.size();
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
