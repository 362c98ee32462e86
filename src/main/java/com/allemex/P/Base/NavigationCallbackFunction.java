/*
 * Callback run with the passed data when navigation returns to a controller.
 */
package com.allemex.P.Base;

/**
 * 回调函数接口
 * */
public interface NavigationCallbackFunction {
	Object OnNavigationCallback(Object objArgument);

}
