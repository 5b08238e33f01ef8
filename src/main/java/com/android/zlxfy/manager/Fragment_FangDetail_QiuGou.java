/*
 * Shows the record passed in the "data" argument as nine title/value rows and lets the user edit
 * and save them. The row order in titleArray fixes the indexes that dataInit, the phone button and
 * saveListHttp all depend on: row 2 is the phone number and row 8 the description. The first tap
 * on textAct turns on editing; while editing, tapping a row opens a text dialog that rewrites that
 * row, and tapping textAct again sends all rows. The "src" argument sets the id that is sent and
 * what happens after a successful save.
 */
package com.android.zlxfy.manager;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.UserData;
import com.android.zlxfy.adapter.Adapter_Fang_Save;
import com.android.zlxfy.entity.Entity_Fang;
import com.android.zlxfy.entity.Entity_Manager;
import com.android.zlxfy.utils.DialogFragment_TextInter;
import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.UrlTools;
import com.android.zlxfy.utils.Utils;
import com.android.zlxfy.utils.XutilsHttpUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_FangDetail_QiuGou extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private View view;
	private ListView listView;
	private TextView noData;
	/**
	 * This is a boxed Boolean, unboxed in onClick; it starts false, so rows cannot be edited at
	 * first.
	 */
	private Boolean isCanEdit = false;
	private XutilsHttpUtil xhu = null;
	private ArrayList<Entity_Manager> list = new ArrayList<Entity_Manager>();
	/**
	 * Every index used in dataInit, onClick and saveListHttp follows this order, so reordering it
	 * shifts them all.
	 */
	private String[] titleArray = {"房源","发布人","电话","地址","售价","户型","朝向","楼层","说明"};
    private RequestParams params;
    private ImageView imgPhone;
	private Adapter_Fang_Save adapter;
	private Dialog dialog;
	private Entity_Fang entity;
	private String src;
	private TextView textAct;
	private int currentPos;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_fangdetail_fang, container, false);
		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findById();
		click();
		otherInit();
	}

	private void findById() {
		listView = (ListView) view.findViewById(R.id.listView);
		textAct = (TextView) view.findViewById(R.id.textAct);
		imgPhone = (ImageView) view.findViewById(R.id.img);
	}

	private void click() {
		imgPhone.setOnClickListener(this);
		textAct.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		swipeRefreshInit();
	}
	
	private void swipeRefreshInit(){
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.common_blue);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setProgressViewEndTarget(true,100); 
		// The refresh listener only stops the spinner; pulling does not reload anything here.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	swipeRefreshLayout.setRefreshing(false);
            }
        });
		listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(swipeRefreshLayout));	
	}
	
	private void otherInit(){
		Bundle bundle = getArguments();
		// Rows are built only once, so a retained instance does not duplicate them when
		// onActivityCreated runs again.
		if(bundle != null && list.isEmpty()){
			src = bundle.getString("src");
			// The "data" entry must be present, because dataInit reads its fields straight away.
			entity = (Entity_Fang) bundle.getSerializable("data");
			
			dataInit(entity);
		}
	}
	
	private void dataInit(Entity_Fang entity){
		
		// The rows are first created with only their titles, then their values are filled in by
		// index below.
		for(int i=0;i<titleArray.length;i++){
			Entity_Manager entitySave = new Entity_Manager();
			entitySave.setTitle(titleArray[i]);
			list.add(entitySave);
		}
		
		list.get(0).setName(entity.getTitle());
		list.get(1).setName(entity.getRealName());
		list.get(2).setName(entity.getMobile());
		list.get(3).setName(entity.getAddress());
		list.get(4).setName(entity.getShouJia());
		list.get(5).setName(entity.getHuXing());
		list.get(6).setName(entity.getChaoXiang());
		list.get(7).setName(entity.getLouCeng());
		list.get(8).setName(entity.getContext());
		
		adapter = new Adapter_Fang_Save(getActivity(),list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v == textAct){
			// A second tap saves; isCanEdit stays true until a "manager" save succeeds.
			if(isCanEdit){
				saveListHttp();
			} else {
				isCanEdit = true;
				textAct.setText("保存");
			}
		} else if(v == imgPhone){
			// The number is read from row 2, which may have been edited; ACTION_DIAL opens the
			// dialer with the number filled in but does not place the call.
			if(Utils.isEmpty(list.get(2).getName())){
				Dialog_Factory.showToast(getActivity(), "暂无电话号码");
			} else {
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, 
	                    Uri.parse("tel:" + list.get(2).getName()));      
	            startActivity(phoneIntent);
			}
		}
	}
	
	public void saveListHttp() {
		
		dialog = Dialog_Factory.loadDialogBlack(getActivity(), getString(R.string.isSaveing));
		
		xhu = new XutilsHttpUtil(getActivity(),handler);
    	params = new RequestParams();
    	// src is compared with equals, so it must not be null. "web" sends an empty id, "manager"
    	// sends the record's id, and any other value sends no id parameter.
    	if(src.equals("web")){
    		params.addQueryStringParameter("id",  "");
    	} else if(src.equals("manager")){
    		params.addQueryStringParameter("id",  entity.getID());
    	}
    	params.addQueryStringParameter("userid",UserData.UserId(getActivity()));
    	// Rows 0 to 7 go as query parameters in titleArray order, so row 4's value is sent under
    	// "zujin".
    	params.addQueryStringParameter("title",list.get(0).getName());
    	params.addQueryStringParameter("realname",list.get(1).getName());
    	params.addQueryStringParameter("mobile",list.get(2).getName());
    	params.addQueryStringParameter("address",list.get(3).getName());
    	params.addQueryStringParameter("zujin",list.get(4).getName());
    	params.addQueryStringParameter("huxing",list.get(5).getName());
    	params.addQueryStringParameter("chaoxiang",list.get(6).getName());
    	params.addQueryStringParameter("louceng",list.get(7).getName());
    	// The description and imgs go as body parameters; imgs and type come from the original
    	// entity, not from editable rows.
    	params.addBodyParameter("context", list.get(8).getName());
    	
    	params.addBodyParameter("imgs", entity.getImgs());
    	params.addQueryStringParameter("type",entity.getType());
    	
    	xhu.xutilsHttp_2(UrlTools.SAVE_FANGYUAN_CHUZU,UrlTools.BASE_URL,params);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the save dialog and stops the spinner.
			Dialog_Factory.dialogDismiss(getActivity(), dialog);
			swipeRefreshLayout.setRefreshing(false);
			switch (msg.what) {                   
                case XutilsHttpUtil.POST_SUCCESS2:
                	saveBackInfo(msg.obj.toString());
                	break;
                case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
                	Dialog_Factory.showToast(getActivity(), view.getResources().getString(R.string.internet_less));
                   break;
            }
		}
	};
	
	private void saveBackInfo(String s){
		try {
			JSONObject json = new JSONObject(s);
			String status = json.getString("state");
			Dialog_Factory.showToast(getActivity(), json.getString("msg"));
			// Any state other than "false" counts as success.
			if (!status.equals("false")) {
				// For "web", result code 0 is set and the activity closes; the null check covers a
				// reply that arrives after the fragment has left its activity.
				if(src.equals("web") && getActivity() != null){
					Intent intent = new Intent();
					getActivity().setResult(0,intent);
					getActivity().finish();
				} else if(src.equals("manager")){
					// For "manager", the screen goes back to view mode and the button label is
					// reset.
					isCanEdit = false;
					textAct.setText("编辑");
				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as the list index and stored in a field, so the dialog
		// callback reads it when the button is pressed.
		currentPos = position;
		if(isCanEdit){
			DialogFragment_TextInter f = new DialogFragment_TextInter();
			Bundle args = new Bundle();
		    args.putString("name", list.get(currentPos).getTitle());
		    args.putString("value", list.get(currentPos).getName());
		    f.setArguments(args);
			f.show(getActivity().getFragmentManager(), "dialog");
			f.setOnDialogFragmentClick(new DialogFragment_TextInter.DialogFragmentTextInterClick() {
				@Override
				public void btnPress(String str) {
					// Empty input is rejected; otherwise only the local row changes, and nothing
					// is sent until the user saves.
					if(Utils.isEmpty(str)){
						Dialog_Factory.showToast(getActivity(), "内容不能为空");
					} else {
						list.get(currentPos).setName(str);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
}
