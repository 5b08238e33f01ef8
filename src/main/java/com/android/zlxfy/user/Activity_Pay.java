/*
 * Fetches two payment-code image URLs and a tip text from UrlTools.FIND_PAY_CODE, shows them, and
 * opens either image in Activity_Skim_Image when it is tapped. initData creates BitmapUtils and
 * sends the request behind a loading dialog. The handler dismisses that dialog and passes
 * successful response text to httpBackInfo, which fills the views and keeps both URLs in pathZfb
 * and pathWx for the click handler.
 */
package com.android.zlxfy.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zlxfy.BaseActivity;
import com.android.zlxfy.R;
import com.android.zlxfy.photo.skim.Activity_Skim_Image;
import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Pay extends BaseActivity implements View.OnClickListener {
	private RequestParams params;
	private LinearLayout loadLayout;
	private ImageView imgCodeZFB, imgCodeWX;
	private XutilsHttpUtil xhu = null;
	private BitmapUtils bitmap;
	private TextView tishiText;
	private String pathZfb, pathWx;
	// 网络请求接口回调处理函数
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, so it closes whether the request
			// succeeded or failed.
			Dialog_Factory.dialogDismiss(Activity_Pay.this, dialog);
			switch (msg.what) {
			case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
				httpBackInfo(msg.obj.toString());
				break;
			case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
				Dialog_Factory.showToast(Activity_Pay.this,
						getResources().getString(R.string.internet_less));
				break;
			}
		}
	};

	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_pay, null);
	}

	@Override
	protected void findViewById() {
		leftImg = (ImageView) view.findViewById(R.id.leftImg);
		titleName = (TextView) view.findViewById(R.id.titleName);

		titleName.setText("用户充值");

		loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
		tishiText = (TextView) view.findViewById(R.id.text);
		imgCodeZFB = (ImageView) view.findViewById(R.id.imgCodeZFB);
		imgCodeWX = (ImageView) view.findViewById(R.id.imgCodeWX);

	}

	@Override
	protected void setListener() {
		leftImg.setOnClickListener(this);

		imgCodeZFB.setOnClickListener(this);
		imgCodeWX.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// This must exist before the request is sent, because httpBackInfo calls display on it.
		bitmap = new BitmapUtils(this);
		getImgPayHttp();
	}

	// 支付宝微信支付码
	private void getImgPayHttp() {
		// The dialog is stored in the inherited dialog field, which is the same field the handler
		// dismisses.
		dialog = Dialog_Factory.loadDialogBlack(Activity_Pay.this,
				getString(R.string.isloading));
		xhu = new XutilsHttpUtil(this, handler);
		params = new RequestParams();
		xhu.xutilsHttp(UrlTools.FIND_PAY_CODE,
				UrlTools.BASE_URL, params);
	}

	// 返回支付宝微信支付码信息
	private void httpBackInfo(String string) {
		try {
			// The layout is made visible before parsing, so it shows even when a key below is
			// missing and parsing stops early.
			loadLayout.setVisibility(View.VISIBLE);
			JSONObject json = new JSONObject(string);
			// The URLs are kept for onClick, and the same keys are read again for display. If
			// "wxpay" is missing, pathZfb is already set, but pathWx, the tip and both images are
			// not.
			pathZfb = json.getString("alipay");
			pathWx = json.getString("wxpay");
			tishiText.setText(json.getString("tip"));
			bitmap.display(imgCodeZFB, json.getString("alipay"));
			bitmap.display(imgCodeWX, json.getString("wxpay"));
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftImg) {
			finish();
		} else if (v == imgCodeZFB) {
			// The single URL is wrapped in a list opened at index 0. If the image is tapped before
			// the reply arrives, the path is still null and the list holds one null entry.
			ArrayList<String> listImg = new ArrayList<String>();
			listImg.add(pathZfb);
			Intent intent = new Intent(Activity_Pay.this,
					Activity_Skim_Image.class);
			intent.putExtra("image_index", 0);
			intent.putExtra("image_urls", listImg);
			startActivity(intent);
		} else if (v == imgCodeWX) {
			// This branch works the same way as the one above, but uses the URL saved from the
			// "wxpay" key.
			ArrayList<String> listImg = new ArrayList<String>();
			listImg.add(pathWx);
			Intent intent = new Intent(Activity_Pay.this,
					Activity_Skim_Image.class);
			intent.putExtra("image_index", 0);
			intent.putExtra("image_urls", listImg);
			startActivity(intent);
		}
	}
}
