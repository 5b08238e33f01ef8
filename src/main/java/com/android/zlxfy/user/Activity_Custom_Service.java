/*
 * Shows a pull-to-refresh list of Entity_User records fetched from UrlTools.GET_CUSTOM_SERVICE.
 * initData sets up the refresh layout, creates one XutilsHttpUtil bound to the handler and sends
 * the first request, and each later pull sends it again. Replies come back through the handler,
 * which stops the spinner for every message and passes successful response text to listBackInfo,
 * where the JSON becomes a fresh adapter.
 */
package com.android.zlxfy.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.BaseActivity;
import com.android.zlxfy.R;
import com.android.zlxfy.adapter.Adapter_Custom_Service;
import com.android.zlxfy.entity.Entity_User;
import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.Utils;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系客服界面
 * 
 * @ClassName: Activity_Custom_Service
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class Activity_Custom_Service extends BaseActivity implements View.OnClickListener {

	private RequestParams params;
	private ListView listView;
	private ArrayList<Entity_User> list = new ArrayList<Entity_User>();
	private Adapter_Custom_Service adapter;
	private XutilsHttpUtil xhu = null;
	private SwipeRefreshLayout swipeRefreshLayout;

	// 网络请求接口回调处理函数
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs before the switch, so the spinner stops on success, on failure and on any
			// other message code.
			swipeRefreshLayout.setRefreshing(false);

			switch (msg.what) {
			case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
				listBackInfo(msg.obj.toString());
				break;
			case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
				Dialog_Factory.showToast(Activity_Custom_Service.this,
						getResources().getString(R.string.internet_less));
				break;
			}
		}
	};

	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_notice, null);
	}

	@Override
	protected void findViewById() {
		leftImg = (ImageView) view.findViewById(R.id.leftImg);
		titleName = (TextView) view.findViewById(R.id.titleName);

		titleName.setText("联系客服");

		listView = (ListView) findViewById(R.id.listView);

	}

	@Override
	protected void setListener() {
		leftImg.setOnClickListener(this);
	}

	// 初始化下拉刷新
	private void swipeRefreshInit() {
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.common_orange);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		// The spinner's resting offset is fixed at 100 pixels, and it scales in while being
		// pulled.
		swipeRefreshLayout.setProgressViewEndTarget(true, 100);
		// This is queued on the view instead of called now, so the spinner turns on after the
		// current setup finishes and the first request from initData shows as refreshing.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getListHttp();
			}
		});
		listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(
				swipeRefreshLayout));
	}

	@Override
	protected void initData() {

		// swipeRefreshInit needs listView, so this hook relies on findViewById having run first.
		// It must also run before the request, because the handler dereferences swipeRefreshLayout
		// for every reply.
		swipeRefreshInit();
		xhu = new XutilsHttpUtil(this, handler);

		getListHttp();
	}

	// 获取联系客服
	private void getListHttp() {
		// A new, empty parameter set is built for each request, including every pull-to-refresh.
		params = new RequestParams();
		xhu.xutilsHttp(UrlTools.GET_CUSTOM_SERVICE,
				UrlTools.BASE_URL, params);
	}

	// 返回处理联系客服信息
	private void listBackInfo(String string) {
		try {
			JSONObject json = new JSONObject(string);
			// Only the exact state "false" counts as an error and shows the server's msg. Any
			// other state value falls through to parsing "data".
			if (json.getString("state").equals("false")) {
				Dialog_Factory.showToast(this, json.getString("msg"));
			} else {
				Type type = new TypeToken<List<Entity_User>>() {
				}.getType();
				Gson gson = new Gson();
				// The "data" string is decoded as a List<Entity_User>, and the result replaces the
				// field. A new adapter is set on every successful reply, so a pull that returns 3
				// records shows exactly those 3 rather than adding them to the old list.
				list = gson.fromJson(json.getString("data"), type);
				adapter = new Adapter_Custom_Service(this, list);
				listView.setAdapter(adapter);
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key only prints the error, and the list keeps showing
			// its previous contents.
			System.out.println(e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftImg) {
			finish();
		}
	}
}
