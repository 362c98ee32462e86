/*
 * On boot, reads the saved login record, splits it at "#" into account and password and loads them
 * into LoginUserCache, then starts the message service through ServiceManager when both are
 * usable. On package removal it only prints the removed package's data string.
 */
package com.allemex.P.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.ws.FinancialDatabaseManager;

public class BootReceiver extends BroadcastReceiver {  

    @Override
    public void onReceive(Context context, Intent intent) {  
        //启动服务
    	if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
    		String userInfo = FinancialDatabaseManager.getInstance().LoadData("a", "LoginService");
    		// The length check guarantees index 1 exists: "user#pw" gives two parts, while "user#"
    		// gives one, because split drops trailing empty strings.
    		if(userInfo != null && userInfo.split("#").length >1)
    		{
    			String Account = userInfo.split("#")[0];
    			String Password = userInfo.split("#")[1];
    			
    			LoginUserCache.getInstance().InitData(Account, Password);
    	        
    	        String pass =LoginUserCache.getInstance().userInfo.Password;
    	        // The password is read back from the cache after InitData, not from the split, and
    	        // an account equal to "!@#" counts as no account.
    	        boolean hasInfo = (Account!=null&&!Account.isEmpty()&&!Account.equals("!@#"))?(pass!=null&&!pass.isEmpty())?true:false:false;
    	        if(hasInfo)
    	        {
    	        	ServiceManager.getInstance().InitService(CacheManager.AppContext);
    	        }
    		}
        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
        {
        	String pageName = intent.getDataString();
        	System.out.println("卸载了:" + pageName + "包名的程序");
        }
    }
}
