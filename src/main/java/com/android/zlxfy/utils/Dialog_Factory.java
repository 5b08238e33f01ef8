/*
 * Static helpers that build and show loading dialogs and toasts, but only while the given activity
 * is not null and not finishing. Each loading helper inflates its own layout, optionally replaces
 * the tip text, and returns a dialog that is already showing, or null when nothing was shown. The
 * Back key can cancel these dialogs but touches outside them cannot. dialogDismiss closes such a
 * dialog from a one-shot Timer task.
 */
package com.android.zlxfy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zlxfy.R;

import java.util.Timer;
import java.util.TimerTask;

public class Dialog_Factory {

	/*
	 * 点击屏幕外不消失的Dialog
	 */
	public static Dialog loadDialogBlack(Context context, String text) {
		// The dialog is created and shown only in the else branch, so a non-null return is always
		// a dialog that is already visible.
		Dialog loadingDialog = null;
		// Any non-Activity context throws ClassCastException. Callers get null here and must check
		// before using the result.
		if (context == null || ((Activity) context).isFinishing()) {
			return null;
		} else {
			View v = LayoutInflater.from(context).inflate(
					R.layout.loading_dialog_black, null);
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.dialog_view);
			TextView tipTextView = (TextView) v
					.findViewById(R.id.tipTextView_dialog);
			// A null text keeps the tip text defined in the layout.
			if (text != null) {
				tipTextView.setText(text);
			}
			loadingDialog = new Dialog(context, R.style.loading_dialog); // 创建自定义样式dialog
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			loadingDialog.show();
			// Back-key cancellation is on, while touches outside the dialog are ignored.
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		return loadingDialog;
	}

	/*
	 * 返回Dialog 透明的 点击屏幕外不消失的Dialog
	 */
	public static Dialog loadDialogTran(Activity context, String text) {
		Dialog loadingDialog = null;
		// This variant takes an Activity directly, so no cast is needed for the isFinishing check.
		if (context == null || context.isFinishing()) {
			return null;
		} else {
			View v = LayoutInflater.from(context).inflate(
					R.layout.loading_dialog_tran, null);
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) v
					.findViewById(R.id.img_dialog);
			TextView tipTextView = (TextView) v
					.findViewById(R.id.tipTextView_dialog);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					context, R.anim.loading_animation);
			// The animation starts before the dialog is shown, so the image is already spinning
			// when it appears.
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);

			if (text != null) {
				tipTextView.setText(text);
			}
			loadingDialog = new Dialog(context, R.style.loading_dialog); // 创建自定义样式dialog
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			loadingDialog.show();
			loadingDialog.setCancelable(true);// 可以用“返回键”取消
			loadingDialog.setCanceledOnTouchOutside(false);// 点击屏幕不消失
		}
		return loadingDialog;
	}

	/*
	 * 关闭加载对话框
	 */
	public static void dialogDismiss(Context context, final Dialog dialog) {
		// A null dialog or one that is already hidden is left alone.
		if (dialog != null && dialog.isShowing()) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The dismiss runs on the Timer's thread after zero delay, and cancel() then
					// ends that thread so each call leaves no timer behind.
					dialog.dismiss();
					timer.cancel();
				}
			}, 0);
		}
	}

	/*
	 * 吐司
	 */
	public static void showToast(Context context, String text) {
		// The context must be an Activity, and no toast is shown once that activity is finishing.
		if (context == null || ((Activity) context).isFinishing()) {
			return;
		} else {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 长时间显示的吐司
	 */
	public static void showToastLong(Context context, String text) {
		if (context == null || ((Activity) context).isFinishing()) {
			return;
		} else {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}
}
