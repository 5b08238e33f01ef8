/*
 * Static helpers used across the app. They cover string values in private SharedPreferences,
 * string checks, and writing text files into BaseApplication.PATH_CACHE, the folder
 * Activity_Display reads display.txt from. The rest look up version code and name, split strings,
 * delete recursively, and provide a scroll listener that allows a SwipeRefreshLayout only at the
 * top of a list.
 */
package com.android.zlxfy.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.android.zlxfy.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 常用工具方法
 */
public class Utils {

	/**
	 * 从私有文件 file 读取 key 对应的值，没有时返回 ""
	 */
	public static String Get_Data_From(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 将 key 对应的值存入私有文件 file
	 */
	public static void Set_Data_To_Save(Context context, String file, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the calling thread until the preferences file is
		// saved.
		sp.edit().putString(key, value).commit();
	}

	public static boolean isEmpty(String str) {
		// Only null and zero-length strings count as empty; a string of spaces does not.
		return str == null || str.length() == 0;
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches must cover the whole string: "12345678901" passes, while "1234567890" (ten
		// digits) and "22345678901" fail.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	/**
	 * 将文本保存到缓存目录下的 name.txt
	 */
	public static void jsonToTxt(String text, String name) {
		File dir = new File(BaseApplication.PATH_CACHE);
		// If the folder cannot be created, opening the file throws and the error is only printed.
		// An existing file with the same name is overwritten, not appended to.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"));
			out.write(text.getBytes("utf-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务是否在运行
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; className must be the full class name
		// to match.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives 0 here and "" from Version_Name instead of an exception.
			return 0;
		}
	}

	/**
	 * 版本名称
	 */
	public static String Version_Name(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String[] strToArray(String str, String separator) {
		// split treats separator as a regular expression, so "." matches every character: "a.b"
		// split on "." gives an empty array, and "\\." must be passed instead.
		return str.split(separator);
	}

	/**
	 * 删除文件或文件夹及其下所有文件
	 */
	public static void deleteFile(File file) {
		// listFiles is null for a plain file or an unreadable folder, so a file goes straight to
		// delete. Children are removed first because a non-empty folder cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 列表滑到顶部时才允许下拉刷新
	 */
	public static class SwipeListViewOnScrollListener implements AbsListView.OnScrollListener {

		private SwipeRefreshLayout swipeRefreshLayout;

		public SwipeListViewOnScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
			this.swipeRefreshLayout = swipeRefreshLayout;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Refresh is allowed only when the first adapter item is the first child and its top
			// is not above the padding, or when the list has no children. Scrolled 5 px into item
			// 0, the top is below the padding edge, so refresh stays off.
			boolean top = firstVisibleItem == 0
					&& (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= view.getPaddingTop());
			swipeRefreshLayout.setEnabled(top);
		}
	}
}
