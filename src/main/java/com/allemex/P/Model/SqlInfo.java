/*
 * Holds one SQL string and a growing list of bind arguments. Callers append values with addValue
 * in placeholder order, and getBindArgs returns that same live list.
 */
package com.allemex.P.Model;

import java.util.LinkedList;

/**
 * SQL text plus its bind arguments, in the order of the "?" placeholders.
 */
public class SqlInfo {
	private String sql;
	/**
	 * Starts empty rather than null, so addValue and getBindArgs work before anything is added.
	 */
	private LinkedList<Object> bindArgs = new LinkedList<Object>();

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public LinkedList<Object> getBindArgs() {
		return bindArgs;
	}

	public void addValue(Object obj) {
		bindArgs.add(obj);
	}
}
