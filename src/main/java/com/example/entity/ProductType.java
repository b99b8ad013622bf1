/*
 * Holds one node of a category tree as plain string fields with getters and setters, and no logic
 * of its own. The term list holds the child categories, so a whole tree nests through it. Being
 * Serializable, the tree can be passed whole wherever Java serialization is used.
 */
package com.example.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A goods category: its id, level (1 to 3), parent id and name, and its subcategories.
 */
public class ProductType implements Serializable {
	private String term_id;
	private String level;
	private String parent;
	private String name;
	private List<ProductType> term;

	public String getTerm_id() {
		return term_id;
	}

	public void setTerm_id(String term_id) {
		this.term_id = term_id;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ProductType> getTerm() {
		return term;
	}

	public void setTerm(List<ProductType> term) {
		this.term = term;
	}
}
