package com.example.entity;

import java.io.Serializable;

/**
 * A second-level spec as the goods editor sends it: its name (guigeName), its type (name) and stock, as
 * RuntAddGoodActivity fills them.
 */
public class GuiGeValue implements Serializable {
	private String guigeName;
	private String name;
	private String store;

	public String getGuigeName() {
		return guigeName;
	}

	public void setGuigeName(String guigeName) {
		this.guigeName = guigeName;
	}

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
}
