/*
 * Singleton back stack of controllers that drives screen navigation. StartActivity either unwinds
 * to an earlier controller of the same type, or creates a new controller, files it under a random
 * UUID key and starts its activity with that key in the intent. BaseActivity later resolves the
 * key through GetBaseControllerByKey and removes it on destroy. Three collections share this
 * state: the ordered stack, the entrance list and the key map.
 */
package com.allemex.P.Base;

import android.content.Context;
import android.content.Intent;

import com.allemex.P.Worker.FoundationalTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NavigationManager {
	
	private static NavigationManager navigationManager = new NavigationManager();
	/**
	 * Set once, from the first controller's activity that is not null, and used to start every
	 * later activity.
	 */
	public Context mainContext;

	private ArrayList<BaseController> m_NavigationControllers = new ArrayList<BaseController>();
	private ArrayList<BaseController> m_IsEntranceControllers = new ArrayList<BaseController>();
	private Map<String, BaseController> m_NavigationControllerMap = new HashMap<String, BaseController>();

	public synchronized static NavigationManager getInstance() {
		return navigationManager;
	}
	
	/**
	 * 启动页面
	 * @param obj				传递参数数据
	 * @param controllerType	启动页面的controller Type
	 * 						   即Activity对应的Controller
	 */
	public void StartActivity(Object obj,Class<?> controllerType){
		StartActivity(obj, controllerType, false,false);
	}
	
	/**
	 * 启动页面
	 * @param obj				传递参数数据
	 * @param controllerType	启动页面的controller Type
	 * 						   即Activity对应的Controller
	 * @param isEntrance		是否为主页的标志
	 */	
	public void StartActivity(Object obj,Class<?> controllerType,boolean isEntrance){
		StartActivity(obj, controllerType, isEntrance,false);
	}
	
	/**
	 * 启动页面
	 * @param obj				传递参数数据
	 * @param controllerType	启动页面的controller Type
	 * 						   即Activity对应的Controller
	 * @param isEntrance		是否为主页的标志
	 * 									true	设置为主页
	 * 									false	非主页面
	 * @param isTryToGoBack		是否试着回退到目标页面
	 * 									true	退到目标页面的历史页面，
	 * 											存在，则表示返回，并回调controller的backToActivityNavigationCallback；
	 * 											不存在即执行增加操作
	 * 									false	执行增加操作
	 */	
	public void StartActivity(Object obj, Class<?> controllerType,boolean isEntrance,
			boolean isTryToGoBack) {
		// 返回页面标志
		boolean isBackToActivity = false;
		String controllerName = controllerType.getName();
		BaseController toController = null;
		if (isTryToGoBack) {
			int lastArrayIndex = -1;
			int count = m_NavigationControllers.size();
			// Searches from the top, so the most recent instance of the type wins; with stack
			// [A,B,A,C], going back to A finds index 2 and finishes only C.
			for (int i = count - 1; i >= 0; i--) {
				if (m_NavigationControllers.get(i).getClass().getName()
						.equals(controllerName)) {
					lastArrayIndex = i;
					break;
				}
			}
			// A match at any index, including 0, counts as going back.
			if (lastArrayIndex >= 0) {
				// 关闭目标页面之上的所有页面
				for (int i = count - 1; i > lastArrayIndex; i--) {
					BaseController tempController = m_NavigationControllers
							.get(i);
					tempController.GetUIActivity().finish();
					m_NavigationControllers.remove(i);
					// The break right after the remove ends the iteration before the map's
					// iterator can be used again.
					for (String key : m_NavigationControllerMap.keySet()) {
						if (m_NavigationControllerMap.get(key)== tempController) {
							m_NavigationControllerMap.remove(key);
							break;
						}
					}
				}
				// Returning controllers get backToActivityNavigationCallback, not
				// StartActivityNavigationCallback, and no new activity is started.
				toController = m_NavigationControllers.get(lastArrayIndex);
				if (toController.backToActivityNavigationCallback != null) {
					toController.backToActivityNavigationCallback
							.OnNavigationCallback(obj);
				}
				isBackToActivity = true;
			}
		}
		// Step 1: 如果未返回回退到目标页面，则：初始化对应的Controller,并：：增加到集合
		if (!isBackToActivity) {
			try {
				// Needs an accessible no-argument constructor; on failure the error is recorded
				// and nothing is added or launched.
				toController = (BaseController) controllerType
						.newInstance();
			} catch (Exception ex) {
				FoundationalTools.markException(ex);
			}
			if (toController == null) {
				return;
			}
			if (mainContext == null) {
				if (m_NavigationControllers.size() == 0) {
					// With an empty stack, the new controller's own GetUIActivity supplies the
					// context; if it is still null, the method returns before registering
					// anything.
					mainContext = toController.GetUIActivity();
				} else {
					mainContext = m_NavigationControllers.get(0)
							.GetUIActivity();
				}
			}
			if (mainContext == null) {
				return;
			}
			if(isEntrance)
			{
			    m_IsEntranceControllers.add(toController);
			}
			m_NavigationControllers.add(toController);
			// Step 2：界面开始跳转
			String controllerKey = UUID.randomUUID().toString();
			m_NavigationControllerMap.remove(controllerKey);
			m_NavigationControllerMap.put(controllerKey, toController);
			// Runs before startActivity, so the controller holds its data before its activity's
			// onCreate looks it up.
			toController.StartActivityNavigationCallback(obj);
			Intent intent = new Intent(mainContext,
					toController.GetUIActivityType());
			intent.putExtra("ControllerKey", controllerKey);
			mainContext.startActivity(intent);
		}
	}
	
	
	/**
	 * 通过Key获取对应的Controller
	 */
	public BaseController GetBaseControllerByKey(String controllerKey) {
		// Returns null for an unknown key.
		if (m_NavigationControllerMap.containsKey(controllerKey))
			return m_NavigationControllerMap.get(controllerKey);
		return null;
	}
	
	/**
	 * An unknown key returns early and leaves both lists untouched; neither removal finishes any
	 * activity.
	 */
	public void RemoveNavigationController(String controllerKey) {
		BaseController controller = m_NavigationControllerMap
				.get(controllerKey);
		if (controller != null) {
			m_NavigationControllerMap.remove(controllerKey);
		} else {
			return;
		}
		int count = m_NavigationControllers.size();
		for (int i = count - 1; i >= 0; i--) {
			BaseController tempController = m_NavigationControllers.get(i);
			if (tempController == controller) {
				m_NavigationControllers.remove(i);
				break;
			}
		}
		count = m_IsEntranceControllers.size();
		for (int i = count - 1; i >= 0; i--) {
			BaseController tempController = m_IsEntranceControllers.get(i);
			if (tempController == controller) {
				m_IsEntranceControllers.remove(i);
				break;
			}
		}
	}
	
	public void RemoveNavigationController(BaseController controller) {
		// Matches by identity and removes only the first map key found for this controller.
		for (String key : m_NavigationControllerMap.keySet()) {
			if (m_NavigationControllerMap.get(key) == controller) {
				m_NavigationControllerMap.remove(key);
				break;
			}
		}
		int count = m_NavigationControllers.size();
		for (int i = count - 1; i >= 0; i--) {
			BaseController tempController = m_NavigationControllers.get(i);
			if (tempController == controller) {
				m_NavigationControllers.remove(i);
				break;
			}
		}
		count = m_IsEntranceControllers.size();
		for (int i = count - 1; i >= 0; i--) {
			BaseController tempController = m_IsEntranceControllers.get(i);
			if (tempController == controller) {
				m_IsEntranceControllers.remove(i);
				break;
			}
		}
	}
}
