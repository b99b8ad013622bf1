/*
 * Wraps a list of catalog entries, each made of an int id and a name.
 */
package com.v2.analysis;

import java.util.ArrayList;

public class ClassifyListData{
	public ArrayList<ClassifyListItem1> itemCatalogList;
}
