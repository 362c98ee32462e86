/*
 * Compares two text values for sorting a list. Empty values come first when ascending, numbers
 * compare by value and other text compares lexically, and the sign is flipped for descending
 * order.
 */
package com.allemex.P.utils;

/**
 * 列表排序帮助类
 */
public class ArrayListHelper {

	/**
	 * Comparator core for the model GetComparator methods. Both values numeric (e.g. "1.05",
	 * "1500") compare as numbers, otherwise as text. A null, empty or "--" value counts as the
	 * smallest. Any direction containing "asc" sorts ascending, anything else descending.
	 * column names the sorted field; the comparison itself is the same for every column.
	 */
	public static int GetCompareResult(String v1, String v2, String column, String sortDirection) {
		int result;
		boolean empty1 = isEmptyValue(v1);
		boolean empty2 = isEmptyValue(v2);
		if (empty1 || empty2) {
			result = empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
		} else {
			Double d1 = parseNumber(v1);
			Double d2 = parseNumber(v2);
			if (d1 != null && d2 != null) {
				result = Double.compare(d1, d2);
			} else {
				// A mixed or non-numeric pair falls back to String.compareTo, so "9" against "abc"
				// compares as text.
				result = v1.compareTo(v2);
			}
		}
		if (sortDirection == null || !sortDirection.contains("asc")) {
			result = -result;
		}
		// Normalised to -1, 0 or 1, whatever size the underlying comparison returned.
		return Integer.signum(result);
	}

	private static boolean isEmptyValue(String value) {
		// The literal text "null" also counts as empty, and so does whitespace only.
		return value == null || value.trim().length() == 0 || value.equals("--") || value.equals("null");
	}

	private static Double parseNumber(String value) {
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
