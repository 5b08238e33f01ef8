/*
 * Shows the user tab: the stored name and end date, a push switch changed through the server,
 * links to the pay, support and about screens, cache clearing, an app update check and logout. Two
 * requests share one handler. Version checks go through xutilsHttp and push changes through
 * xutilsHttp_2, and the handler routes FINALHTTP_RETURN_SUCCESS to the version reply and
 * POST_SUCCESS2 to the push reply. Each request first stores a loading dialog in the dialog field,
 * which the handler dismisses for every message. Values from the version reply are kept in fields
 * that the inner UpdateDialog reads.
 */
package com.android.zlxfy.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.zlxfy.Activity_Login;
import com.android.zlxfy.BaseApplication;
import com.android.zlxfy.R;
import com.android.zlxfy.Service_Update_Apk;
import com.android.zlxfy.UserData;
import com.android.zlxfy.utils.Center_Dialog;
import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.Utils;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 * 
 * @ClassName: Fragment_User
 * 
 */
@SuppressWarnings("deprecation")
public class Fragment_User extends Fragment implements View.OnClickListener {
	private View view;
	private TextView name, time;
	private LinearLayout layoutPay, layoutKeFu, layoutAbout, layoutUpdate,
			layoutClear, layoutExit;
	private ImageView imgTuiSong;
	private RequestParams params;
	private String newVersionCode, loadUri, updateContent;
	private Boolean isFirstLoad = true;
	private Dialog dialog;
	private XutilsHttpUtil xhu = null;// 网络请求

	// 网络请求接口回调处理函数
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every message closes the loading dialog. Codes other than the two below do nothing
			// more.
			Dialog_Factory.dialogDismiss(getActivity(), dialog);
			switch (msg.what) {
			case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS: // 版本升级
				updateAppBackInfo(msg.obj.toString());
				break;
			case XutilsHttpUtil.POST_SUCCESS2:
				tuiSongBackInfo(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so the same view tree is returned whenever the
		// fragment's view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_user, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view can have only one parent, so it is detached from its previous container first.
		// Adding it again while still attached would throw IllegalStateException.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so view is already inflated. The order matters because
		// click and otherInit use the views that findById binds.
		findById();
		click();
		otherInit();
	}

	private void findById() {
		name = (TextView) view.findViewById(R.id.name);
		time = (TextView) view.findViewById(R.id.time);
		imgTuiSong = (ImageView) view.findViewById(R.id.imgTuiSong);
		layoutPay = (LinearLayout) view.findViewById(R.id.layoutPay);
		layoutKeFu = (LinearLayout) view.findViewById(R.id.layoutKeFu);
		layoutAbout = (LinearLayout) view.findViewById(R.id.layoutAbout);
		layoutUpdate = (LinearLayout) view.findViewById(R.id.layoutUpdate);
		layoutClear = (LinearLayout) view.findViewById(R.id.layoutClear);
		layoutExit = (LinearLayout) view.findViewById(R.id.layoutExit);

		name.setText(UserData.UserName(getActivity()));
		// Only the first ten characters of the stored end date are shown. A shorter value makes
		// substring throw StringIndexOutOfBoundsException.
		time.setText("到期日期 "
				+ UserData.EndDate(getActivity()).substring(0, 10));
	}

	private void click() {
		imgTuiSong.setOnClickListener(this);
		layoutPay.setOnClickListener(this);
		layoutKeFu.setOnClickListener(this);
		layoutAbout.setOnClickListener(this);
		layoutUpdate.setOnClickListener(this);
		layoutClear.setOnClickListener(this);
		layoutExit.setOnClickListener(this);
	}

	/**
	 * The switch image mirrors the stored IsPush flag, compared against the string "true"; any
	 * other value shows the off image.
	 */
	private void otherInit() {
		// 初始化推送改变
		if (UserData.UserIsPush(getActivity()).equals("true")) {
			imgTuiSong.setImageResource(R.drawable.img_switch_on);
		} else {
			imgTuiSong.setImageResource(R.drawable.img_switch_off);

		}
	}

	@Override
	public void onClick(View v) {
		if (v == layoutPay) {
			Intent intent = new Intent(getActivity(), Activity_Pay.class);
			startActivity(intent);
		} else if (v == imgTuiSong) {
			// The request asks for the opposite of the stored flag. The stored flag and the image
			// change only when tuiSongBackInfo receives a successful reply.
			if (UserData.UserIsPush(getActivity()).equals("true")) {
				changeTuiSongHttp("false");
			} else {
				changeTuiSongHttp("true");
			}
		} else if (v == layoutKeFu) {
			Intent intent = new Intent(getActivity(),
					Activity_Custom_Service.class);
			startActivity(intent);
		} else if (v == layoutAbout) {
			Intent intent = new Intent(getActivity(), Activity_About_App.class);
			startActivity(intent);
		} else if (v == layoutClear) {
			// Both Universal Image Loader caches are cleared, then the file tree at
			// BaseApplication.PATH_ is deleted through Utils.deleteFile. The toast appears without
			// checking the result.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();

			Utils.deleteFile(new File(BaseApplication.PATH_));
			Dialog_Factory.showToast(getActivity(), "清理完成");

		} else if (v == layoutUpdate) {
			// Only the exact value "loading" under the "state" key of the "update" store blocks a
			// new check.
			if (Utils.Get_Data_From(getActivity(), "update", "state").equals(
					"loading")) {// 是否正在下载
				Dialog_Factory.showToast(getActivity(), "正在下载...");
			} else {
				updateApk();
			}
		} else if (v == layoutExit) {
			Center_Dialog exitDialog = new Center_Dialog(getActivity(),
					"确定注销账号吗？");
			exitDialog.dialog();
			exitDialog.setOnAlertListener(new Center_Dialog.AlertListener() {

				@Override
				public void ok() {
					// On confirm, push is stopped, the saved password in the SouFangYuan store is
					// blanked, the login screen is opened, and then the application's exit is
					// called.
					JPushInterface.stopPush(getActivity()
							.getApplicationContext());
					Utils.Set_Data_To_Save(getActivity(), "SouFangYuan",
							"password", "");
					Intent intent = new Intent(getActivity(),
							Activity_Login.class);
					startActivity(intent);
					BaseApplication.getInstance().exit();
				}

				@Override
				public void cancel() {

				}
			});
		}
	}

	// 改变推送
	private void changeTuiSongHttp(String push) {
		dialog = Dialog_Factory.loadDialogBlack(getActivity(),
				getString(R.string.isSaveing));
		xhu = new XutilsHttpUtil(getActivity(), handler);
		params = new RequestParams();
		// The user id and the requested push value ("true" or "false", chosen in onClick) are sent
		// as query parameters.
		params.addQueryStringParameter("userid", UserData.UserId(getActivity()));
		params.addQueryStringParameter("ispush", push);
		xhu.xutilsHttp_2(UrlTools.CHANGE_USER_TUISONG,
				UrlTools.BASE_URL, params);
	}

	// 推送修改信息
	private void tuiSongBackInfo(String string) {
		try {
			JSONObject json = new JSONObject(string);
			String status = json.getString("state");
			// The server message is shown for success and failure alike. Only the state "false"
			// skips the change below.
			Dialog_Factory.showToast(getActivity(), json.getString("msg"));
			if (!status.equals("false")) {

				// This flips whatever is stored now rather than writing the value that was sent.
				// For example, a stored "true" becomes "false" and the off image is shown.
				if (UserData.UserIsPush(getActivity()).equals("true")) {
					// 推送关闭
					Utils.Set_Data_To_Save(getActivity(), "SouFangYuan",
							"IsPush", "false");
					imgTuiSong.setImageResource(R.drawable.img_switch_off);

				} else {
					// 推送开启
					Utils.Set_Data_To_Save(getActivity(), "SouFangYuan",
							"IsPush", "true");
					imgTuiSong.setImageResource(R.drawable.img_switch_on);

				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}

	// 从网络获得当前版本号
	private void updateApk() {
		dialog = Dialog_Factory.loadDialogBlack(getActivity(), "正在检测...");
		xhu = new XutilsHttpUtil(getActivity(), handler);
		params = new RequestParams();
		// The request is sent with empty parameters. The reply must carry the keys Version, Url
		// and Content.
		xhu.xutilsHttp(UrlTools.UPDATE,
				UrlTools.BASE_URL, params);
	}

	// 返回处理版本控制
	private void updateAppBackInfo(String string) {
		try {
			JSONObject json = new JSONObject(string);
			newVersionCode = json.getString("Version");
			loadUri = json.getString("Url");
			updateContent = json.getString("Content");

			// The server version is saved under update/code and read back for the comparison, so
			// it must be a decimal integer string for parseInt. For example, server "12" with
			// local version code 11 opens the dialog, while "11" shows the already-latest toast.
			Utils.Set_Data_To_Save(getActivity(), "update", "code",
					newVersionCode);
			if (Integer.parseInt(Utils.Get_Data_From(getActivity(), "update",
					"code")) <= Utils.getVersionCode(getActivity())) {
				Dialog_Factory.showToast(getActivity(), "已经是最新版本");
			} else {
				UpdateDialog updateDialog = new UpdateDialog(getActivity());
				updateDialog.getWindow().setGravity(Gravity.CENTER);
				updateDialog.show();
				android.view.WindowManager.LayoutParams lp = updateDialog.getWindow()
						.getAttributes();
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				// The width is set after show() to 80% of the screen width. On a 1080-pixel-wide
				// screen this gives 864 pixels.
				lp.width = (int) (dm.widthPixels * 0.8);
				updateDialog.getWindow().setAttributes(lp);
			}
		} catch (JSONException e) {
			// A missing key stops processing before anything is saved or shown, and the error is
			// only printed.
			System.out.println(e.toString());
		}
	}

	// 应用升级
	class UpdateDialog extends AlertDialog implements View.OnClickListener {
		private TextView title, update_content;
		private Button ok, cancel;

		/**
		 * The dialog reads updateContent and loadUri from the enclosing fragment, and
		 * updateAppBackInfo fills both before it shows the dialog.
		 */
		public UpdateDialog(Context context) {
			super(context, R.style.Theme_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_update);
			title = (TextView) findViewById(R.id.tv_content);
			ok = (Button) findViewById(R.id.ok);
			cancel = (Button) findViewById(R.id.cancel);
			update_content = (TextView) findViewById(R.id.update_content);

			// Cancel is forced visible so the user can decline the update. Each button dismisses
			// the dialog.
			cancel.setVisibility(View.VISIBLE);
			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
			update_content.setText(updateContent);
		}

		@Override
		public void onClick(View v) {

			if (v == cancel) {
				dismiss();
			}
			if (v == ok) {// 是否下载
				dismiss();

				// The download URL from the version reply is passed to Service_Update_Apk under
				// the "uri" extra, after the dialog has been dismissed.
				Intent intent = new Intent(getActivity(),
						Service_Update_Apk.class);
				intent.putExtra("uri", loadUri);
				getActivity().startService(intent);
			}
		}
	}
}
