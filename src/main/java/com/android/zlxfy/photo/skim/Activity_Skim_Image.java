/*
 * Builds an inline PagerAdapter over the URL list from the starting Intent. It makes a new
 * ImageView when the pager asks for a page and removes it when the pager drops that page, so only
 * pages the pager currently keeps exist. One BitmapUtils, set up with a placeholder for both
 * loading and failure, loads every page.
 */
package com.android.zlxfy.photo.skim;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.zlxfy.BaseActivity;
import com.android.zlxfy.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

//查看大图 - 从 image_index 开始全屏显示 image_urls
public class Activity_Skim_Image extends BaseActivity {

	private ViewPager viewPager;
	private ArrayList<String> urls;
	private BitmapUtils bitmap;

	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_skim_image, null);
	}

	@Override
	protected void findViewById() {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		urls = getIntent().getStringArrayListExtra("image_urls");
		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.img_default_load);
		bitmap.configDefaultLoadFailedImage(R.drawable.img_default_load);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so identity
				// comparison is enough to match a view to its page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(Activity_Skim_Image.this);
				bitmap.display(img, urls.get(position));
				// The view has to be added to the container here; the pager shows only what
				// instantiateItem attaches.
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The start page is set after setAdapter, when pages exist; with no "image_index" extra
		// the viewer opens at the first image.
		viewPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
