/*
 * Runs a screen with two lists of trust and PE products: a main list that is sorted and paged, and
 * a list of search results. The constructor binds each list to its own adapter, and both adapters
 * share one selectedArrayList. A tap either toggles selection, when the fragment's isProductLibAdd
 * or isRecommend flag is set, or opens a detail page; a long press adds the item to collections.
 * CallInterface replaces the main list and LoadNext appends the page at the fragment's PageIndex,
 * and the two search methods do the same for searchArrayList; each sets isLoad before its request
 * and clears it in the callback. The sort column arrays start null and are filled only by
 * setSortArray, so it must run for the matching index before CallInterface or LoadNext.
 */
package com.allemex.P.Controller.trust;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.NavigateHelper;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.collects.CollectHelper;
import com.allemex.P.activity.trust.TrustListFragment;
import com.allemex.P.adapter.SearchTrustAdapter;
import com.allemex.P.adapter.TrustListAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**信托PE管理*/
public class TrustListController {

    /**搜索列表当前页尺寸*/
    public int searchCurrPageSize = 0;

    /**
     * Size of the last page that CallInterface or LoadNext received; it keeps its old value when
     * the callback gets null data.
     */
    public int currPageSize = 0;

    /**本活动*/
    private TrustListFragment thisActivity;
    /**主界面*/
    private Activity mainActivity;
    /**辅助工具类*/
    private BusinessHelper helper;
    /**服务操作ID*/
    private String workId;
    /*基列表适配器*/
    public TrustListAdapter adapter;
    /**搜索列表适配器*/
    public SearchTrustAdapter searchAdapter;
    /**列表*/
    public ArrayList<MTrustPEInfo> pdtArrayList;
    /**搜索列表*/
    public ArrayList<MTrustPEInfo> searchArrayList;
    /**
     * Sort columns for any module index other than 1, filled by setSortArray(0); a sortInt of 0 to
     * 3 picks one.
     */
    private String[] sortColumnArr;
    /**
     * Sort columns for module index 1, filled by setSortArray with a nonzero index; a sortInt of 0
     * to 2 picks one.
     */
    private String[] sortColumnArr1;
    /**当前列表是否正在加载数据*/
    private boolean isLoad = false;
    /**被选择的列表项*/
    public ArrayList<MTrustPEInfo> selectedArrayList;

    /**初始化*/
    public TrustListController(TrustListFragment activity) {
        thisActivity = activity;
        mainActivity = thisActivity.getActivity();
        // A fresh random id for each controller, passed with every helper request below.
        workId = UUID.randomUUID().toString();
        helper = new BusinessHelper();
        pdtArrayList = new ArrayList<MTrustPEInfo>();
        searchArrayList = new ArrayList<MTrustPEInfo>();
        selectedArrayList = new ArrayList<MTrustPEInfo>();

        // moduleIndex and IsShow() are read once, here, so a later change on the fragment does not
        // reach this adapter.
        adapter = new TrustListAdapter(mainActivity, thisActivity.moduleIndex, pdtArrayList,
                thisActivity.IsShow());
        // The same list instance goes to both adapters and stays on this controller, so a toggle
        // made by any click handler changes the list each adapter holds.
        adapter.selectedArrayList = selectedArrayList;

        searchAdapter = new SearchTrustAdapter(mainActivity, searchArrayList, thisActivity.IsShow());
        searchAdapter.selectedArrayList = selectedArrayList;

        thisActivity.listModel.listView.setAdapter(adapter);
        thisActivity.listModel.searchListView.setAdapter(searchAdapter);

        // Listeners are bound after the adapters are set, so the handlers work on the lists
        // created above.
        LoadListener();
    }

    /**判断是否正在加载列表*/
    public boolean isLoading() {
        return isLoad;
    }

    /**添加选择项到自选池*/
    public void AddToSelectedCell() {
        // Gathers the InnerCode of each selected item; with an empty selection nothing is saved
        // and nothing navigates.
        ArrayList<String> arrayList = new ArrayList<String>();
        for (MTrustPEInfo pdt : selectedArrayList) {
            arrayList.add(pdt.InnerCode);
        }
        if (arrayList.size() > 0) {
            BusinessHelper.getInstance().saveCustomerFavorites(arrayList, "3");
            // After saving, the main menu switches to its "collect" page and the activity stack is
            // cleared.
            MainLeftMenuActivity.instance.showContentPage("collect");
            ActivityStack.instance.clearTask();
        }
    }

    /**绑定事件*/
    public void LoadListener() {
        thisActivity.listModel.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns false only when the chosen item or its InnerCode is null; otherwise it
                // returns true and consumes the long press, even when nothing was added because
                // IsShow() is true or the list is empty.
                boolean handled = false;
                // 非推荐或选择模式下长按添加收藏
                if (!thisActivity.IsShow() && pdtArrayList.size() > 0) {
                    // Row positions run one ahead of pdtArrayList indices, so position 3 maps to
                    // index 2, and position 0 is clamped to index 0, so the first two rows both
                    // resolve to the first item.
                    position = position - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    MTrustPEInfo trust = pdtArrayList.get(position);
                    if (trust == null || trust.InnerCode == null) {
                        return handled;
                    }
                    CollectHelper.addToCollections(mainActivity, trust);
                }
                return true;
            }
        });

        thisActivity.listModel.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pdtArrayList.size() > 0) {
                    // Uses the same one-ahead offset as the long-press handler: position 1 and
                    // position 0 both give index 0.
                    position = position - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    MTrustPEInfo entrust = pdtArrayList.get(position);
                    if (entrust != null && entrust.InnerCode != null) {
                        // 如果为推荐或选择模式则点击列表执行选择操作
                        if (thisActivity.isProductLibAdd || thisActivity.isRecommend) {
                            // 如果是添加产品库模式,则执行选择模式的处理逻辑
                            if (thisActivity.isProductLibAdd) {
                                // 如果点击过则删除
                                if (selectedArrayList.contains(entrust)) {
                                    // A second tap on a selected item removes it, so each tap
                                    // flips the item's state.
                                    selectedArrayList.remove(entrust);
                                } else {
                                    // 如果产品池中不包含则添加
                                    if (!MyProductCache.getInstance().getMyTrustState(entrust
                                            .InnerCode)) {
                                        // In product-library add mode, a tap on an unselected item
                                        // already held in the trust cache changes nothing, and the
                                        // counter stays the same.
                                        selectedArrayList.add(entrust);
                                    }
                                }
                            } else {
                                // 如果是非产品库模式,则为常规处理逻辑
                                // 如果点击过则删除
                                if (selectedArrayList.contains(entrust)) {
                                    selectedArrayList.remove(entrust);
                                } else {
                                    selectedArrayList.add(entrust);
                                }
                            }

                            // Redraws the main list so selection marks update; the confirm button
                            // then shows the count, for example 确定(2) after two picks, and the
                            // confirm view hides when the count drops to 0.
                            adapter.notifyDataSetChanged();
                            thisActivity.listModel.btnComfirm.setText("确定(" + selectedArrayList
                                    .size() + ")");
                            if (selectedArrayList.size() > 0) {
                                thisActivity.showComfirmView();
                            } else {
                                thisActivity.hideComfirmView();
                            }
                            // The return keeps a selection tap from going on to the detail
                            // navigation below.
                            return;
                        }
                        // 如果不为选择模式则进入详情页
                        if (thisActivity.moduleIndex == 0) {
                            // The fragment's moduleIndex picks the detail page here, with 0 for
                            // private and anything else for trust, while the search list picks it
                            // from each item's IsPe.
                            NavigateHelper.gotoPrivateDetail(mainActivity, entrust);
                        } else {
                            NavigateHelper.gotoTrustDetail(mainActivity, entrust);
                        }
                    }
                }
            }
        });

        thisActivity.listModel.searchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 非推荐或选择模式下长按添加收藏
                if (!thisActivity.IsShow() && searchArrayList.size() > 0) {
                    // The search list applies no offset, so the position is used directly as the
                    // index into searchArrayList.
                    MTrustPEInfo trust = searchArrayList.get(position);
                    if (trust == null || trust.InnerCode == null) {
                        return false;
                    }
                    CollectHelper.addToCollections(mainActivity, trust);
                }
                return true;
            }
        });

        thisActivity.listModel.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchArrayList.size() > 0) {
                    MTrustPEInfo entrust = searchArrayList.get(position);
                    if (entrust != null && entrust.InnerCode != null) {
                        // 如果为推荐或选择模式则点击列表执行选择操作
                        if (thisActivity.isProductLibAdd || thisActivity.isRecommend) {
                            // 如果是添加产品库模式,则执行选择模式的处理逻辑
                            if (thisActivity.isProductLibAdd) {
                                // 如果点击过则删除
                                if (selectedArrayList.contains(entrust)) {
                                    selectedArrayList.remove(entrust);
                                } else {
                                    // 如果产品池中不包含则添加
                                    if (!MyProductCache.getInstance().getMyTrustState(entrust
                                            .InnerCode)) {
                                        selectedArrayList.add(entrust);
                                    }
                                }
                            } else {
                                // 如果是非产品库模式,则为常规处理逻辑
                                // 如果点击过则删除
                                if (selectedArrayList.contains(entrust)) {
                                    selectedArrayList.remove(entrust);
                                } else {
                                    selectedArrayList.add(entrust);
                                }
                            }

                            // Only the search adapter is notified here; the main list redraws its
                            // marks on its own next notify.
                            searchAdapter.notifyDataSetChanged();
                            thisActivity.listModel.btnComfirm.setText("确定(" + selectedArrayList.size()
                                    + ")");
                            if (selectedArrayList.size() > 0) {
                                thisActivity.showComfirmView();
                            } else {
                                thisActivity.hideComfirmView();
                            }
                            return;
                        }
                        // 如果不为选择模式则执行取消按钮的点击处理
                        thisActivity.onClick(thisActivity.listModel.cancelBtn);
                        // 如果不为选择模式则进入详情页
                        if (entrust.IsPe.equals("1")) {
                            NavigateHelper.gotoPrivateDetail(mainActivity, entrust);
                        } else {
                            NavigateHelper.gotoTrustDetail(mainActivity, entrust);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds each column array once: index 0 fills sortColumnArr and any other index fills
     * sortColumnArr1, and a repeat call keeps the existing array.
     */
    public void setSortArray(int pageIndex) {
        if (pageIndex == 0) {
            if (sortColumnArr == null) {
                sortColumnArr = new String[]{"UntNet", "MonthGrFac",
                        "Month3GrFac", "HalfAnnuGrFac"};
            }
        } else {
            if (sortColumnArr1 == null) {
                sortColumnArr1 = new String[]{"ExpectAmountMin",
                        "TrustPeriDay", "YldDisRate"};
            }
        }
    }

    /**排序列表访问*/
    public void CallInterface(final int trustIndex, final int sortInt, final String ascString) {
        // The list is cleared both before the request and again in the callback, so the result
        // replaces the rows rather than adding to them.
        isLoad = true;
        pdtArrayList.clear();
        adapter.trustIndex = trustIndex;
        adapter.setCellIndex(trustIndex);
        String ordervalue = null;
        // The index picks the column, e.g. trustIndex 1 with sortInt 2 gives "YldDisRate", and
        // trustIndex 0 with sortInt 1 gives "MonthGrFac".
        if (trustIndex == 1) {
            ordervalue = sortColumnArr1[sortInt];
        } else {
            ordervalue = sortColumnArr[sortInt];
        }
        // The page sent is the fragment's current PageIndex; this method does not reset it.
        helper.getTrustList(mainActivity, workId, String.valueOf(trustIndex), ordervalue, ascString,
                thisActivity.PageIndex, new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object data) {
                        isLoad = false;
                        pdtArrayList.clear();
                        if (data != null) {
                            ArrayList<MTrustPEInfo> idalist = (ArrayList<MTrustPEInfo>) data;
                            pdtArrayList.addAll(idalist);
                            currPageSize = idalist.size();
                        }
                        // The sort index is set on the adapter before notify, so the redraw
                        // reflects the column just used.
                        adapter.setSortIndex(sortInt);
                        adapter.notifyDataSetChanged();
                        thisActivity.hideProgress();
                    }
                });
    }

    /**加载下一页数据*/
    public void LoadNext() {
        // Module, sort direction and column all come from fragment state: trustColumnIndex for
        // module 1, and sortColumnIndex otherwise.
        int trustIndex = thisActivity.moduleIndex;
        String ascString = thisActivity.descString;
        isLoad = true;
        adapter.trustIndex = trustIndex;
        adapter.setCellIndex(trustIndex);
        int sortInt = 0;
        String ordervalue = null;
        if (trustIndex == 1) {
            sortInt = thisActivity.trustColumnIndex;
            ordervalue = sortColumnArr1[sortInt];
        } else {
            sortInt = thisActivity.sortColumnIndex;
            ordervalue = sortColumnArr[sortInt];
        }
        // A final copy so the callback can pass the same index to the adapter.
        final int sortIndex = sortInt;
        helper.getTrustList(mainActivity, workId, String.valueOf(trustIndex), ordervalue, ascString,
                thisActivity.PageIndex, new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object data) {
                        isLoad = false;
                        if (data != null) {
                            ArrayList<MTrustPEInfo> idalist = (ArrayList<MTrustPEInfo>) data;
                            // Appends without clearing, so earlier pages stay in the list.
                            pdtArrayList.addAll(idalist);
                            currPageSize = idalist.size();
                        }
                        adapter.setSortIndex(sortIndex);
                        adapter.notifyDataSetChanged();

                        // PageIndex is stepped back only when the whole list is empty; an empty
                        // later page after 20 rows leaves it unchanged.
                        if (pdtArrayList.size() == 0) {
                            thisActivity.PageIndex--;
                        }
                        thisActivity.hideProgress();
                    }
                });
    }

    /**搜索请求结果 */
    public void searchRequestResults(String querystring) {
        isLoad = true;

        // Search always sorts by "ExpectAmountMin" in descending order and sends the fragment's
        // searchPageIndex.
        helper.getSearchTrustList(mainActivity, workId, querystring, "ExpectAmountMin", "desc",
                thisActivity.searchPageIndex, new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object data) {
                        isLoad = false;
                        // Clears the old results, so a new query replaces them rather than adding
                        // to them.
                        searchArrayList.clear();
                        thisActivity.listModel.searchLayout.setVisibility(View.VISIBLE);
                        if (data != null) {
                            thisActivity.listModel.searchListView.setVisibility(View.VISIBLE);
                            thisActivity.listModel.noResultLayout.setVisibility(View.GONE);

                            if (data != null) {
                                ArrayList<MTrustPEInfo> idalist = (ArrayList<MTrustPEInfo>) data;
                                searchArrayList.addAll(idalist);
                                searchCurrPageSize = idalist.size();
                            }
                            // With zero results the list hides and the no-result layout shows;
                            // searchPageIndex then steps back by one.
                            if (searchArrayList.size() == 0) {
                                thisActivity.listModel.searchListView.setVisibility(View.GONE);
                                thisActivity.listModel.noResultLayout.setVisibility(View.VISIBLE);
                            }
                            searchAdapter.notifyDataSetChanged();

                            if (searchArrayList.size() == 0) {
                                thisActivity.searchPageIndex--;
                            }
                        } else {
                            // Null data also shows the no-result layout, and searchPageIndex is
                            // left unchanged.
                            thisActivity.listModel.searchListView.setVisibility(View.GONE);
                            thisActivity.listModel.noResultLayout.setVisibility(View.VISIBLE);
                        }
                        thisActivity.hideProgress();
                    }
                });
    }

    /**加载搜索下一页结果 */
    public void SearchLoadNext(String querystring) {
        isLoad = true;
        helper.getSearchTrustList(mainActivity, workId, querystring, "ExpectAmountMin", "desc",
                thisActivity.searchPageIndex, new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object data) {
                        isLoad = false;
                        thisActivity.listModel.searchLayout.setVisibility(View.VISIBLE);
                        if (data != null) {
                            thisActivity.listModel.searchListView.setVisibility(View.VISIBLE);
                            thisActivity.listModel.noResultLayout.setVisibility(View.GONE);

                            if (data != null) {
                                ArrayList<MTrustPEInfo> idalist = (ArrayList<MTrustPEInfo>) data;
                                // Appends to the existing results instead of replacing them.
                                searchArrayList.addAll(idalist);
                                searchCurrPageSize = idalist.size();
                            }
                            if (searchArrayList.size() == 0) {
                                thisActivity.listModel.searchListView.setVisibility(View.GONE);
                                thisActivity.listModel.noResultLayout.setVisibility(View.VISIBLE);
                            }
                            searchAdapter.notifyDataSetChanged();

                            if (searchArrayList.size() == 0) {
                                thisActivity.searchPageIndex--;
                            }
                        } else if (searchArrayList.size() == 0) {
                            thisActivity.listModel.searchListView.setVisibility(View.GONE);
                            thisActivity.listModel.noResultLayout.setVisibility(View.VISIBLE);
                        }
                        thisActivity.hideProgress();
                    }
                });
    }
}
