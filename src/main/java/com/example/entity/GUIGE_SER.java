package com.example.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Hands a product's specs to the spec screen in a Bundle.
 */
public class GUIGE_SER implements Serializable {
	private List<GuiGe2> list;

	public List<GuiGe2> getList() {
		return list;
	}

	public void setList(List<GuiGe2> list) {
		this.list = list;
	}
}
