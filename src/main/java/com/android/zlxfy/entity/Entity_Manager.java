/*
 * One bean serves two uses: detail rows fill Title and Name through setters, while visit records
 * carry Context and CreateTime, which have getters only.
 */
package com.android.zlxfy.entity;

/**
 * 房源详情的一行（标题与内容），以及回访记录
 */
public class Entity_Manager {

	private String Title;
	private String Name;
	private String Context;
	private String CreateTime;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getContext() {
		return Context;
	}

	public String getCreateTime() {
		return CreateTime;
	}
}
