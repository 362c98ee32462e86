/*
 * Holds a static application Context; InitCache starts a thread whose run only lowers its own
 * priority to background, then ends.
 */
package com.allemex.P.Cache;

import android.content.Context;

public class CacheManager {

    public static Context AppContext = null;

    public void InitCache() {
        new InitCacheThread().start();
    }

    /**
     * 初始化缓存的线程
     */
    private class InitCacheThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

}
