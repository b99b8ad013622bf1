/*
 * One shop of the other-shops list: its display name, its URL, which HisShopAdapter passes on as
 * shop_url, and its products, of which the adapter shows the first three. id can only be set.
 */
package com.example.entity;

import java.util.List;

/**
 * 他的商店：HisShop/shopList 的一家店铺及其商品
 */
public class HisShop {
	private String id;
	private String shop_nickname;
	private String shop_url;
	private List<HisShop_Product> item;

	public void setId(String id) {
		this.id = id;
	}

	public String getShop_nickname() {
		return shop_nickname;
	}

	public void setShop_nickname(String shop_nickname) {
		this.shop_nickname = shop_nickname;
	}

	public String getShop_url() {
		return shop_url;
	}

	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public List<HisShop_Product> getItem() {
		return item;
	}

	public void setItem(List<HisShop_Product> item) {
		this.item = item;
	}
}
