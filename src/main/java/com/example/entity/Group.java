package com.example.entity;

import java.io.Serializable;

/**
 * A supplier's group of distributors with the product's distribution prices for it, as Supply/supplyItemList answers them.
 */
public class Group implements Serializable {
	private String id;
	private String name;
	private String shop_id;
	private String listorder;
	private String create_time;
	private String cid;
	private String purchase_price;
	private String suggest_price;
	private String sale_price_min;
	private String sale_price_max;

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

	public String getPurchase_price() {
		return purchase_price;
	}

	public void setPurchase_price(String purchase_price) {
		this.purchase_price = purchase_price;
	}

	public String getSuggest_price() {
		return suggest_price;
	}

	public void setSuggest_price(String suggest_price) {
		this.suggest_price = suggest_price;
	}

	public String getSale_price_min() {
		return sale_price_min;
	}

	public void setSale_price_min(String sale_price_min) {
		this.sale_price_min = sale_price_min;
	}

	public String getSale_price_max() {
		return sale_price_max;
	}

	public void setSale_price_max(String sale_price_max) {
		this.sale_price_max = sale_price_max;
	}
}
