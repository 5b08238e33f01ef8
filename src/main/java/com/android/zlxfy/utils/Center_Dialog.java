/*
 * Wraps an AlertDialog that shows a message with 确定 and 取消 buttons, which call ok and cancel on a
 * listener. setOnAlertListener must be called before the user taps either button, because both
 * handlers call listener directly. Dismissing with the back key cancels the dialog without calling
 * either method.
 */
package com.android.zlxfy.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 居中的确认对话框
 */
public class Center_Dialog {

	private Context context;
	private String message;
	private AlertListener listener;

	public Center_Dialog(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	/**
	 * Each call builds and shows a new dialog; nothing keeps a reference to it for later
	 * dismissal.
	 */
	public void dialog() {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.ok();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				})
				.show();
	}

	public void setOnAlertListener(AlertListener listener) {
		this.listener = listener;
	}

	// 确定与取消的回调
	public interface AlertListener {
		void ok();

		void cancel();
	}
}
