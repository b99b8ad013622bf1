/*
 * Holds server endpoint URLs, each built by appending an index.php query to the base XG_PATH. Most
 * entries pick a handler through the g, m and a query parameters, while a few use the s= path form
 * instead. All fields are compile-time constant strings, so Java inlines their values into the
 * classes that read them, and those classes must be recompiled when a value here changes.
 */
package com.example.utils;

public class GzwConstant {

	/**
	 * This base address is shared by every URL below except APPLY_SUP, so changing it moves all of
	 * them at once.
	 */
	public static final String XG_PATH = "https://shop.example/weshop";
	// 进货管理：
	public static final String GOODS_GROUP = XG_PATH + "/index.php?g=AppInterface&m=group&a=getGroupList";
	public static final String ALL_GOODS = XG_PATH
			+ "/index.php?g=AppInterface&m=Commission&a=getItemList";
	public static final String COMMISSION = XG_PATH
			+ "/index.php?g=AppInterface&m=Commission&a=getCommissionItemList";
	public static final String SET_DIVIDE = XG_PATH
			+ "/index.php?g=AppInterface&m=Commission&a=setCommissionRatio";
	public static final String CANCEL_DIVIDE = XG_PATH
			+ "/index.php?g=AppInterface&m=Commission&a=cancelCommissionRatio";
	public static final String EDIT_GOODS = XG_PATH + "/index.php?g=AppInterface&m=item&a=itemDetail";
	public static final String IS_SUPPLIER = XG_PATH + "/index.php?g=AppInterface&m=supply&a=checkSupply";
	/**
	 * Holds only the query part, without XG_PATH or the index.php prefix, unlike its neighbors.
	 */
	public static final String APPLY_SUP = "g=AppInterface&m=supply&a=applyForSupply1";
	//分销管理:
	public static final String CAN_DIS = XG_PATH + "/index.php?g=AppInterface&m=retail&a=supplyItemList";
	/**
	 * Uses m=Supply with a capital S while the other supply entries use lower case; each value is
	 * sent exactly as written.
	 */
	public static final String GET_EXAMINE = XG_PATH + "/index.php?g=AppInterface&m=Supply&a=getAutoVerify";
	public static final String DIS_AUDIT = XG_PATH + "/index.php?g=AppInterface&m=supply&a=setAutoVerify";
	public static final String APPLY_GOODS = XG_PATH + "/index.php?g=AppInterface&m=retail&a=retailItem";
	/**
	 * Same string as APPLY_GOODS, so the URL alone does not tell the two requests apart.
	 */
	public static final String CANCEL_GOODS = XG_PATH + "/index.php?g=AppInterface&m=retail&a=retailItem";
	public static final String DIS_GOODS = XG_PATH + "/index.php?g=AppInterface&m=supply&a=supplyItemList";
	public static final String SET_DIS_GOODS = XG_PATH + "/index.php?g=AppInterface&m=supply&a=setSupplyItem";
	public static final String CANCEL_boss_dis = XG_PATH + "/index.php?g=AppInterface&m=supply&a=cancelReleaseItem";
	public static final String DIS_APPLY = XG_PATH + "/index.php?g=AppInterface&m=supply&a=retailApplyList";
	public static final String DISPOSE_DIS = XG_PATH + "/index.php?g=AppInterface&m=supply&a=dealRetailApply";
	public static final String COOPERATION = XG_PATH + "/index.php?g=AppInterface&m=retail&a=applyContract";
	/**
	 * SMS sending and first login sit under the Shop handler amid the distribution entries.
	 */
	public static final String AUTH_PATH = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=sendSms";
	public static final String LOGIN_FIRST = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=login_first";
	public static final String DIS_CONTECT = XG_PATH + "/index.php?g=AppInterface&m=retail&a=submitRetailInfo";
	public static final String SUPLIST = XG_PATH +  "/index.php?g=AppInterface&m=retail&a=supplyList";
	public static final String SHOW_DIS_CONTECT = XG_PATH +  "/index.php?g=AppInterface&m=retail&a=getRetailInfo";
	/**
	 * These three message endpoints use the s=/AppInterface/Message/ path form rather than the g,
	 * m and a parameters.
	 */
	public static final String CHANGEMESSAGE = XG_PATH + "/index.php?s=/AppInterface/Message/change";
	public static final String MYMESSAGE = XG_PATH + "/index.php?s=/AppInterface/Message/index1";
	public static final String DELMESSAGE = XG_PATH + "/index.php?s=/AppInterface/Message/delete";
	/**
	 * Also uses the s= form, but with no slash after s=, unlike the message entries above.
	 */
	public static final String CANCEL_DIS = XG_PATH +  "/index.php?s=AppInterface/Retail/cancelRetail";
	//账户信息
	public static final String MY_DATA = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=getShopDetail";  //查询信息
	
	public static final String PASSWORD_PATH = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=changePasswd";  //修改密码
	public static final String FEEDBACK_PATH = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=feedBack";       //意见反馈
	/**
	 * Account setup and withdrawal-password endpoints go to the Income handler, while the income
	 * pages and records below go to MyIncome.
	 */
	public static final String GR_ACCOUNT_PATH = XG_PATH + "/index.php?g=AppInterface&m=Income&a=setAccount1"; //填写收入帐户-个人
    public static final String QY_ACCOUNT_PATH = XG_PATH + "/index.php?g=AppInterface&m=Income&a=setCompanyAccount1"; //填写收入帐户-企业
    public static final String ISQY_ACCOUNT_PATH = XG_PATH + "/index.php?g=AppInterface&m=Income&a=isSetCompanyAccount"; //查询企业帐户是否填写
    public static final String ISGR_ACCOUNT_PATH = XG_PATH + "/index.php?g=AppInterface&m=Income&a=isSetBankAccount"; //查询个人帐户是否填写
    public static final String IS_TIXIAN_PATH = XG_PATH + "/index.php?g=AppInterface&m=Income&a=validBankPasswd"; //校验提现密码
    public static final String SET_TIXIAN_PATH = XG_PATH + "/index.php?g=AppInterface&m=Income&a=setBankPasswd"; //设置提现密码
    public static final String GET_MYINCOME_PATH = XG_PATH + "/index.php?g=AppInterface&m=MyIncome&a=myIncomePage"; //我的收益页面
    public static final String INCOME_DEPOSIT_PATH = XG_PATH + "/index.php?g=AppInterface&m=MyIncome&a=getBankWithdrawalList"; //提现记录
    public static final String INCOME_RECORD_PATH = XG_PATH + "/index.php?g=AppInterface&m=MyIncome&a=bankInoutList"; //收支记录
    public static final String RECORD_DETAILS_PATH = XG_PATH + "/index.php?g=AppInterface&m=MyIncome&a=bankInoutDetail"; //收支详情
    
    /**
     * Forgot and change flows for the withdrawal password, also under Income.
     */
    public static final String TX_FORGET_PATH = XG_PATH + "/index.php?g=AppInterface&m=Income&a=findBankPasswd"; //提现忘记密碼
    public static final String TX_PASSWORD_PATH = XG_PATH + "/index.php?g=AppInterface&m=Income&a=updateBankPasswd"; //修改提现密码
    
    /**
     * All order actions go to the Order handler; URL_CHANGE_ORDER and URL_CHANGE_ORDER_MUL share a
     * comment but call different actions, update_order and saveorders.
     */
    public static final String URL_NOTICE_ORDER = XG_PATH + "/index.php?g=AppInterface&m=Order&a=Remind";//提醒支付
    public static final String URL_CLOSE_ORDER = XG_PATH + "/index.php?g=AppInterface&m=Order&a=closeOrder";//关闭订单
    public static final String URL_CHANGE_ORDER = XG_PATH + "/index.php?g=AppInterface&m=Order&a=update_order"; //修改订单
    public static final String URL_CHANGE_ORDER_MUL = XG_PATH + "/index.php?g=AppInterface&m=Order&a=saveorders"; //修改订单
    public static final String URL_SEND_ORDER = XG_PATH + "/index.php?g=AppInterface&m=Order&a=sendOrder"; //填写物流，发货
    public static final String URL_AFTER_SALE = XG_PATH + "/index.php?g=AppInterface&m=Order&a=afterSale"; //处理售后
    
    //提现
    public static final String GET_BANK_INFOR_PATH = XG_PATH + "/index.php?g=AppInterface&m=MyIncome&a=getShopBankInfo"; //获取银行信息
    public static final String DEPOSIT_DETAILS_PATH = XG_PATH + "/index.php?g=AppInterface&m=MyIncome&a=getBankWithdrawalDetail"; //获取提现详情
    /**
     * CAN_DEPOSIT_PATH and TIXIAN_PATH differ only in the action, getBankWithdrawal versus
     * bankWithdrawal.
     */
    public static final String CAN_DEPOSIT_PATH = XG_PATH + "/index.php?g=AppInterface&m=MyIncome&a=getBankWithdrawal";
    public static final String TIXIAN_PATH = XG_PATH + "/index.php?g=AppInterface&m=MyIncome&a=bankWithdrawal";
	
    
    
	//用户中心
	public static final String LOGIN_PATH = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=login";  //登录路径
	/**
	 * Account lifecycle endpoints under the Shop handler: register, password recovery, logout and
	 * the check for whether a password is set.
	 */
	public static final String REGISTER_PATH = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=register";  //注册路径
	public static final String FORGET_PATH = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=findPasswd";  //忘记密码
	public static final String EXIT_PATH = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=logout";  //退出登录
	public static final String ISSET_PATH = XG_PATH + "/index.php?g=AppInterface&m=Shop&a=isSetPasswd";
	/**
	 * Named test in lower case, unlike the other constants; it targets action test1 of the supply
	 * handler.
	 */
	public static final String test = XG_PATH + "/index.php?g=AppInterface&m=supply&a=test1";
	
	

}
