/*
 * Describes one chat job: its id, its work function and single parameter object, and a list of
 * listeners that all receive the result.
 */
package com.allemex.P.Worker;

import android.app.Activity;

import java.util.ArrayList;

public class CommonWorkItem {
	 
	public String workId = "";
	public boolean isRemoveWorkItem;
	public ChatMessageWorkFunction workFunction;
	
	public Object parameters;
	public ArrayList<ChatCallbackFunction> callbackFunction;
	public Activity targetActivity;
	public int webServiceType;
	
	
}
