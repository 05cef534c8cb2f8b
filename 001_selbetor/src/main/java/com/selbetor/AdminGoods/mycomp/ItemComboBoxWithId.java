package com.selbetor.AdminGoods.mycomp;

public class ItemComboBoxWithId {
	private int id;
	private String title;

	public ItemComboBoxWithId(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return title;
	}
}
