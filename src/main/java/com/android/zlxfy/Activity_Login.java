/*
 * A login screen takes a phone number and password, filling both from values saved earlier. It
 * checks the input, sends a login request, and acts on the result when the screen's handler
 * receives it. XutilsHttpUtil runs the request and posts the outcome to that handler as a message
 * code. On success it stores the user data and password, opens the main screen, and asks the
 * application to finish its registered activities. On a failed request it clears the saved
 * password.
 */
package com.android.zlxfy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.Utils;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

//用户登录界面
public class Activity_Login extends BaseActivity implements View.OnClickListener ,
View.OnFocusChangeListener{

	private TextView textRegister;			//注册
	private EditText userAccountEdit;		//账号编辑框
	private EditText passwordEdit;			//密码编辑框
	private Button   btn_login;				//登录按钮
	private ImageView back;					//返回按钮
	private ImageView accountDel;			//删除账号按钮
	private ImageView passwordDel;			//删除密码按钮

	private String userAccount;				//用户账号
	private String password;				//密码
	/**
	 * Replaced with a new object for every login request.
	 */
	private RequestParams params;
	private UserData userData;				//用户信息
	/**
	 * Created in initData and tied to this screen's handler, so request results come back through
	 * handleMessage; loginHttp depends on it already existing.
	 */
	private XutilsHttpUtil xhu =null;			
	
	
	@Override
	protected void setConvertView(Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_login,null);
		//仅4.4以上版本可用
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		   getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		   getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void findViewById() {
		back = (ImageView)findViewById(R.id.backImg);
		textRegister = (TextView)findViewById(R.id.textRegister);
		btn_login = (Button)findViewById(R.id.btn_login);
		userAccountEdit = (EditText)findViewById(R.id.account);
		passwordEdit = (EditText)findViewById(R.id.password);
		accountDel = (ImageView)findViewById(R.id.account_del);
		passwordDel = (ImageView)findViewById(R.id.password_del);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		textRegister.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		accountDel.setOnClickListener(this);
		passwordDel.setOnClickListener(this);
		userAccountEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each clear icon shows only while its own field has focus; focus changes on any other
		// view do nothing.
		if(hasFocus){
			if(v == userAccountEdit){
				accountDel.setVisibility(View.VISIBLE);
			}
			else if(v == passwordEdit){
				passwordDel.setVisibility(View.VISIBLE);
			}
		}
		else{
			if(v == userAccountEdit){
				accountDel.setVisibility(View.GONE);
			}
			else if(v == passwordEdit){
				passwordDel.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void initData() {
		userData = new UserData(this);
		xhu = new XutilsHttpUtil(this,handler);
		//从文件获取存入的用户账号 
		userAccount = Utils.Get_Data_From(this, BaseApplication.APP_NAME, "UserName");
		//从文件获取存入的密码
		password = Utils.Get_Data_From(this, BaseApplication.APP_NAME, "password");
		//将用户信息填写进输入框
		userAccountEdit.setText(userAccount);
		passwordEdit.setText(password);
	}
	
	@Override
	public void onClick(View v) {
		if (v == back) {//返回
			finish();
		} else if (v == accountDel) {//删除用户账号
			userAccountEdit.setText("");
		} else if (v == passwordDel) {//删除密码
			passwordEdit.setText("");
		} else if (v == btn_login) {//登录
			// The checks run in order (empty account, empty password, phone-number format), and
			// only the first one that fails shows a toast; the request is sent only when all three
			// pass.
			if(Utils.isEmpty(userAccountEdit.getText().toString().trim())){
				Dialog_Factory.showToast(this,"请填写手机号码");
			}
			else if(Utils.isEmpty(passwordEdit.getText().toString().trim())){
				Dialog_Factory.showToast(this,"请填写密码");
			}
			else if (!Utils.isMobileNO(userAccountEdit.getText().toString().trim())){
               Dialog_Factory.showToast(this,"请输入正确的手机号码");
		    }
			else{				
				loginHttp();
			}
		} else if (v == textRegister) {//注册
		}
	}
	
	//处理登录
	private void loginHttp(){
		// The dialog goes into the inherited dialog field so handleMessage can dismiss it whatever
		// result comes back.
		dialog = Dialog_Factory.loadDialogBlack(this, "正在登录...");
		params = new RequestParams();
		// Values are trimmed the same way as in the onClick checks and sent as query-string
		// parameters.
		params.addQueryStringParameter("username", userAccountEdit.getText().toString().trim());
		params.addQueryStringParameter("userpwd", passwordEdit.getText().toString().trim());
		xhu.xutilsHttp(UrlTools.USER_LOGIN, UrlTools.BASE_URL, params);
	}

	//处理请求返回信息
	private void httpBackInfo(String response) {
		try {
			// The response must be a JSON object with a string state. "false" shows the server's
			// msg; any other value counts as success and must include data.
			JSONObject json = new JSONObject(response);
			if(json.getString("state").equals("false")){
				Dialog_Factory.showToast(this, json.getString("msg"));
			}
			else{
				userData.dataToLocal(json.getString("data"));
				//存入密码
				Utils.Set_Data_To_Save(this, BaseApplication.APP_NAME, "password", passwordEdit.getText().toString().trim());
				Intent intent = new Intent(Activity_Login.this,Activity_Main.class);
				startActivity(intent);
				// The main screen is started first; exit then finishes each activity in the
				// application's list.
				BaseApplication.getInstance().exit();
			}
			
		} catch (JSONException e) {
			// A malformed response is only printed; the dialog is already gone and the screen
			// stays as it is.
			System.out.println(e.toString());
		}
	}

	//子线程回传消息处理
   @SuppressLint("HandlerLeak")
   private Handler handler = new Handler() {
	@Override
	 public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Dismissing before the switch closes the dialog on success, on failure and on any other
		// message code.
		Dialog_Factory.dialogDismiss(Activity_Login.this, dialog);
		switch (msg.what) {
		case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
			httpBackInfo(msg.obj.toString());
			break;
		case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
			// Clearing the password makes the splash screen send the user here next time instead
			// of logging in automatically.
			Utils.Set_Data_To_Save(Activity_Login.this, BaseApplication.APP_NAME, "password", "");
			Dialog_Factory.showToast(Activity_Login.this, getResources().getString(R.string.internet_less));
	        break;
       }
     }
   };
}
