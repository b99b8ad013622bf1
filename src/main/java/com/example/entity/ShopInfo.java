package com.example.entity;

/**
 * A shop's settings as Shop/getShopInfo and Shop/updateShopInfo answer them (read by Gson:
 * the field names are the JSON keys).
 */
public class ShopInfo {
	private String shop_name;
	private String shop_service_phone;
	private String inform;
	private String shop_url;
	private String qrcode_url;
	private Img portrait_img;
	private Img bg_img;
	private String assure;			// "2": guaranteed trading on
	private String pay_realmoney;	// "2": on

	public String getShop_name() {
		return shop_name;
	}

	public String getShop_service_phone() {
		return shop_service_phone;
	}

	public String getInform() {
		return inform;
	}

	public String getShop_url() {
		return shop_url;
	}

	public String getQrcode_url() {
		return qrcode_url;
	}

	public Img getPortrait_img() {
		return portrait_img;
	}

	public Img getBg_img() {
		return bg_img;
	}

	public String getAssure() {
		return assure;
	}

	public void setAssure(String assure) {
		this.assure = assure;
	}

	public String getPay_realmoney() {
		return pay_realmoney;
	}

	/**
	 * An image on the server: its address is host + url + filename + ext.
	 */
	public static class Img {
		private String url;
		private String filename;
		private String ext;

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
}
