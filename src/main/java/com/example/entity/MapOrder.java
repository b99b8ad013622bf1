package com.example.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries the ticked orders, by their row, to another screen in a Bundle.
 */
public class MapOrder implements Serializable {
	private Map<Integer, Order> myMap;

	public Map<Integer, Order> getMyMap() {
		return myMap;
	}

	public void setMyMap(Map<Integer, Order> myMap) {
		this.myMap = myMap;
	}
}
