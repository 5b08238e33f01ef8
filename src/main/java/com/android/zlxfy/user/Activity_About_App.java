/*
 * Shows a screen with a fixed title, a "分享" label on the right and a version line, and closes when
 * the left image is tapped. It fills the BaseActivity hooks: setConvertView inflates the layout
 * into the inherited view, findViewById binds views from it, setListener wires clicks, and
 * initData writes the version text.
 */
package com.android.zlxfy.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.BaseActivity;
import com.android.zlxfy.R;
import com.android.zlxfy.utils.Utils;

/**
 * 关于软件
 * 
 * @ClassName: Activity_About_App
 * 
 */
public class Activity_About_App extends BaseActivity implements
		View.OnClickListener {

	private TextView version;

	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		// The layout is inflated with no parent, and every lookup in findViewById reads from this
		// view field, so it must be set before those lookups run.
		view = inflater.inflate(R.layout.activity_about_app, null);
	}

	@Override
	protected void findViewById() {
		leftImg = (ImageView) view.findViewById(R.id.leftImg);
		titleName = (TextView) view.findViewById(R.id.titleName);
		rightText = (TextView) view.findViewById(R.id.rightText);
		version = (TextView) view.findViewById(R.id.version);

		titleName.setText("关于软件");
		rightText.setText("分享");
	}

	@Override
	protected void setListener() {
		leftImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
		// The text is the fixed prefix followed by whatever Utils.Version_Name returns for this
		// activity.
		version.setText("版本号: " + Utils.Version_Name(this));
	}

	@Override
	public void onClick(View v) {
		if (v == leftImg) {
			finish();
		}
		if (v == rightText) {
		}
	}

}
