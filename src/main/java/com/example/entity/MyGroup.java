/*
 * Holds one group's prices for a product as strings: purchase, suggested, and the lowest and
 * highest sale price, plus the group id. groupId can be set but not read here. The class is
 * Serializable, so a filled object can travel between screens in a Bundle.
 */
package com.example.entity;

import java.io.Serializable;

/**
 * One group's distribution prices as ReleaseGoodsActivity sends them to Supply/test1 (upper camel case).
 */
public class MyGroup implements Serializable {
	private String groupId;
	private String purchasePrice;
	private String suggestPrice;
	private String salePriceMin;
	private String salePriceMax;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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

	public String getSalePriceMin() {
		return salePriceMin;
	}

	public void setSalePriceMin(String salePriceMin) {
		this.salePriceMin = salePriceMin;
	}

	public String getSalePriceMax() {
		return salePriceMax;
	}

	public void setSalePriceMax(String salePriceMax) {
		this.salePriceMax = salePriceMax;
	}
}
