/*
 * One catalog entry, made of an integer id and its name.
 */
package com.v2.analysis;

public class ClassifyListItem1 {
	public int id;
	public String name;
}
