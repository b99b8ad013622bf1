package com.example.entity;

import java.io.Serializable;

/**
 * A second-level spec under a GuiGe2 as the server lists it: its type, name and stock.
 */
public class BJ_GuiGe implements Serializable {
	private String name;
	private String store;
	private String itemStdType2;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getItemStdType2() {
		return itemStdType2;
	}

	public void setItemStdType2(String itemStdType2) {
		this.itemStdType2 = itemStdType2;
	}
}
