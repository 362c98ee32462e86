/*
 * Watches connectivity on a background thread that calls checkNetworkState every 100 ms while
 * IsWorking is set. When no network is available it posts one centered long toast, and the
 * isOpenWin gate blocks repeats until the network comes back. When the network is up and not on
 * Wi-Fi, isNetworkAvailable posts a short toast for slow mobile subtypes, once per change of
 * subtype as tracked by typeState. Both toasts are posted through runOnUiThread on
 * CacheManager.AppContext cast to Activity, so that context must be an Activity; otherwise the
 * cast fails and the exception is only marked.
 */
package com.allemex.P.Worker;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.allemex.P.Cache.CacheManager;

public class NetWorkManager {

    /**
     * 网络检查管理
     */

    private volatile boolean IsWorking;
    private WorkingThread thread;
    private static NetWorkManager businessManager = new NetWorkManager();
    private ConnectivityManager manager;
    /**
     * True while the no-network toast may be shown; it is cleared when the toast shows and set
     * again when the network returns or StartWork runs.
     */
    private boolean isOpenWin = true;
    private boolean flag = false;
    /**
     * Subtype last warned about; -1 when there is none or the device is on Wi-Fi.
     */
    private int typeState = -1;

    public static synchronized NetWorkManager getInstance() {
        return businessManager;
    }

    public void StartWork() {
        isOpenWin = true;
        IsWorking = true;
        thread = new WorkingThread();
        thread.start();
    }

    public void StopWorking() {
        // The volatile flag lets the thread see the stop and exit after its current sleep; the
        // thread is not interrupted.
        IsWorking = false;
        thread = null;
    }

    /**
     * When CacheManager.AppContext is null, nothing is queried and the previous flag value is
     * returned.
     */
    public boolean checkNetworkState() {
        try{
        if (CacheManager.AppContext != null) {
            manager = (ConnectivityManager) CacheManager.AppContext
                    .getSystemService(CacheManager.AppContext.CONNECTIVITY_SERVICE);
            // A missing manager or a missing active network counts as unavailable.
            if (manager != null && manager.getActiveNetworkInfo() != null){
                flag = manager.getActiveNetworkInfo().isAvailable();
            }
            else{
                flag = false;
            }
            if(!flag) {
                setNetwork();
            }else{
                isOpenWin = true;
                isNetworkAvailable();
            }

        }
        }catch (Exception e){
            FoundationalTools.markException(e);
        }
        return flag;
    }

    private void setNetwork() {
        try {
            if (CacheManager.AppContext != null && isOpenWin) {
                ((Activity) CacheManager.AppContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isOpenWin=false;
                        Toast toast = Toast.makeText(CacheManager.AppContext, "您的网络不可用，有些功能可能无法使用！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        } catch (Exception e) {
            FoundationalTools.markException(e);
        }
    }

    /**
     * Reads the manager field, which only checkNetworkState sets, so checkNetworkState must have
     * run first. Returns false when Wi-Fi is connected or connecting; otherwise returns true when
     * the active network's subtype is GPRS, CDMA, EDGE, 1xRTT, iDEN or unknown.
     */
    public boolean Is2GNet()
    {
        NetworkInfo.State wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifiNetworkInfo == NetworkInfo.State.CONNECTED || wifiNetworkInfo == NetworkInfo.State.CONNECTING) {
            return false;
        }

        boolean isState = false;

        ConnectivityManager manager = (ConnectivityManager)CacheManager.AppContext.getSystemService(CacheManager.AppContext.CONNECTIVITY_SERVICE);

        if (manager != null)
        {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                int subtype = networkInfo.getSubtype();

                if (subtype == TelephonyManager.NETWORK_TYPE_GPRS // 2G
                        || subtype == TelephonyManager.NETWORK_TYPE_CDMA // 2G
                        || subtype == TelephonyManager.NETWORK_TYPE_EDGE // 2G
                        || subtype == TelephonyManager.NETWORK_TYPE_1xRTT // 2G
                        || subtype == TelephonyManager.NETWORK_TYPE_IDEN // 2G
                        || subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) // no connection
                {
                    isState = true;
                }
            }
        }

        return isState;
    }

    private void isNetworkAvailable()
    {
        try {

            // A Wi-Fi connection that is connected or connecting skips the slow-network check
            // entirely.
            NetworkInfo.State wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifiNetworkInfo == NetworkInfo.State.CONNECTED || wifiNetworkInfo == NetworkInfo.State.CONNECTING) {
                typeState = -1;
                return;
            }
            boolean isState = false;

            // This local variable shadows the field; the field is used only for the Wi-Fi check
            // above.
            ConnectivityManager manager = (ConnectivityManager)CacheManager.AppContext.getSystemService(CacheManager.AppContext.CONNECTIVITY_SERVICE);

            if (manager != null)
            {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    int subtype = networkInfo.getSubtype();

                    if (subtype == TelephonyManager.NETWORK_TYPE_GPRS // 2G
                            || subtype == TelephonyManager.NETWORK_TYPE_CDMA // 2G
                            || subtype == TelephonyManager.NETWORK_TYPE_EDGE // 2G
                            || subtype == TelephonyManager.NETWORK_TYPE_1xRTT // 2G
                            || subtype == TelephonyManager.NETWORK_TYPE_IDEN // 2G
                            || subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) // no connection
                    {
                        isState = true;
                    }

                    // Warns only when the slow subtype differs from the last one warned about. For
                    // example, EDGE first warns and is stored, later EDGE polls stay silent, and a
                    // move to GPRS warns again. Wi-Fi resets typeState to -1, so EDGE warns once
                    // more after it.
                    if(isState && subtype != typeState && CacheManager.AppContext != null) {
                        typeState = subtype;
                        ((Activity) CacheManager.AppContext).runOnUiThread(
                                new Runnable() {
                                    @Override
                                       public void run() {
                                        Toast toast =
                                                Toast.makeText(CacheManager.AppContext, "2G网速太慢，可能会影响你的使用！", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show(); } });
                    }
                }

            }
        }catch (Exception e){
            FoundationalTools.markException(e);
        }

    }

    private class WorkingThread extends Thread {
        /**
         * Background priority keeps the 100 ms polling from competing with the UI thread.
         */
        private int mOSPriority = Process.THREAD_PRIORITY_BACKGROUND;
        @Override
        public void run() {
            Process.setThreadPriority(mOSPriority);
            while (IsWorking) {
                checkNetworkState();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    FoundationalTools.markException(e);
                }
            }
        }
    }
}
