package com.allemex.P.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.FoundationalTools;

import org.json.JSONObject;

public class MsgReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Messages arrive in the "data" extra as "Type@payload" strings and are ignored until a
		// user is cached.
		String message = intent.getStringExtra("data");
		MUser user = LoginUserCache.getInstance().userInfo;
		if (user == null || message == null || message.isEmpty())
			return;
		try {
			// Prefixes are tested in order, so a message takes the first branch whose prefix it
			// starts with. The payload is the customer's CustomerWS JSON: the customer (its "Id")
			// is the sender, and its "CreateDate" goes back in the acknowledgement.
			String payload = message.substring(message.indexOf('@') + 1);
			if (message.startsWith("AddPlanner@"))
			{
				JSONObject json = new JSONObject(payload);
				BusinessHelper.getInstance().handleCustomerAttentionPlanner(user.uid, json.getString("Id"), json.optString("CreateDate"), json);
			}
			else if (message.startsWith("EditRiskTest@"))
			{
				JSONObject json = new JSONObject(payload);
				BusinessHelper.getInstance().handleCustomerRiskTest(user.uid, json.getString("Id"), json.optString("CreateDate"), json);
			}
			else if (message.startsWith("CustomerInfoChange@"))
			{
				JSONObject json = new JSONObject(payload);
				BusinessHelper.getInstance().handleUpdateCustomer(user.uid, json.getString("Id"), json.optString("CreateDate"), json);
			}
			else if (message.startsWith("SaveHeadImage@"))
			{	
				// A new head image is a change of the customer's data (FastImageUrl).
				JSONObject json = new JSONObject(payload);
				BusinessHelper.getInstance().handleUpdateCustomer(user.uid, json.getString("Id"), json.optString("CreateDate"), json);
			}
			else if (message.startsWith("Intrest@"))
			{	
				// No handler in the app: interest arrives as a product or fund chat message.
			}
			else if (message.startsWith("SystemOffline@"))
			{
				// No handler in the app.
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}
}
