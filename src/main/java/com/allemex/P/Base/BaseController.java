/*
 * Abstract controller paired with one activity. NavigationManager creates it and passes the
 * navigation data to StartActivityNavigationCallback before launching. BaseActivity then hands
 * itself over through SetUIActivity and calls OnActivityCreate.
 */
package com.allemex.P.Base;

/**
 * activity的抽象controller基类，业务的controller必须继承此类
 */
public abstract class BaseController {
	/**
	 * 用户返回activity的回调
	 */
	public NavigationCallbackFunction backToActivityNavigationCallback;

	public Object object;
	/**
	 * 设置UIactivity
	 * */
	public void SetUIActivity(BaseActivity uiActivity) {
		this.uiActivity = uiActivity;
	}

	/**
	 * 获取UIactivity
	 * */
	public abstract BaseActivity GetUIActivity();

	/**
	 * 获取UIactivity的Class对象类型
	 * */
	public abstract Class<?> GetUIActivityType();

	/**
	 * activity进入到Oncreate后需要加载资源
	 */
	public abstract void OnActivityCreate();

	/**
	 * activity的回调
	 */
	public abstract void StartActivityNavigationCallback(Object obj);

	protected BaseActivity uiActivity;
	protected Class<?> uiActivityType;
}
