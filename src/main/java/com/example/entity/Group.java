/*
 * Adds a group's id, name, owning shop, list order, creation time and cid to the fields inherited
 * from Supply. shop_id, create_time and cid can be set but not read here, while id, name and
 * listorder have getters.
 */
package com.example.entity;

/**
 * A supplier's group of distributors with the product's distribution prices for it, as Supply/supplyItemList answers them.
 */
public class Group extends Supply {
	private String id;
	private String name;
	private String shop_id;
	private String listorder;
	private String create_time;
	private String cid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getListorder() {
		return listorder;
	}

	public void setListorder(String listorder) {
		this.listorder = listorder;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
