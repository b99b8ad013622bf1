/*
 * Holds one goods row as public fields. Unlike CanDisItem1, prices are floats and counts are ints,
 * while createTime stays a string.
 */
package com.v2.analysis;

public class GoodsList1Item {
	public String shopName;
	public int shopId;
	public String itemNo;
	public String itemUrl;
	public String itemPortrait;
	public String itemName;
	public int itemType;
	public float purchasePrice;	// 进货价
	public float itemPrice;
	public float sale_price_min;// 参考分销商
	public float sale_price_max;
	public int itemStore;
	public int retailing;
	public int itemSaleNum;
	public int id ;
	public boolean oneState;
	public boolean isSupply;
	public String createTime;
	public boolean isOnSale;
	/**
	 * 商品零售价
	 */
	public float suggestPrice;
	/**
	 * 是否是厂商或者供应商发货商品；0-厂商发货；1-供应商发货
	 */
	public int item_supply;


}
