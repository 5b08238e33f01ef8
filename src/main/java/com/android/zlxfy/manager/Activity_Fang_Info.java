/*
 * Loads one record by the id passed in the intent and shows it on three ViewPager pages switched
 * by three tab labels. otherInit reads src, type and id, and getInfoHttp picks one of two
 * endpoints by src; the reply reaches httpBackInfo through handler. httpBackInfo parses an
 * Entity_Fang and builds the pages in order: a detail fragment chosen by src, a photo fragment,
 * and a fragment given type and id. Tab taps and page swipes both call changeBackground to
 * highlight the current tab.
 */
package com.android.zlxfy.manager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.BaseApplication;
import com.android.zlxfy.FragmentAdapter;
import com.android.zlxfy.R;
import com.android.zlxfy.UserData;
import com.android.zlxfy.entity.Entity_Fang;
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

/**
 * 房源详情
 */
public class Activity_Fang_Info extends FragmentActivity implements
		View.OnClickListener {

	private ImageView leftImg;
	private TextView text1, text2, text3, titleName;
	private ViewPager viewPager;
	private Dialog dialog;
	private RequestParams params;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private XutilsHttpUtil xhu  = null;
	/**
	 * src is expected to be "chuzu" or "ershou" and selects both the endpoint and the detail
	 * fragment.
	 */
	private String sid, src, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fangyuan_info);
		// Registers this activity in BaseApplication's activity list.
		BaseApplication.getInstance().addActivity(this);
		findById();
		click();
		otherInit();
	}

	private void findById() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		leftImg = (ImageView) findViewById(R.id.leftImg);
		titleName = (TextView) findViewById(R.id.titleName);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		titleName.setText("房源管理");
	}

	private void click() {
		leftImg.setOnClickListener(this);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
	}
	
	private void otherInit() {
		src = getIntent().getStringExtra("src");
		type = getIntent().getStringExtra("type");
		sid = getIntent().getStringExtra("id");
		// The only request; it is sent once, when the activity is created.
		getInfoHttp(sid);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the loading dialog opened in getInfoHttp whatever the reply.
			Dialog_Factory.dialogDismiss(Activity_Fang_Info.this, dialog);
			switch (msg.what) {
			case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
				Dialog_Factory.showToast(Activity_Fang_Info.this, getResources()
						.getString(R.string.internet_less));
				break;
			case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
				httpBackInfo(msg.obj.toString());
				break;
			}
		}
	};

	private void getInfoHttp(String id) {
		// Shown before the request and dismissed by handler when a reply arrives.
		dialog = Dialog_Factory.loadDialogBlack(this, getString(R.string.isloading));
		xhu = new XutilsHttpUtil(this, handler);
		params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("userid", UserData.UserId(this));
		if(src.equals("chuzu")) {
			xhu.xutilsHttp(UrlTools.GET_MANAGER_CHUZU_INFO, UrlTools.BASE_URL, params);
		} else if(src.equals("ershou")) {
			xhu.xutilsHttp(UrlTools.GET_MANAGER_ERSHOU_INFO, UrlTools.BASE_URL, params);
		}
	}

	private void httpBackInfo(String string) {
		try {
			JSONObject json = new JSONObject(string);
			// A server-side failure only shows the message, and the pager gets no adapter.
			if (json.getString("state").equals("false")) {
				Dialog_Factory.showToast(this, json.getString("msg"));
			} else {
				Type typeGson = new TypeToken<Entity_Fang>() {}.getType();
				Entity_Fang entity = new Gson().fromJson(json.getString("data"), typeGson);
				
				Bundle data1 = new Bundle();
				// The detail fragment receives src "manager" and the whole parsed entity, passed
				// as Serializable.
				data1.putString("src", "manager");
				data1.putSerializable("data", entity);
				// Page 0 is the detail fragment whose kind matches src.
				if(src.equals("chuzu")) {
					Fragment_FangDetail_ChuZu fangDetail_ChuZu = new Fragment_FangDetail_ChuZu();
					fangDetail_ChuZu.setArguments(data1);
					fragmentList.add(fangDetail_ChuZu);
				} else if(src.equals("ershou")) {
					Fragment_FangDetail_ErShou fangDetail_ErShou = new Fragment_FangDetail_ErShou();
					fangDetail_ErShou.setArguments(data1);
					fragmentList.add(fangDetail_ErShou);
				}
				
				Bundle data2 = new Bundle();
				// Page 1 gets only the entity's image string.
				data2.putString("imgs", entity.getImgs());
				Fragment_FangDetail_Photo fragment_Fang_Photo = new Fragment_FangDetail_Photo();
				fragment_Fang_Photo.setArguments(data2);
				fragmentList.add(fragment_Fang_Photo);
				
				Bundle data3 = new Bundle();
				// Page 2 gets the type and id from the intent, not data from the reply.
				data3.putString("type", type);
				data3.putString("id", sid);
				Fragment_FangDetail_HuiFang fragment_Fang_HuiFang = new Fragment_FangDetail_HuiFang();
				fragment_Fang_HuiFang.setArguments(data3);
				fragmentList.add(fragment_Fang_HuiFang);

				viewPager.setAdapter(new FragmentAdapter(
						getSupportFragmentManager(), fragmentList));
				viewPager.setCurrentItem(0);
				// With three pages, a limit of 2 keeps all of them alive whichever page is shown.
				viewPager.setOffscreenPageLimit(2);
				// Keeps the tab highlight in step when the user swipes.
				viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page index maps to tab: 0 to text1, 1 to text2, 2 to text3.
			if (position == 0) {
				changeBackground(text1, text2, text3);
			} else if (position == 1) {
				changeBackground(text2, text1, text3);
			} else if (position == 2) {
				changeBackground(text3, text2, text1);
			}
		}
	}

	public void changeBackground(TextView textView1, TextView textView2,TextView textView3) {
		// The first argument is highlighted and the other two reset, so their order does not
		// matter.
		textView1.setBackgroundResource(R.drawable.viewpaper_title_bg_has_select);
		textView1.setTextColor(ContextCompat.getColor(this, R.color.common_blue));
		textView2.setBackgroundResource(R.drawable.viewpaper_title_bj_no_select);
		textView2.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
		textView3.setBackgroundResource(R.drawable.viewpaper_title_bj_no_select);
		textView3.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
	}

	@Override
	public void onClick(View v) {
		if (v == leftImg) {
			finish();
		} else if (v == text1) {
			// Each tab updates the highlight and then moves the pager; a page change also fires
			// onPageSelected, which sets the same highlight again.
			changeBackground(text1, text2, text3);
			viewPager.setCurrentItem(0);
		} else if (v == text2) {
			changeBackground(text2, text1, text3);
			viewPager.setCurrentItem(1);
		} else if (v == text3) {
			changeBackground(text3, text2, text1);
			viewPager.setCurrentItem(2);
		}
	}
}
