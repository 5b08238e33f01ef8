/*
 * Reports whether the device has a network that is active and connected; having no active network
 * counts as not connected.
 */
package com.android.zlxfy.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送相关工具
 */
public class JpushUtil {

	/**
	 * 网络是否已连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check has to
		// come before isConnected.
		return info != null && info.isConnected();
	}
}
