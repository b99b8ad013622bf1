package com.example.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Hands the category tree to the category screen in a Bundle, under the key "map".
 */
public class MapTypeList implements Serializable {
	private Map<String, List<ProductType>> map;

	public Map<String, List<ProductType>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<ProductType>> map) {
		this.map = map;
	}
}
