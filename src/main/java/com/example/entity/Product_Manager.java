/*
 * Carries one supplier goods entry as string fields with getters and setters, and no logic of its
 * own. Prices are kept as strings, not numbers, so any arithmetic or comparison falls to the code
 * that reads them. The nested supply object and the group list hold further price sets, and both
 * stay null until they are set. The class is Serializable, as Supply is, so an entry can travel
 * whole in an intent extra.
 */
package com.example.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A product in the supplier's goods list (Supply/supplyItemList), with its prices per group.
 */
public class Product_Manager implements Serializable {
	private String goods_id;
	private String itemName;
	private String itemPortrait;
	private String itemPrice;
	private String itemStore;
	private String itemUrl;
	private String itemType;
	private String itemType1;
	private String item_supply;
	private String purchasePrice;
	private String suggestPrice;
	/**
	 * The two ends of the allowed sale price, stored exactly as given, with no check that the
	 * first is below the second.
	 */
	private String sale_price_min;
	private String sale_price_max;
	/**
	 * The supplier's own prices for this entry; null until setSupply is called.
	 */
	private Supply supply;
	/**
	 * Per-group prices, one Group for each distributor group; null until setGroup is called.
	 */
	private List<Group> group;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemPortrait() {
		return itemPortrait;
	}

	public void setItemPortrait(String itemPortrait) {
		this.itemPortrait = itemPortrait;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public String getItemStore() {
		return itemStore;
	}

	public void setItemStore(String itemStore) {
		this.itemStore = itemStore;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemType1() {
		return itemType1;
	}

	public void setItemType1(String itemType1) {
		this.itemType1 = itemType1;
	}

	public String getItem_supply() {
		return item_supply;
	}

	public void setItem_supply(String item_supply) {
		this.item_supply = item_supply;
	}

	public String getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(String purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public String getSuggestPrice() {
		return suggestPrice;
	}

	public void setSuggestPrice(String suggestPrice) {
		this.suggestPrice = suggestPrice;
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

	public Supply getSupply() {
		return supply;
	}

	public void setSupply(Supply supply) {
		this.supply = supply;
	}

	public List<Group> getGroup() {
		return group;
	}

	public void setGroup(List<Group> group) {
		this.group = group;
	}
}
