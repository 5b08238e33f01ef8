/*
 * Shows two Fragment_Manager_Fragment pages in a ViewPager, each built with its own "src"
 * argument. Two title tabs switch pages when clicked and change style when the pager moves. It
 * extends FragmentActivity directly rather than BaseActivity, so it registers with BaseApplication
 * in its own onCreate. It reuses a layout that has a third tab, which is hidden here.
 */
package com.android.zlxfy.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.BaseApplication;
import com.android.zlxfy.FragmentAdapter;
import com.android.zlxfy.R;

import java.util.ArrayList;

/**
 * 房源管理：出租房与二手房两个列表
 */
public class Activity_Manager extends FragmentActivity implements View.OnClickListener {

	private ImageView leftImg;
	private TextView text1, text2, text3, titleName;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findById, because every lookup there searches this content
		// view.
		setContentView(R.layout.activity_fangyuan_info);
		BaseApplication.getInstance().addActivity(this);
		findById();
		click();
		otherInit();
	}

	private void findById() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		leftImg = (ImageView) findViewById(R.id.leftImg);
		titleName = (TextView) findViewById(R.id.titleName);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		titleName.setText("房源管理");
		text1.setText("出租");
		text2.setText("二手");
		text3.setVisibility(View.GONE);
	}

	private void click() {
		leftImg.setOnClickListener(this);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
	}

	// 第0页出租房，第1页二手房
	private void otherInit() {
		// The pager knows pages only by list order, so the order of this array is what ties each
		// src to index 0 or 1. It must match the setCurrentItem indexes in onClick and the
		// position test in onPageSelected.
		String[] srcs = {"chuzu", "ershou"};
		for (String src : srcs) {
			Bundle data = new Bundle();
			data.putString("src", src);
			Fragment_Manager_Fragment fragment = new Fragment_Manager_Fragment();
			fragment.setArguments(data);
			fragmentList.add(fragment);
		}
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList));
		// setCurrentItem(0) runs before the listener is added, so no callback fires here. The
		// first tab's starting style therefore comes from the layout itself.
		viewPager.setCurrentItem(0);
		// Clicking a tab calls setCurrentItem, which also lands in onPageSelected. Tab styling
		// happens only in this listener, for swipes and clicks alike.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 selects the second tab, which covers both cases while
				// there are exactly two pages.
				if (position == 0) {
					changeBackground(text1, text2);
				} else {
					changeBackground(text2, text1);
				}
			}
		});
	}

	/**
	 * t1 gets the selected style and t2 the unselected one.
	 */
	public void changeBackground(TextView t1, TextView t2) {
		t1.setBackgroundResource(R.drawable.viewpaper_title_bg_has_select);
		t1.setTextColor(ContextCompat.getColor(this, R.color.common_blue));
		t2.setBackgroundResource(R.drawable.viewpaper_title_bj_no_select);
		t2.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
	}

	@Override
	public void onClick(View v) {
		if (v == leftImg) {
			finish();
		} else if (v == text1) {
			viewPager.setCurrentItem(0);
		} else if (v == text2) {
			viewPager.setCurrentItem(1);
		}
	}
}
