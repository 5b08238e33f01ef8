/*
 * Stores chosen fields of a user JSON object in the private "SouFangYuan" preferences file and
 * reads them back. dataToLocal needs a Context instance and writes eight string fields in one
 * commit. Each static getter reads one key and returns an empty string if that key was never
 * saved.
 */
package com.android.zlxfy;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存和读取用户信息的工具类
 * 
 */
public class UserData {
	private Context context;
	public static final int MAX_LOAD_COUNT = 15;

	public static final int CAREMA = 1001;
	public static final int ALUM = 1002;
	public static final int SKIM_DELETE = 1003;

	public UserData(Context context) {
		this.context = context;
	}

	/**
	 * 将用户信息的JSON保存到本地
	 * 
	 * @param data
	 */
	public void dataToLocal(String data) {
		try {
			// Invalid JSON or any missing key makes the parse or getString throw; since commit
			// comes last, nothing at all is written in that case.
			JSONObject jsonInfo = new JSONObject(data);
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("SouFangYuan", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// getString converts values that are not strings, so a numeric ID of 42 is stored as
			// "42".
			editor.putString("ID", jsonInfo.getString("ID"));
			editor.putString("UserName", jsonInfo.getString("UserName"));
			editor.putString("IsPush", jsonInfo.getString("IsPush"));
			editor.putString("CityID", jsonInfo.getString("CityID"));
			editor.putString("CityName", jsonInfo.getString("CityName"));
			editor.putString("CreateDate", jsonInfo.getString("CreateDate"));
			editor.putString("EndDate", jsonInfo.getString("EndDate"));
			editor.putString("IsExpire", jsonInfo.getString("IsExpire"));
			// commit writes to disk synchronously; its boolean result is ignored.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户ID
	 * 
	 * @param context
	 * @return
	 */
	public static String UserId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SouFangYuan",
				Context.MODE_PRIVATE);
		// Returns an empty string until dataToLocal has succeeded at least once.
		return sharedPreferences.getString("ID", "");
	}

	/**
	 * 获取用户名
	 * 
	 * @param context
	 * @return
	 */
	public static String UserName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SouFangYuan",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("UserName", "");
	}

	/**
	 * 获取用户CityId
	 * 
	 * @param context
	 * @return
	 */
	public static String UserCityId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SouFangYuan",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("CityID", "");
	}

	/**
	 * 获取用户CityName
	 * 
	 * @param context
	 * @return
	 */
	public static String UserCityName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SouFangYuan",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("CityName", "");
	}

	/**
	 * 获取用户IsPush
	 * 
	 * @param context
	 * @return
	 */
	public static String UserIsPush(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SouFangYuan",
				Context.MODE_PRIVATE);
		// Returns the stored text as saved, with no conversion to a boolean.
		return sharedPreferences.getString("IsPush", "");
	}

	/**
	 * 获取用户EndDate
	 * 
	 * @param context
	 * @return
	 */
	public static String EndDate(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SouFangYuan",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("EndDate", "");
	}

	/**
	 * 获取用户IsExpire
	 * 
	 * @param context
	 * @return
	 */
	public static String UserGuoQi(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("SouFangYuan",
				Context.MODE_PRIVATE);
		// Reads the IsExpire key and returns it as raw text with no parsing.
		return sharedPreferences.getString("IsExpire", "");
	}
}
