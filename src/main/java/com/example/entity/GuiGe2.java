package com.example.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A product's spec as the server lists it: its type (such as colour) and name, order, stock and time, and the
 * second-level specs under it.
 */
public class GuiGe2 implements Serializable {
	private String id;
	private String stdName;
	private String stdSeq;
	private String stdType;
	private String stdStore;
	private String createTime;
	private List<BJ_GuiGe> item_std2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStdName() {
		return stdName;
	}

	public void setStdName(String stdName) {
		this.stdName = stdName;
	}

	public String getStdSeq() {
		return stdSeq;
	}

	public void setStdSeq(String stdSeq) {
		this.stdSeq = stdSeq;
	}

	public String getStdType() {
		return stdType;
	}

	public void setStdType(String stdType) {
		this.stdType = stdType;
	}

	public String getStdStore() {
		return stdStore;
	}

	public void setStdStore(String stdStore) {
		this.stdStore = stdStore;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<BJ_GuiGe> getItem_std2() {
		return item_std2;
	}

	public void setItem_std2(List<BJ_GuiGe> item_std2) {
		this.item_std2 = item_std2;
	}
}
