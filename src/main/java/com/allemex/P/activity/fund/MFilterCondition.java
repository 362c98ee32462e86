/*
 * Fund list filter built by getFilterCondition and passed as one Serializable Intent extra.
 */
package com.allemex.P.activity.fund;

import java.io.Serializable;
import java.util.ArrayList;

public class MFilterCondition implements Serializable {
	public ArrayList<String> fundTypes;
	public String fundScope;
	public ArrayList<String> fundCompanys;
	public String rank;
}
