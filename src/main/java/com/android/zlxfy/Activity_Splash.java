/*
 * A splash screen shows an image, requests display data and saves the reply to a file. After a 1.5
 * second delay it goes to login if no password is saved, and otherwise logs in again with the
 * saved credentials. Both requests share one XutilsHttpUtil and one handler, which tells the
 * results apart by message code. A successful login opens the display screen, while any failure
 * ends on the login screen.
 */
package com.android.zlxfy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.Utils;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

//闪屏界面  - 用以加载一些资源或检测一些数据
public class Activity_Splash extends BaseActivity{
	
	private UserData userData;
	private ImageView img;
	private String username;
	private String userpwd;
	private RequestParams params;
	private XutilsHttpUtil xhu = null;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		   view = inflater.inflate(R.layout.activity_splash, null);
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			   getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			   getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
           }	
	}

	@Override
	protected void findViewById() {
		img = (ImageView)view.findViewById(R.id.img);
		img.setBackgroundResource(R.drawable.img_splash);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		userData = new UserData(this);
		username = Utils.Get_Data_From(this, BaseApplication.APP_NAME, "UserName");
		userpwd = Utils.Get_Data_From(this, BaseApplication.APP_NAME, "password");
		// This must run first because it creates xhu, which loginHttp reuses.
		getDisplayHttp();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// This skips navigation if the screen is already finishing, for example after a
				// failed request has already opened login.
				if(isFinishing()){
					return;
				}
				// An empty password, whether never stored or cleared after a failed login request,
				// sends the user straight to login.
				if(Utils.isEmpty(userpwd)){
					Intent intent = new Intent();
			   		intent.setClass(Activity_Splash.this, Activity_Login.class);
			   		startActivity(intent);
			   		finish();
				}
				else{
					loginHttp();
				}
				
			}
		}, 1500);
	}

	
    private void getDisplayHttp(){
		xhu = new XutilsHttpUtil(this, handler);
		params = new RequestParams();
		xhu.xutilsHttp(UrlTools.GET_DISPLAY, UrlTools.BASE_URL, params);
    }
	
	private void loginHttp(){
		params = new RequestParams();
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("userpwd", userpwd);
		// The handler treats POST_SUCCESS2 as the login result, which keeps it apart from the
		// display response.
		xhu.xutilsHttp_2(UrlTools.USER_LOGIN,UrlTools.BASE_URL, params);
	}
	
	//处理请求返回信息
	private void httpBackInfo(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if(json.getString("state").equals("false")){
				Dialog_Factory.showToast(this, json.getString("msg"));
				Intent intent = new Intent(this,Activity_Login.class);
				// The "from" extra is added only on this path.
				intent.putExtra("from","splash");
				startActivity(intent);
				finish();
			}
			else{
				userData.dataToLocal(json.getString("data"));
				Intent intent = new Intent(this,Activity_Display.class);
				startActivity(intent);
				finish();
			}
			
		} catch (JSONException e) {
			System.out.println(e.toString());
			// Unlike the login screen, a malformed response here still moves on to login.
			startActivity(new Intent(this,Activity_Login.class));
			finish();
		}
	}
	
	//子线程回传消息处理
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
            // The display response is saved under the name "display".
            Utils.jsonToTxt(msg.obj.toString(),"display");
			break;
		case XutilsHttpUtil.POST_SUCCESS2:
			httpBackInfo(msg.obj.toString());
			break;
		case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
			// A failed request of either kind leads to login. If it arrives before the delay ends,
			// the isFinishing check stops a second navigation.
			Intent intent = new Intent(Activity_Splash.this,Activity_Login.class);
			startActivity(intent);
			finish();
	        break;	
		}
	}
   };
}
