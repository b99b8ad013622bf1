package com.example.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries request parameters from one screen to another in a Bundle.
 */
public class MapOrderSer implements Serializable {
	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
