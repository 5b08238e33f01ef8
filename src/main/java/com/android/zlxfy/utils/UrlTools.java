package com.android.zlxfy.utils;

/**
 * 所有的url
 */
public class UrlTools {
	/**
	 * URL
	 */
	public static String BASE_URL = "https://house.example/tools/API.ashx?";
	//更新
	public final static String UPDATE = "account=House_CLIENT&act=UpdateClient&";
	//查询城市
	public final static String FIND_CITY = "account=House_CLIENT&act=FindCity&";
	//用户登录
	public final static String USER_LOGIN = "account=House_CLIENT&act=Login&";
	//修改用户推送
	public final static String CHANGE_USER_TUISONG = "account=House_CLIENT&act=UpdateIsPush&";
	//修改用户所在城市
	public final static String CHANGE_USER_CITY = "account=House_CLIENT&act=UpdateCity&";
	//按城市查询房源统计
	public final static String FIND_HOUSE_LIST_BYCITY = "account=House_CLIENT&act=FindHouseStastics&";
	//查询广告
	public final static String GET_DISPLAY = "account=House_CLIENT&act=FindAd&";
	//保存二手房
	public final static String SAVE_FANGYUAN_ERSHOU = "account=House_CLIENT&act=SaveErShouFang&";
	//查询二手房列表
	public final static String GET_MANAGER_ERSHOU = "account=House_CLIENT&act=FindErShouFang&";
	//删除二手房
	public final static String DELETE_MANAGER_ERSHOU = "account=House_CLIENT&act=RemoveErShouFangByIDs&";
	//查询二手房详细信息
	public final static String GET_MANAGER_ERSHOU_INFO = "account=House_CLIENT&act=FindErShouFangByID&";
	//保存出租房
	public final static String SAVE_FANGYUAN_CHUZU = "account=House_CLIENT&act=SaveChuZuFang&";
	//查询回访记录
	public final static String GET_MANAGER_HUIFANG = "account=House_CLIENT&act=FindSaleRecord&";
	//保存回访记录
	public final static String SAVE_MANAGER_HUIFANG = "account=House_CLIENT&act=SaveSaleRecord&";
	//查询出租房列表
	public final static String GET_MANAGER_CHUZU = "account=House_CLIENT&act=FindChuZuFang&";
	// 删除出租房
	public final static String DELETE_MANAGER_CHUZU = "account=House_CLIENT&act=RemoveChuZuFangByIDs&";
	//查询出租房详细信息
	public final static String GET_MANAGER_CHUZU_INFO = "account=House_CLIENT&act=FindChuZuFangByID&";
	//未读消息列表
	public final static String GET_NOREAD_LIST = "account=House_CLIENT&act=FindUserLink&";
	//删除消息
	public final static String DELETE_NO_READ = "account=House_CLIENT&act=RemoveUserLinkByIDs&";
	//关联房源
	public final static String LINK_TO_FANGYUAN = "account=House_CLIENT&act=LinkToHouse&";
	//查询客服
	public final static String GET_CUSTOM_SERVICE = "account=House_CLIENT&act=FindKeFu&";
	//查询支付信息
	public final static String FIND_PAY_CODE = "account=House_CLIENT&act=FindPay&";
	// MD5加密码的 密码--后面要跟上这个密码
	public static final String MD5_KEY = "&key=YOUR_MD5_KEY";
}
