/*
 * A contact with a name and mobile number. With no setters, both values come only from whatever
 * builds it from data.
 */
package com.android.zlxfy.entity;

/**
 * 客服联系人
 */
public class Entity_User {

	private String Name;
	private String Mobile;

	public String getName() {
		return Name;
	}

	public String getMobile() {
		return Mobile;
	}
}
