package com.allemex.P.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;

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
			// starts with.
			if (message.startsWith("AddPlanner@"))
			{
				
			}
			else if (message.startsWith("EditRiskTest@"))
			{
			}
			else if (message.startsWith("CustomerInfoChange@"))
			{
			}
			else if (message.startsWith("SaveHeadImage@"))
			{	
			}
			else if (message.startsWith("Intrest@"))
			{	
			}
			else if (message.startsWith("SystemOffline@"))
			{
			}
		} catch (Exception e) {

		}
	}
}
