/*
 * Shows a web page inside the app. The starting Intent's "title" extra goes to the title bar and
 * its "url" extra is the page to load. The back arrow simply finishes the activity.
 */
package com.android.zlxfy.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.BaseActivity;
import com.android.zlxfy.R;

//房源网页 - 显示 title 与 url
public class Activity_FangYuan_Web extends BaseActivity implements View.OnClickListener {

	private WebView webview;

	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_fangyuan_web, null);
	}

	@Override
	protected void findViewById() {
		leftImg = (ImageView) view.findViewById(R.id.leftImg);
		titleName = (TextView) view.findViewById(R.id.titleName);
		webview = (WebView) view.findViewById(R.id.webview);

		titleName.setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void setListener() {
		leftImg.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// JavaScript is turned on before loadUrl, so scripts on the first loaded page already run.
		webview.getSettings().setJavaScriptEnabled(true);
		// 在本页内打开链接
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v == leftImg) {
			finish();
		}
	}
}
