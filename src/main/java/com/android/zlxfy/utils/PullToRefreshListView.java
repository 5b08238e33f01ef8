/*
 * A ListView that adds an empty, unselectable header view in each constructor. setIsCanRefresh
 * only changes that header's visibility.
 */
package com.android.zlxfy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 带下拉刷新头部的ListView，第0行为头部，数据从第1行开始
 */
public class PullToRefreshListView extends ListView {

	private View headView;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = new View(context);
		// The false flag makes the header unselectable, and the null data means getItemAtPosition
		// returns null for it.
		addHeaderView(headView, null, false);
	}

	/**
	 * 设置是否显示下拉刷新头部
	 */
	public void setIsCanRefresh(boolean isCanRefresh) {
		// GONE removes the header's space but keeps it in the list's rows, so data positions still
		// start after it.
		headView.setVisibility(isCanRefresh ? View.VISIBLE : View.GONE);
	}
}
