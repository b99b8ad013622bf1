package com.example.entity;

import java.io.Serializable;

/**
 * An order of Order/orderList (read by Gson); handed to the order screens in a Bundle.
 */
public class Order implements Serializable {
	private String id;
	private String ordersn;
	private String itemName;
	private String item_thumb;
	private String itemCatalog;
	private String status;	// the status as text
	private String state;	// 1 unpaid, 2 to ship, 3 to receive, 4 to review, 5 done
	private String realPrice;
	private String item_num;
	private String time;	// unix seconds
	private String order_type;	// "1"/"2": the shop's own order, else a distribution order
	private String root;	// "1": the shop may change it
	private String supply_id;
	private String orderDetailUrl;

	public String getId() {
		return id;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItem_thumb() {
		return item_thumb;
	}

	public String getItemCatalog() {
		return itemCatalog;
	}

	public String getStatus() {
		return status;
	}

	public String getState() {
		return state;
	}

	public String getRealPrice() {
		return realPrice;
	}

	public String getItem_num() {
		return item_num;
	}

	public String getTime() {
		return time;
	}

	public String getOrder_type() {
		return order_type;
	}

	public String getRoot() {
		return root;
	}

	public String getSupply_id() {
		return supply_id;
	}

	public String getOrderDetailUrl() {
		return orderDetailUrl;
	}
}
