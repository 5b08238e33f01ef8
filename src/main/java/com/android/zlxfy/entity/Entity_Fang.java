/*
 * Holds one property record, with every server value stored as a String. Most fields have only a
 * getter, so their values arrive only from whatever fills the object from data. The only values
 * the app changes afterward are HasRead and the local check flag. The class is Serializable so a
 * record can be passed whole inside an Intent or Bundle. HasRead is a String, not a boolean, so
 * callers compare text values rather than true and false.
 */
package com.android.zlxfy.entity;

import java.io.Serializable;

/**
 * 房源：链接列表、自有房源列表与房源详情共用，字段名与接口返回一致
 */
public class Entity_Fang implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the class identity stable for Java serialization, so adding
	 * or removing fields does not make previously serialized copies fail to load with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String ID;
	private String Title;
	private String FlagName;
	private String HasRead;
	private String CreateTime;
	private String Link;
	private String Flag;
	private String Type;
	private String Img;
	private String Name;
	private String Count;
	private String Imgs;
	private String RealName;
	private String Mobile;
	private String HuXing;
	private String ZuJin;
	private String ShouJia;
	private String DanJia;
	private String Address;
	private String XiaoQu;
	private String MianJi;
	private String ZuLinFangShi;
	private String LouCeng;
	private String YaFu;
	private String ChaoXiang;
	private String ZhuangXiu;
	private String LeiXing;
	private String PeiZhi;
	private String NianDai;
	private String YueGong;
	private String ShouFu;
	private String Context;
	/**
	 * Because check is transient, Java serialization skips it: a record sent through an Intent
	 * arrives with check false, whatever it was on the sending side.
	 */
	private transient boolean check; // 本地选中标记

	public String getID() {
		return ID;
	}

	public String getTitle() {
		return Title;
	}

	public String getFlagName() {
		return FlagName;
	}

	public String getHasRead() {
		return HasRead;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getLink() {
		return Link;
	}

	public String getFlag() {
		return Flag;
	}

	public String getType() {
		return Type;
	}

	public String getImg() {
		return Img;
	}

	public String getName() {
		return Name;
	}

	public String getCount() {
		return Count;
	}

	public String getImgs() {
		return Imgs;
	}

	public String getRealName() {
		return RealName;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getHuXing() {
		return HuXing;
	}

	public String getZuJin() {
		return ZuJin;
	}

	public String getShouJia() {
		return ShouJia;
	}

	public String getDanJia() {
		return DanJia;
	}

	public String getAddress() {
		return Address;
	}

	public String getXiaoQu() {
		return XiaoQu;
	}

	public String getMianJi() {
		return MianJi;
	}

	public String getZuLinFangShi() {
		return ZuLinFangShi;
	}

	public String getLouCeng() {
		return LouCeng;
	}

	public String getYaFu() {
		return YaFu;
	}

	public String getChaoXiang() {
		return ChaoXiang;
	}

	public String getZhuangXiu() {
		return ZhuangXiu;
	}

	public String getLeiXing() {
		return LeiXing;
	}

	public String getPeiZhi() {
		return PeiZhi;
	}

	public String getNianDai() {
		return NianDai;
	}

	public String getYueGong() {
		return YueGong;
	}

	public String getShouFu() {
		return ShouFu;
	}

	public String getContext() {
		return Context;
	}

	/**
	 * Only HasRead among the server fields has a setter, so the read state is the one server value
	 * the app can change in place.
	 */
	public void setHasRead(String HasRead) {
		this.HasRead = HasRead;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
