package com.example.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Hands the supplier's goods list to ReleaseGoodsActivity in an intent's bundle.
 */
public class MapProduct implements Serializable {
	private Map<String, List<Product_Manager>> map;

	public Map<String, List<Product_Manager>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<Product_Manager>> map) {
		this.map = map;
	}
}
