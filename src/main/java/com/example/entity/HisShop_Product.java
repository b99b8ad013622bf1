/*
 * One product of a listed shop, with image address, name, price and detail URL all kept as
 * strings. HisShopAdapter shows the price after a ￥ sign and passes url to the detail screen.
 */
package com.example.entity;

/**
 * 他的商店：店铺列表中一家店铺的商品
 */
public class HisShop_Product {
	private String id;
	private String image;
	private String item_name;
	private String item_price;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_price() {
		return item_price;
	}

	public void setItem_price(String item_price) {
		this.item_price = item_price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
