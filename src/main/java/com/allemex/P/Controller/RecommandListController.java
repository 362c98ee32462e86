/*
 * Fills the recommend screen's product and fund lists for the logged-in user. The constructor
 * binds one adapter to each list view, then chooses a request by fundposition. A value of 0 asks
 * for recommended products; any other value asks for the products tied to the customer id. Both
 * callbacks expect a list whose first element is the product list and whose second is the fund
 * list. They refill both backing lists in place, so the adapters holding those lists only need
 * notifying.
 */
package com.allemex.P.Controller;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.Recommand.RecommandActivity;
import com.allemex.P.adapter.CollectsFundListViewAdapter;
import com.allemex.P.adapter.CollectsListViewAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class RecommandListController {
	private String workId;
	private RecommandActivity context;
	private BusinessHelper helper;
	public ArrayList<MProduct> pdtArrayList;
	private CollectsListViewAdapter adapter;
	private CollectsFundListViewAdapter fundAdapter;
	private ArrayList<MFund> fundArrayList;
	private String[] productsortColumnArr;
	private String[] fundsortColumnArr;
	private String[] fundsortColumnArr1;
	private int fundIndex;

	/**
	 * fundposition only selects the request and is not stored.
	 */
	public RecommandListController(RecommandActivity collectsActivity,int fundposition) {
		context = collectsActivity;
		workId = UUID.randomUUID().toString();
		helper = new BusinessHelper();

		// These lists are created once and afterwards only cleared and refilled, because the
		// adapters keep references to them.
		pdtArrayList = new ArrayList<MProduct>();
		fundArrayList = new ArrayList<MFund>();
		fundAdapter = new CollectsFundListViewAdapter(context, fundArrayList);
		// fundIndex stays 0, so this adapter shows pdtArrayList; funds go through fundAdapter.
		adapter = new CollectsListViewAdapter(context, fundArrayList, pdtArrayList,
				new ArrayList<MTrustPEInfo>(), new ArrayList<MTrustPEInfo>(),
				null, null, null, null);

		context.collectModel.collectProductView.setAdapter(adapter);
		context.collectModel.colListFundView.setAdapter(fundAdapter);
		
		
		// A missing uid is sent as an empty string rather than null.
		String customerId = LoginUserCache.getInstance().userInfo.uid;
		if (customerId == null) {
			customerId = "";
		}
		
		if (fundposition == 0) {
			BusinessHelper.getInstance().GetRecommandProductByCusId(
					collectsActivity, UUID.randomUUID().toString(), customerId,
					new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object obj) {
							ArrayList<Object> listItem = (ArrayList<Object>) obj;
							// A null or empty result leaves both lists as they were.
							if (listItem != null && listItem.size() > 0) {
								ArrayList<MProduct> plist = (ArrayList<MProduct>) listItem.get(0);
								ArrayList<MFund> flist = (ArrayList<MFund>) listItem.get(1);
								pdtArrayList.clear();
								pdtArrayList.addAll(plist);
								fundArrayList.clear();
								fundArrayList.addAll(flist);
								adapter.notifyDataSetChanged();
								fundAdapter.notifyDataSetChanged();
							}
						}
					});
		} else {
			BusinessHelper.getInstance().GetProductByCustomerId(
					collectsActivity, UUID.randomUUID().toString(), customerId,
					new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object obj) {
							ArrayList<Object> listItem = (ArrayList<Object>) obj;
							if (listItem != null && listItem.size() > 0) {
								ArrayList<MProduct> plist = (ArrayList<MProduct>) listItem.get(0);
								ArrayList<MFund> flist = (ArrayList<MFund>) listItem.get(1);
								pdtArrayList.clear();
								pdtArrayList.addAll(plist);
								fundArrayList.clear();
								fundArrayList.addAll(flist);
								adapter.notifyDataSetChanged();
								fundAdapter.notifyDataSetChanged();
							}
						}
					});

		}
	}

}
