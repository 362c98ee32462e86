/*
 * Holds one column name and its value. Both are set in the constructor, and there are no setters.
 */
package com.allemex.P.Model;

/**
 * A column name and its value, used to build INSERT statements (DataBaseService.GetSqlInfo).
 */
public class KeyValue {
	private String key;
	private Object value;

	public KeyValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
