/*
 * Drives a paged, filtered product list for ProductFilterActivity. setFilterCondition stores the
 * criteria. CallInterface fetches the page at pageIndex and replaces the list, and the scroll
 * listener calls LoadNext to append more pages while the last page held 30 items. Taps either open
 * product details or, in library-add and recommend modes, toggle products in selectedArrayList,
 * which the adapter shares. AddToSelectedCell saves the codes of those products. isload is set on
 * each request and cleared in its callback, so scrolling cannot start a second load.
 */
package com.allemex.P.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MProduct;
import com.allemex.P.NavigateHelper;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.collects.CollectHelper;
import com.allemex.P.activity.product.MFilterCondtion;
import com.allemex.P.activity.product.ProductFilterActivity;
import com.allemex.P.adapter.ProductListViewAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class ProductFilterController{
	
	private ProductFilterActivity thisActivity;
	private BusinessHelper helper;
	private ArrayList<MProduct> pdtArrayList = new ArrayList<MProduct>();
	public  ArrayList<MProduct> selectedArrayList = new ArrayList<MProduct>();
	private String workId;
	private ProductListViewAdapter adapter;
	private boolean isload=false;
	private String[] bankCodes;
	/**
	 * Size of the last page received. Only exactly 30 lets scrolling ask for another page, so a
	 * shorter page ends paging.
	 */
	private int currPageSize = 0;
	private String cityCode;
	private String profit;
	private String baobenType;
	private String deadline;
	private String currency;
	/**
	 * CallInterface sends whatever value this holds without resetting it, so a caller wanting the
	 * first page sets it to 0 beforehand.
	 */
	public int pageIndex = 0;
	private int investAmount;
	
	public ProductFilterController( ProductFilterActivity productFilterActivity, boolean isShow) {
		thisActivity = productFilterActivity;
		workId = UUID.randomUUID().toString();
		helper = new BusinessHelper();
		adapter =  new ProductListViewAdapter(thisActivity, pdtArrayList,isShow);
		adapter.isRecommend = thisActivity.isRecommend;
		// The adapter gets this same list object, so toggles made in the click listener appear
		// after notifyDataSetChanged.
		adapter.selectProductArray = selectedArrayList;
		thisActivity.model.filterListView.setAdapter(adapter);
		setUIEvent();
	}
	
	public boolean isLoading() {
		return isload;
	}
	
	
	/**
	 * With no selection nothing happens; otherwise all selected codes are saved in one call and
	 * the activity stack is cleared.
	 */
	public void AddToSelectedCell() {
			ArrayList<String> arrayList = new ArrayList<String>();
			for (MProduct pdt : selectedArrayList) {
				arrayList.add(pdt.code);
			}
			if (arrayList.size() > 0) {
				BusinessHelper.getInstance().saveCustomerFavorites(arrayList,"1");
				ActivityStack.instance.clearTask();
			}
	    }
	
	private void setUIEvent() {
		thisActivity.model.filterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// The long press is consumed in every non-recommend mode, but the product is added
				// to collections only when isShow is false. In recommend mode the long press is
				// left unhandled.
				if( !thisActivity.isRecommend){
					if(!thisActivity.isShow){
						MProduct product = pdtArrayList.get(position);
						if(product==null) return false;
						CollectHelper.addToCollections(thisActivity, product);
					}
					return true;
				}else{
					return false;
				}
			}
		});

		thisActivity.model.filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				MProduct product = pdtArrayList.get(position);
				if (product != null && product.code != null) {
		        	 // In library-add mode a product is added only if MyProductCache does not
		        	 // already mark it, but it can always be removed. Recommend mode toggles
		        	 // without that check. Two selected products make the button read 确定(2).
		        	 if(thisActivity.isProductLibAdd || thisActivity.isRecommend ){
			        	if (thisActivity.isProductLibAdd) {
			        		if (selectedArrayList.contains(product)) {
		        				selectedArrayList.remove(product);
		        			} else {
		        				if( !MyProductCache.getInstance().getMyProductState(product.code)){
		        					selectedArrayList.add(product);
		        				}
		        			}
			        	}else if (thisActivity.isRecommend){
			        		if (selectedArrayList.contains(product)) {
			        			selectedArrayList.remove(product);
		        			} else {
		        				selectedArrayList.add(product);
		        			}
			        	}
			        	adapter.notifyDataSetChanged();
			        	thisActivity.model.btnComfirm.setText("确定(" + selectedArrayList.size()+")");
		        	 }else{
		        		 NavigateHelper.gotoProductDetail(thisActivity, product);
		        	 }
				}
			}
		});
		
		thisActivity.model.filterListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Fires within three rows of the end: with 30 rows, first visible 25 and 3
				// visible, 28 >= 27 starts a load. pageIndex is advanced before the request, and
				// LoadNext steps it back on a null result.
				if (!isLoading()&& firstVisibleItem + visibleItemCount >= totalItemCount -3) {
					if (currPageSize == Integer.valueOf(30)) {
						pageIndex++;
						thisActivity.showProgress();
						LoadNext();
					}
				}
			}
		});
	}
	
	/**
	 * CallInterface and LoadNext both send these fields, so this must run before them for the
	 * filter to apply.
	 */
	public void setFilterCondition(MFilterCondtion condition){
		  cityCode = condition.cityCode;
		  bankCodes = condition.bankCodes;
		  profit = condition.profit;
		  baobenType = condition.baobenType;
		  deadline = condition.deadline;
		  currency = condition.currency;
		  investAmount = condition.investAmount;
	}

	public void CallInterface(Activity activity, String sortClm, String desc) {
		isload = true;
		helper.filterProductList(activity, workId, pageIndex,bankCodes,cityCode,profit,deadline,currency,baobenType,sortClm, desc, investAmount,new CallBackFunction() {

			@Override
			public void OnBusinessReturn(Object obj) {
				isload = false;
				if (obj != null) {
					ArrayList<MProduct> array = (ArrayList<MProduct>) obj;
					pdtArrayList.clear();
					pdtArrayList.addAll(array);
					// An empty page swaps in the no-result view and leaves currPageSize at its
					// previous value.
					if (array.size()>0) {
						currPageSize = array.size();
						adapter.notifyDataSetChanged();
						thisActivity.model.ll_nosearch.setVisibility(View.GONE);
						thisActivity.model.filterListView.setVisibility(View.VISIBLE);
					}else {
						thisActivity.model.ll_nosearch.setVisibility(View.VISIBLE);
						thisActivity.model.filterListView.setVisibility(View.GONE);
					}
				} 
			}
		}); 
	}
	
	
	public void LoadNext() {
		isload = true;
		helper.filterProductList(thisActivity, workId, pageIndex,bankCodes,cityCode,profit,deadline,currency,baobenType, thisActivity.sortcolumn, thisActivity.descString, investAmount,new CallBackFunction() {

			@Override
			public void OnBusinessReturn(Object obj) {
			     isload = false;
			     thisActivity.progress.dismiss();
				if (obj != null) {
					ArrayList<MProduct> array = (ArrayList<MProduct>) obj;
					// A page shorter than 30 stops further scroll loads.
					currPageSize = array.size();
					pdtArrayList.addAll(array);
					adapter.notifyDataSetChanged();
				} else {
					pageIndex--;
				}
			}
		}); 
	}
}
