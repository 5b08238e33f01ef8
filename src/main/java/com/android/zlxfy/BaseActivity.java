/*
 * Gives every screen one onCreate that registers the activity with BaseApplication and prepares a
 * shared LayoutInflater. It then calls the four subclass hooks in a fixed order. A subclass must
 * assign view in setConvertView, because setContentView uses it right after and findViewById
 * implementations search inside it.
 */
package com.android.zlxfy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

//界面基类 - 依次调用 setConvertView、findViewById、setListener、initData
public abstract class BaseActivity extends Activity {

	protected LayoutInflater inflater;
	protected View view;					//界面根布局
	protected Dialog dialog;				//加载框
	protected ImageView leftImg;			//标题栏返回
	protected TextView titleName;			//标题
	protected TextView rightText;			//标题栏右侧文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setConvertView(savedInstanceState);
		setContentView(view);
		findViewById();
		setListener();
		initData();
	}

	//加载布局，赋值给 view
	protected abstract void setConvertView(Bundle savedInstanceState);

	//查找控件
	protected abstract void findViewById();

	//设置监听
	protected abstract void setListener();

	//初始化数据
	protected abstract void initData();
}
