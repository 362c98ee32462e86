package com.allemex.P.Service;

/**
 * Binder interface of RemoteService (action com.allemex.P.message_service), used by ServiceManager.
 */
interface IPicService {
    void cancelNotification(String nType);
    void showNotification(String ticker, String title, String content, String mType);
    void disconnect();
    void sendNeedStart(String para);
}
