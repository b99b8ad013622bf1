package com.example.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A group of distributors as Supply/retailGroup answers it (read by Gson).
 */
public class FXS_Group implements Serializable {
	private String id;
	private String name;
	private String listorder;	// "0": the default group
	private List<FXS> retail;
	private String URL;			// host of the members' images

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getListorder() {
		return listorder;
	}

	public List<FXS> getRetail() {
		return retail;
	}

	public String getURL() {
		return URL;
	}
}
