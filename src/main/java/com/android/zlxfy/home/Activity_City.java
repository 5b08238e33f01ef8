/*
 * Fetches the city list from the server when opened and returns the chosen city's ID and name to
 * the caller as a result. initData shows a loading dialog and starts the request. XutilsHttpUtil
 * reports back through handler, which closes the dialog and hands the response text to
 * httpBackInfo. That method fills ids and names in step and attaches an adapter over names, so a
 * clicked position indexes both lists.
 */
package com.android.zlxfy.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.BaseActivity;
import com.android.zlxfy.R;
import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择城市 - 点击城市后返回 id 与 name
public class Activity_City extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private XutilsHttpUtil xhu = null;
	/**
	 * ids and names are parallel: index i in each comes from the same element of the response's
	 * data array.
	 */
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_city, null);
	}

	@Override
	protected void findViewById() {
		leftImg = (ImageView) view.findViewById(R.id.leftImg);
		titleName = (TextView) view.findViewById(R.id.titleName);
		listView = (ListView) view.findViewById(R.id.listView);

		titleName.setText("选择城市");
	}

	@Override
	protected void setListener() {
		leftImg.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		dialog = Dialog_Factory.loadDialogBlack(this, getString(R.string.isloading));
		xhu = new XutilsHttpUtil(this, handler);
		xhu.xutilsHttp(UrlTools.FIND_CITY, UrlTools.BASE_URL, new RequestParams());
	}

	private void httpBackInfo(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// When state is "false", the server's msg is shown and no adapter is attached. A
			// missing key or malformed JSON is only printed, which also leaves the list empty.
			if (json.getString("state").equals("false")) {
				Dialog_Factory.showToast(this, json.getString("msg"));
			} else {
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					ids.add(data.getJSONObject(i).getString("ID"));
					names.add(data.getJSONObject(i).getString("Name"));
				}
				// The adapter wraps names itself, so position n on screen is names[n], and
				// onItemClick reads ids at that same n.
				listView.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, names));
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("id", ids.get(position));
		intent.putExtra("name", names.get(position));
		// A result code of 0 equals Activity.RESULT_CANCELED, so the caller tells a pick from a
		// back press by whether a result Intent with extras came back. The back arrow finishes
		// without setting one.
		setResult(0, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == leftImg) {
			finish();
		}
	}

	//子线程回传消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch, so it closes on success and failure
			// alike, and also for any other message code.
			Dialog_Factory.dialogDismiss(Activity_City.this, dialog);
			switch (msg.what) {
			case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
				httpBackInfo(msg.obj.toString());
				break;
			case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
				Dialog_Factory.showToast(Activity_City.this, getResources().getString(R.string.internet_less));
				break;
			}
		}
	};
}
