/*
 * Holds an item's editable data: catalog, stock, specs in standardList, image and portrait lists,
 * and shipping options in carriageList. isTop and isRecommend are boxed Booleans, so unlike the
 * primitive fields they can be null.
 */
package com.v2.analysis;

import java.util.ArrayList;

public class EditGoodsData{
	public ArrayList<CarriageData> carriageList;
	public Boolean isTop;
	public Boolean isRecommend;
	public String itemDetail;
	public String itemName;
	public int itemCatalogId;
	public String itemCatalog;
	public int id;
	public int itemStore;	// 库存
	public int imageCount;
	public int portraitCount;
	public int shopId;
	public String shopName;
	public String itemNo;
	public int retailSalary;
	public ArrayList<String> imageList;
	public ArrayList<GoodsDetailSpecs> standardList;
	public ArrayList<String> itemPortrait;
	
	public class CarriageData{
		public int type;	// 0-运费模板（自定义运费）		1-全国包邮（固定运费）
		public int id;
		public String name;
		public String address;
		public String basePrice;
		public String addNum;
		public String addPrice;
		public String numThreshold;
	}
}
