package com.example.entity;

import java.io.Serializable;

/**
 * A distributor in a group; its image is at "http://" + group URL + "/weshop" + url + filename + ext.
 */
public class FXS implements Serializable {
	private String retail_id;
	private String shop_nickname;
	private String shop_phone;
	private String url;
	private String filename;
	private String ext;

	public String getRetail_id() {
		return retail_id;
	}

	public String getShop_nickname() {
		return shop_nickname;
	}

	public String getShop_phone() {
		return shop_phone;
	}

	public String getUrl() {
		return url;
	}

	public String getFilename() {
		return filename;
	}

	public String getExt() {
		return ext;
	}
}
