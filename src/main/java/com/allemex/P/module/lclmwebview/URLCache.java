/*
 * A stack of visited URLs used as the web view's history, with index 0 as the home page and the
 * top as the current page. It is shared by the activity, the view client and the bridges. A URL
 * that URLHelper.isMayHost rejects is stored as a single space, so the stack depth still follows
 * navigation, and a URL equal to the current top is not pushed again.
 */
package com.allemex.P.module.lclmwebview;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.module.helper.URLHelper;

import java.util.Stack;

import org.json.JSONArray;

/**
 * URL历史 缓存
 */
public class URLCache {
    private Stack<String> URLStack = new Stack<String>();
    public void removeURL() {
        if (URLStack.size() > 0) {
            // Stack.remove(int) with the last index pops the top entry; on an empty stack nothing
            // happens.
            URLStack.remove(URLStack.size()-1);
        }
    }
    public void addURL(String URL) {
         // Only the top entry is compared, so pushing "a.html" twice in a row leaves one entry,
         // while a, b, a leaves three.
         if(getLastURL().equals(URL)){
             FoundationalTools.LogE("WebView","addUrl:---------------");
             return;
         }
        if (URLHelper.isMayHost(URL)) {
            FoundationalTools.LogE("WebView","addUrl:"+URL);
            URLStack.add(URL);
        }else{
            URLStack.add(" ");
        }
    }
    public String getHomeUrl(){
        // There is no empty check: on an empty stack Vector.get throws
        // ArrayIndexOutOfBoundsException.
        return URLStack.get(0);
    }
    /////首页切换，首页相同时不替换
    public boolean  HomeSwitch(String newhome){
        if(getHomeUrl().endsWith(newhome) == false){
            URLStack.remove(0);
            URLStack.add(0,newhome);
            LoginUserCache.getInstance().HomeUrlCache = newhome;
        }else{
            return true;
        }
        return true;
    }
    public void clearURL() {
        URLStack.clear();
    }
    public String getLastURL() {
        return (URLStack.size() > 0) ? URLStack.get(URLStack.size()-1) : "";
    }
    public int getSize(){
        return URLStack.size();
    }

    public JSONArray GetURLList(){
        // The array lists entries in order from home (bottom) to current (top).
        return new JSONArray(URLStack);
    }
}
