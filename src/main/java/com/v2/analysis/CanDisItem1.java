/*
 * Holds one item record as public fields. Prices and counts are strings, except itemStore,
 * createTime and the boolean flags.
 */
package com.v2.analysis;

public class CanDisItem1 {
	public String id;
	public String shopId;
	public String shop_name;
	public String itemNo;
	public String itemUrl;
	public String itemPortrait;
	public String itemName;
	public String itemType;
	public String itemSaleNum;
	public String purchasePrice;
	public String itemPrice;	// 零售价
	public int itemStore;
	public boolean oneState;
	public long createTime;
	public boolean isOnSale;
	public int supply_item_type;	// 0	零售 1	组合商品
}
