/*
 * Immutable pair of a code and the alias shown for it, set once in the constructor and read
 * through the getters.
 */
package com.allemex.P.Model;

/**
 * A city or bank offered on the register screen: its code and the name shown for it.
 */
public class RegCityEntity {
	private String code;
	private String alias;

	public RegCityEntity(String code, String alias) {
		this.code = code;
		this.alias = alias;
	}

	public String getCode() {
		return code;
	}

	public String getAlias() {
		return alias;
	}
}
