package com.example.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A spec as the goods editor sends it (itemStd): its type (such as colour), its name and its second-level specs.
 */
public class GuiGe_Params implements Serializable {
	private String guigeName;
	private String name;
	private List<GuiGeValue> item;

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

	public List<GuiGeValue> getItem() {
		return item;
	}

	public void setItem(List<GuiGeValue> item) {
		this.item = item;
	}
}
