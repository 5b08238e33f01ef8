/*
 * A main screen holds three fragments in a ViewPager and keeps the page and the bottom radio
 * buttons in sync both ways. On creation it registers with the application, sets up push messaging
 * and usually checks the server for a newer APK. The check result is saved and compared with the
 * installed version code, and a newer version brings up a dialog that starts the download service.
 * Pressing back twice within two seconds sends the user to the home screen.
 */
package com.android.zlxfy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zlxfy.home.Fragment_Home;
import com.android.zlxfy.jpush.Jpush_Init;
import com.android.zlxfy.manager.Fragment_Manager;
import com.android.zlxfy.user.Fragment_User;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.Utils;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//主界面
public class Activity_Main extends FragmentActivity implements
                       RadioGroup.OnCheckedChangeListener{

	private RadioGroup rgs;					//底部radiobutton菜单
	private ViewPager viewPager;			//viewpager
	private RadioButton radioButton01;
	private RadioButton radioButton02;
	private RadioButton radioButton03;
	/**
	 * Set on the first back press and cleared by a timer two seconds later.
	 */
	private Boolean isExit = false;			//退出判断		
	/**
	 * The pages are home, manager and user, in that order, matching radio buttons 1 to 3.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private RequestParams params;			//请求参数
	private XutilsHttpUtil xhu =null;
	private String newVersionCode;		//服务器 apk版本
	private String loadUri;				//下载路径
	private String  updateContent;		//更新内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registering lets BaseApplication.exit finish this screen.
		BaseApplication.getInstance().addActivity(this);
		findById();
		click();
		otherInit();	
	}
	
	private void findById(){
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		rgs = (RadioGroup)findViewById(R.id.main_rgs);
		radioButton01 = (RadioButton)findViewById(R.id.radio_button1);
	    radioButton02 = (RadioButton)findViewById(R.id.radio_button2);
	    radioButton03 = (RadioButton)findViewById(R.id.radio_button3);
	}
	
	private void click(){
		rgs.setOnCheckedChangeListener(this);
	}
	
	private void otherInit(){
		Jpush_Init init =new Jpush_Init(this);
		init.jpushInit();
		fragmentInit();
		// Any state other than "loading" starts a check. If the state says loading but the
		// download service is not running, the state is reset to "fail" and the check runs again,
		// so a stopped download does not block later checks.
		if(!Utils.Get_Data_From(this, "update", "state").equals("loading")){
			updateApk();
		}
		else
		{
			if(Utils.isServiceRunning(this, "com.android.zlxfy.Service_Update_Apk")){
				//不做处理
			}
			else{
				Utils.Set_Data_To_Save(this, "update", "state", "fail");
				updateApk();
			}
		}
	}
	
	private void fragmentInit(){
		fragments.add(new Fragment_Home());
		fragments.add(new Fragment_Manager());
		fragments.add(new Fragment_User());
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),  
				fragments));
		viewPager.setCurrentItem(0);
		// A limit of 2 keeps both other pages alive, so none of the three fragments is destroyed
		// while switching.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			// Passing false skips the scroll animation when a tab is tapped.
			viewPager.setCurrentItem(0,false);
			break;
		case R.id.radio_button2:
			viewPager.setCurrentItem(1,false);
			break;
		case R.id.radio_button3:
			viewPager.setCurrentItem(2,false);
			break;
		default:
			break;
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// A swipe updates the checked button, which fires onCheckedChanged and sets the same
			// page again with no visible effect.
			if (position == 0) {
				radioButton01.setChecked(true);
			}else if(position == 1){
				radioButton02.setChecked(true);
			}else if(position == 2){
				radioButton03.setChecked(true);
			}
		}
	}
	
	
	//检测是否更新代码
	private void updateApk(){
		// The first time, the stored code is seeded with the installed version; updateAppBackInfo
		// later overwrites it with the server's Version.
		if(Utils.isEmpty(Utils.Get_Data_From(this, "update", "code"))){
			Utils.Set_Data_To_Save(this, "update", "code", String.valueOf(Utils.getVersionCode(this)));
		}
		// A new client tied to this screen's handler is made on every check; the request carries
		// no parameters.
		xhu = new XutilsHttpUtil(this, handler);
		params = new RequestParams();
		xhu.xutilsHttp(UrlTools.UPDATE, UrlTools.BASE_URL, params);
	}
	
	private void updateAppBackInfo(String response){
		try {
			JSONObject json = new JSONObject(response);
			// The response needs Version, Url and Content. If any key is missing an exception is
			// thrown and only printed, so no dialog appears.
			newVersionCode = json.getString("Version");
			loadUri = json.getString("Url");
			updateContent = json.getString("Content");
			Utils.Set_Data_To_Save(this, "update", "code", newVersionCode);
			checkUpdate();
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}
	
	public void checkUpdate() {
    	  int versionCode = Utils.getVersionCode(this);
          // Version is parsed as an integer and compared with the installed code. For example,
          // server 5 against installed 4 shows the dialog, while 4 against 4 does nothing.
          if(Integer.parseInt(newVersionCode)>versionCode){
  			UpdateDialog updateDialog = new UpdateDialog(this);
  			updateDialog.getWindow().setGravity(Gravity.CENTER);
  			updateDialog.show();
  		   // The attributes are changed after show so the window is already set up. The width
  		   // becomes 80% of the screen, so a 1080 px display gives 864 px.
  		   WindowManager.LayoutParams lp = updateDialog.getWindow().getAttributes();

  		   DisplayMetrics dm = new DisplayMetrics();
  		   getWindowManager().getDefaultDisplay().getMetrics(dm);
  		   int width = dm.widthPixels;
  		   lp.width = (int) (width * 0.8);

  	       updateDialog.getWindow().setAttributes(lp);
          }
      }
	
	//更新提示框
		class UpdateDialog extends AlertDialog implements
				android.view.View.OnClickListener {
			/**
			 * The dialog reads the outer fields updateContent and loadUri, so it works only after
			 * updateAppBackInfo has filled them.
			 */
			private TextView title,update_content;
			private Button ok, cancel;

			public UpdateDialog(Context context) {
				// 引用样式，可用于指定对话框中的按钮、文字等
				super(context, R.style.Theme_dialog);
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.dialog_update);
				// 标题
				title = (TextView) this.findViewById(R.id.tv_content);
				// 确定按钮
				ok = (Button) this.findViewById(R.id.ok);
				cancel = (Button) this.findViewById(R.id.cancel);
				update_content = (TextView)this.findViewById(R.id.update_content);

				cancel.setVisibility(View.VISIBLE);

				// 设置监听
				ok.setOnClickListener(this);
				cancel.setOnClickListener(this);
				
				update_content.setText(updateContent);

			}

			@Override
			public void onClick(View v) {
				if (v == cancel) {
					dismiss();
				}
				if (v == ok) {
					dismiss();
					// The download address is passed under the key "uri". otherInit later looks
					// for this service by class name to decide whether a download is still
					// running.
					Intent intent = new Intent(Activity_Main.this,Service_Update_Apk.class);
					intent.putExtra("uri", loadUri);
					startService(intent);	
				}
			}
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down is consumed here; every other key goes to the default handling.
		boolean returnResult = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		    exitBy2Click();
		} else {
		   returnResult = super.onKeyDown(keyCode, event);
		}

		return returnResult;
	}
	
	/**
	 * 退出程序时候的,回到主界面
	 */
	private void exitBy2Click() {  
	      Timer tExit = null;  
		  if (isExit == false) {  
	            isExit = true; // 准备退出  
	            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	            // Each first press starts its own timer. A second press before it fires shows the
	            // home screen instead of finishing this activity.
	            tExit =new Timer();  
	            tExit.schedule(new TimerTask() {  
	                @Override  
	                public void run() {  
	                    isExit = false; // 取消退出  
	                }  
	            }, 2000); // 2秒钟内没有再次按下返回键,则取消退出  
	  
	      } else {  
	            // This only brings the launcher to the front; the activity stays alive in the
	            // background.
	            Intent intent = new Intent(Intent.ACTION_MAIN);   
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	            intent.addCategory(Intent.CATEGORY_HOME);   
	            startActivity(intent);  
	      }  
	 }	
	//子线程回传消息处理
   @SuppressLint("HandlerLeak")
   private Handler handler = new Handler() {
	@Override
	 public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only success is handled, so a failed update check is ignored without a message.
		switch (msg.what) {
		case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
			updateAppBackInfo(msg.obj.toString());
			break;
       }
     }
   };
}
