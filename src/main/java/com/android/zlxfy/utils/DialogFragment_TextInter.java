/*
 * Bottom-anchored dialog fragment that shows a title and an editable text, both prefilled from its
 * arguments, and hands the edited text back through DialogFragmentTextInterClick. The caller
 * supplies arguments with the keys "name" and "value", registers a listener with
 * setOnDialogFragmentClick, and then shows the fragment through one of the two show helpers.
 * onCreateView builds the view, pins the window to the bottom and asks for the soft keyboard.
 * Tapping send passes the text to the listener and then dismisses the dialog.
 */
package com.android.zlxfy.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.R;

// 自定义Dialog
public class DialogFragment_TextInter extends DialogFragment implements
		View.OnClickListener {
	private ImageView back;
	private TextView btnSend;
	private TextView titleName;
	private FragmentManager manager;

	private EditText editContent;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set in onCreate, before the dialog object is built, so that the dialog
		// picks it up.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_textinter, null);
		// getDialog() is already available here because DialogFragment builds the dialog before it
		// asks for the content view.
		WindowManager.LayoutParams wl = getDialog().getWindow().getAttributes();
		wl.gravity = Gravity.BOTTOM;
		getDialog().getWindow().setAttributes(wl);
		initView(view);
		return view;
	}

	private void initView(View view) {
		titleName = (TextView) view.findViewById(R.id.titleName);
		back = (ImageView) view.findViewById(R.id.imgCancel);
		btnSend = (TextView) view.findViewById(R.id.btnSend);
		editContent = (EditText) view.findViewById(R.id.editContent);

		back.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		// Arguments must be set before showing, because getArguments() is used directly with no
		// null check.
		titleName.setText(getArguments().getString("name"));
		editContent.setText(getArguments().getString("value"));
		// Puts the cursor after the prefilled text, so "abc" gives position 3.
		editContent.setSelection(editContent.getText().toString().length());
		editContent.requestLayout();
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * The context must be a FragmentActivity; its framework FragmentManager is used because this
	 * class extends android.app.DialogFragment.
	 */
	public void showLayoutFragActivity(Context context) {
		// 用于FragActivity调用
		show(((FragmentActivity) context).getFragmentManager(), "dialog");
	}

	public void showLayoutActivity(Context context) {
		// 用于Activity调用
		show(((Activity) context).getFragmentManager(), "dialog");
	}

	// 设置了一个接口的监听事件，点击button时回调输入的内容
	public interface DialogFragmentTextInterClick {
		void btnPress(String value);
	}

	// 设置了一个接口的监听事件，如果外部调用此接口，则赋值该接口变量
	private DialogFragmentTextInterClick click;

	/**
	 * Must be called before send is tapped, because onClick calls btnPress on this listener
	 * directly.
	 */
	public void setOnDialogFragmentClick(DialogFragmentTextInterClick click) {
		this.click = click;
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the views stored in initView.
		if (v == btnSend) {
			click.btnPress(editContent.getText().toString()); // 调用监听接口
			this.dismiss();
		} else if (v == back) {
		}
	}
}
