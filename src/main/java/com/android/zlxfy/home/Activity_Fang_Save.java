package com.android.zlxfy.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.BaseApplication;
import com.android.zlxfy.FragmentAdapter;
import com.android.zlxfy.R;
import com.android.zlxfy.UserData;
import com.android.zlxfy.entity.Entity_Fang;
import com.android.zlxfy.manager.Fragment_FangDetail_ChuZu;
import com.android.zlxfy.manager.Fragment_FangDetail_ErShou;
import com.android.zlxfy.manager.Fragment_FangDetail_Photo;
import com.android.zlxfy.manager.Fragment_FangDetail_QiuGou;
import com.android.zlxfy.manager.Fragment_FangDetail_QiuZu;
import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 收藏webview
public class Activity_Fang_Save extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Shows a saved link in a WebView. The first navigation away from that page is sent to the
	 * server, and the house record it returns fills a detail page and a photo page in the
	 * ViewPager.
	 */
	private WebView webview;
	private ViewPager viewPager;
	private ImageView leftImg;
	private TextView titleName;
	private TextView rightText;
	private TextView text1;
	private TextView text2;
	
	private String url;
	private String flag;
	private String src;
	/**
	 * Guards the single LinkToHouse request. Once it is false, later navigations only load in the
	 * WebView, so fragmentList is filled at most once.
	 */
	private Boolean isFirst=true;// webview是否首次
	private String sid;
	private Dialog dialog;
	private Entity_Fang entity;
	
	private RequestParams params;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	
	private XutilsHttpUtil xhu = null;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every reply, whatever its code. Codes other than 200 and
			// 404 do nothing else.
			Dialog_Factory.dialogDismiss(Activity_Fang_Save.this, dialog);
			switch (msg.what) {
			case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
				httpBackInfo(msg.obj.toString());
				break;
			case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
				Dialog_Factory.showToast(Activity_Fang_Save.this,getResources().getString(R.string.internet_less));
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fangyuan_save);
		BaseApplication.getInstance().addActivity(this);
		findById();
		click();
		otherInit();
	}
	
	private void findById() {
		webview = (WebView) findViewById(R.id.webview);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		leftImg = (ImageView) findViewById(R.id.leftImg);
		titleName = (TextView) findViewById(R.id.titleName);
		rightText = (TextView) findViewById(R.id.rightText);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		
		rightText.setText("网页");
		rightText.setVisibility(View.VISIBLE);
	}

	private void click() {
		leftImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
	}

	private void otherInit() {
		dialog=Dialog_Factory.loadDialogBlack(this, getString(R.string.isloading));
		sid = getIntent().getExtras().getString("id");
		url = getIntent().getExtras().getString("url");
		flag = getIntent().getExtras().getString("flag");
		
		// flag chooses both this title and the detail fragment in httpBackInfo: 1 rent, 2
		// second-hand, 3 wanted to rent, 4 wanted to buy. Any other value leaves the title
		// unchanged.
		if(flag.equals("1")){
			titleName.setText("出租");
		}else if(flag.equals("2")){
			titleName.setText("二手房");
		}else if(flag.equals("3")){
			titleName.setText("求租");
		}else if(flag.equals("4")){
			titleName.setText("求购");
		}
		initWebview(url);
	}
	
	// 提交链接，获取对应房源信息
	private void getUrlHttp(String url) {
		// The url parameter is the address the page navigated to, not the url field the activity
		// was opened with. It is sent together with sid, the user id and flag.
		xhu = new XutilsHttpUtil(Activity_Fang_Save.this, handler);
		params = new RequestParams();
		params.addQueryStringParameter("ID", sid);
		params.addQueryStringParameter("userid", UserData.UserId(Activity_Fang_Save.this));
		params.addQueryStringParameter("flag", flag);
		params.addQueryStringParameter("link", url);
		xhu.xutilsHttp(UrlTools.LINK_TO_FANGYUAN, UrlTools.BASE_URL,params);
	}
	
	private void httpBackInfo(String json_string){
		try {
			JSONObject jsonObj = new JSONObject(json_string);
			if (jsonObj.getString("state").equals("false")) {
				Dialog_Factory.showToast(Activity_Fang_Save.this,jsonObj.getString("msg"));
			} else {
				// On success, page 0 holds the flag-specific detail fragment and page 1 holds the
				// photos. With a flag outside 1-4, only the photo page is added, and it lands at
				// index 0.
				Type type = new TypeToken<Entity_Fang>() {}.getType();
				Gson gson = new Gson();
				entity = gson.fromJson(jsonObj.getString("data"), type);
				Bundle data = new Bundle();
				data.putString("src", "web");
				data.putSerializable("data", entity);
				
				// 出租Fragment
				if(flag.equals("1")){
					Fragment_FangDetail_ChuZu fd = new Fragment_FangDetail_ChuZu();
					fd.setArguments(data);
					fragmentList.add(fd);
				}
				// 二手房Fragment
				else if(flag.equals("2")){
					Fragment_FangDetail_ErShou fd = new Fragment_FangDetail_ErShou();
					fd.setArguments(data);
					fragmentList.add(fd);
				}
				// 求租Fragment
				else if(flag.equals("3")){
					Fragment_FangDetail_QiuZu fd = new Fragment_FangDetail_QiuZu();
					fd.setArguments(data);
					fragmentList.add(fd);
				}
				// 求购Fragment
				else if(flag.equals("4")){
					Fragment_FangDetail_QiuGou fd = new Fragment_FangDetail_QiuGou();
					fd.setArguments(data);
					fragmentList.add(fd);
				}
				
				Bundle data2 = new Bundle();
				data2.putString("imgs", entity.getImgs());
				Fragment_FangDetail_Photo fd = new Fragment_FangDetail_Photo();
				fd.setArguments(data2);
				fragmentList.add(fd);
				
				// The adapter and listener are attached only after fragmentList is filled. A
				// second successful reply would append two more pages and add a second listener,
				// which isFirst prevents.
				viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList));
				viewPager.setCurrentItem(0);
				viewPager.addOnPageChangeListener(new MyOnPageChangeListener()); // 监听viewpager手指滑动
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page indexes follow the order set in httpBackInfo: 0 is the details tab under text1
			// and 1 is the photos tab under text2.
			if (position == 0) {
				changeBackground(text1, text2);
			} else if (position == 1) {
				changeBackground(text2, text1);
			}
		}
	}

	/**
	 * t1 gets the selected style and t2 the unselected one.
	 */
	public void changeBackground(TextView t1, TextView t2) {
		t1.setBackgroundResource(R.drawable.viewpaper_title_bg_has_select);
		t1.setTextColor(ContextCompat.getColor(this, R.color.common_blue));
		t2.setBackgroundResource(R.drawable.viewpaper_title_bj_no_select);
		t2.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is handled on ACTION_DOWN and consumed, so super never sees it. Other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Result 1 is returned only after the house record has loaded. Otherwise the caller
			// gets RESULT_CANCELED (0) with a null Intent.
			if(entity!=null){
				Intent intent = new Intent();
				setResult(1, intent);
			}
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		if(v==leftImg){
			if(entity!=null){
				Intent intent = new Intent();
				setResult(1, intent);
			}
			finish();
		}else if(v==rightText){
			Intent intent=new Intent(Activity_Fang_Save.this,Activity_FangYuan_Web.class);
			intent.putExtra("title", titleName.getText().toString());
			// This is the link from the starting Intent, not the page the WebView has since moved
			// to.
			intent.putExtra("url", url);
			startActivity(intent);
		}else if(v==text1){
			changeBackground(text1, text2);
			viewPager.setCurrentItem(0);
		}else if(v==text2){
			changeBackground(text2, text1);
			viewPager.setCurrentItem(1);
		}
	}
	
	/******************** WebView 加载web资源 ********************/
	private void initWebview(String url) {
		// 获取webview管理器
		WebSettings webSettings = webview.getSettings();
		// 启用javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置允许访问文件数据
		webSettings.setAllowFileAccess(true);
		// 设置是否支持 viewport meta标签
		webSettings.setUseWideViewPort(true);
		// 设置是否自适应内容窗口
		webSettings.setLoadWithOverviewMode(true);
		// 设置是否启用缩放图标
		webSettings.setBuiltInZoomControls(true);
		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 启用DOM Storage
		webSettings.setDomStorageEnabled(true);
		// 加载网址
		webview.loadUrl(url);

		// 拦截页面跳转，首次跳转时提交该链接
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation stays inside this WebView, and returning true keeps the system
				// from handing it to a browser. Only the first navigated URL is posted to the
				// server.
				view.loadUrl(url);
				if(isFirst){
					isFirst=false;
					getUrlHttp(url);
				}
				return true;
			}
		});
		
	}
	
}
