/*
 * Shows an advertisement picture saved in the cache for two seconds, then opens Activity_Main and
 * closes itself. If no picture is saved, it moves on right away. BaseActivity's onCreate runs the
 * hooks in order: inflate the layout, find img, then initData. initData asks getAdImg for a URL
 * and either displays it with a delayed switch or calls toMain at once.
 */
package com.android.zlxfy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.android.zlxfy.utils.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.Scanner;

import org.json.JSONObject;

//广告界面 - 显示闪屏保存的广告，之后进入主界面
public class Activity_Display extends BaseActivity {

	private ImageView img;

	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_display, null);
	}

	@Override
	protected void findViewById() {
		img = (ImageView) view.findViewById(R.id.img);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		String adImg = getAdImg();
		if (Utils.isEmpty(adImg)) {
			toMain();
		} else {
			new BitmapUtils(this).display(img, adImg);
			// The Runnable is posted on a main-thread Handler, so toMain runs 2000 ms later
			// whether or not the picture has finished loading.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					toMain();
				}
			}, 2000);
		}
	}

	//闪屏保存的广告图片地址，没有时返回 ""
	private String getAdImg() {
		try {
			Scanner scanner = new Scanner(new File(BaseApplication.PATH_CACHE + "display.txt"), "utf-8");
			// The "\\A" delimiter makes next() return the whole file as one token. A missing file,
			// an empty file, bad JSON or a missing "data"/"Img" key all fall into the catch and
			// give "".
			JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
			scanner.close();
			return json.getString("state").equals("false") ? "" : json.getJSONObject("data").getString("Img");
		} catch (Exception e) {
			return "";
		}
	}

	private void toMain() {
		startActivity(new Intent(this, Activity_Main.class));
		finish();
	}
}
