/*
 * Wraps a DisAgencyItem1 list under shopList, reusing the shop record type.
 */
package com.v2.analysis;

import java.util.ArrayList;

public class SupplierData {
	public ArrayList<DisAgencyItem1> shopList;
}
