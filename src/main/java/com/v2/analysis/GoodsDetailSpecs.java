/*
 * One spec row of an item: its name, stock and several prices, all held as strings.
 */
package com.v2.analysis;

public class GoodsDetailSpecs {
	public int id;
	public String stdName;
	public String stdStore;
	public String stdPrice;	// 零售价
	public String stdSPrice;
	public String stdTPrice;
	public String stdFPrice;// 建议零售价
}
