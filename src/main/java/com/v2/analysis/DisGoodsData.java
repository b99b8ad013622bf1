/*
 * Holds one goods record as public fields. Prices are floats and createTime is a string, and both
 * retailing and itemSaleNum carry sales counts.
 */
package com.v2.analysis;

public class DisGoodsData {
	public String itemName;
	public int shopId;
	public String shopName;
	public float purchasePrice;
	public int itemStore;
	public String itemUrl;
	public String itemPortrait;
	public float sale_price_max;
	public float sale_price_min;
	public int itemType;	//0-其他商品 1-美容仪
	public int itemType1;
	public String createTime;
	public int id;
	public boolean isOnSale;
	public float itemPrice;// 商品零售价
	public float suggestPrice;// 商品建议零售价
	public int retailing;// 销售数量
	public int itemSaleNum;// 销售数量
	public int item_supply;	// 1-代发	0-供应商的零售
}
