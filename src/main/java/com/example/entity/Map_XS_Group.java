package com.example.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Carries the distributor groups to another screen in a Bundle.
 */
public class Map_XS_Group implements Serializable {
	private Map<String, List<FXS_Group>> list;

	public Map<String, List<FXS_Group>> getList() {
		return list;
	}

	public void setList(Map<String, List<FXS_Group>> list) {
		this.list = list;
	}
}
