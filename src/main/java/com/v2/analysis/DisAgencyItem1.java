/*
 * Holds one shop record; ImBossAdapter2 reads its status, portrait_img, shop_name, shop_phone and
 * create_time.
 */
package com.v2.analysis;

public class DisAgencyItem1 {
	public String shop_name;
	public String shop_addr;
	public String shop_url;
	public String shop_phone;			// 手机号
	public String shop_qq;
	public String inform;
	public int id;
	public String qrcode_url;
	public String shop_service_phone;	// 客服电话
	/**
	 * Kept as a string; ImBossAdapter2 parses it with Long.valueOf and multiplies it by 1000,
	 * using 0 if parsing fails.
	 */
	public String create_time;
	public String last_login_time;
    public PortraitImg portrait_img;
    public PortraitImg bg_img;

    public int assure;	// 不是货仓的物品

    /**
     * 审批状态	审批通过，未审批通过，申请中
     */
    public String status;

    public class PortraitImg {
        public String url;
        public String filename;
        public String ext;
        public String title;
    }

}
