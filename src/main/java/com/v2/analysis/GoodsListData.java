/*
 * Wraps the GoodsList1Item list under itemList.
 */
package com.v2.analysis;

import java.util.ArrayList;

public class GoodsListData {
	public ArrayList<GoodsList1Item> itemList;
}
