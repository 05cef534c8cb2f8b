package com.selbetor.AdminGoods.Main;

public class ComboItem {
	private String key;
	private String value;
	private String cvalue;

	public ComboItem(String key, String value, String cvalue) {
		this.key = key;
		this.value = value;
		this.cvalue = cvalue;
	}

	@Override
	public String toString() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getCValue() {
		return cvalue;
	}
}
