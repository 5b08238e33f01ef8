package com.android.zlxfy.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.UserData;
import com.android.zlxfy.adapter.Adapter_Fang_List;
import com.android.zlxfy.entity.Entity_Fang;
import com.android.zlxfy.utils.Dialog_Factory;
import com.android.zlxfy.utils.PullRefreshAndLoadMoreListView;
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

// 未读
public class Fragment_Fang_NoRead extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,PullRefreshAndLoadMoreListView.OnLoadMoreListener{
	
	/**
	 * Paged list of saved links filtered by the type, flag and hasread arguments. It supports
	 * pull-to-refresh, load-more in pages of 15, and multi-select delete.
	 */
	private TextView noData;
	private LinearLayout layoutDelete;
	private TextView deleteCancel;
	private TextView deleteSelect;
	private TextView delete;
	private PullRefreshAndLoadMoreListView listView;
	
	private Adapter_Fang_List adapter;
	private Dialog dialog;
	private String src;
	private String flag;
	private String type;
	private String hasread;
	private String deleteIds;
	private RequestParams params;
	private View view;
	private int currentPos;
	private int nextPage; //下一页
	private int currentPage=1; //当前页
	
	private SwipeRefreshLayout swipeRefreshLayout; //下拉刷新布局
	private XutilsHttpUtil xhu = null;
	// 已加载的全部数据
	private ArrayList<Entity_Fang> list=new ArrayList<Entity_Fang>();
	// 临时对象，每次接收nextpage的对象
	private ArrayList<Entity_Fang> listTemp=new ArrayList<Entity_Fang>();
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply closes the loading dialog and stops the refresh spinner before it is
			// dispatched. Code 200 goes to the list parser and 202 to the delete handler.
			Dialog_Factory.dialogDismiss(getContext(), dialog);
			swipeRefreshLayout.setRefreshing(false);
			switch (msg.what) {
			case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
				httpBackInfo(msg.obj.toString());
				break;
			case XutilsHttpUtil.POST_SUCCESS2:
				deleteBackInfo(msg.obj.toString());
				break;
			case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
				Dialog_Factory.showToast(getContext(),view.getResources().getString(R.string.internet_less));
				listView.onLoadMoreComplete();
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is reused across onCreateView calls. It is detached from its old
		// parent first, because a View can have only one parent and adding it while still attached
		// would throw.
		if (view == null){
			view = inflater.inflate(R.layout.fragment_fangchuzu, container, false);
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
		listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
		noData = (TextView) view.findViewById(R.id.noData);
		layoutDelete = (LinearLayout) view.findViewById(R.id.layoutDelete);
		deleteCancel = (TextView) view.findViewById(R.id.text1);
		deleteSelect = (TextView) view.findViewById(R.id.text2);
		delete = (TextView) view.findViewById(R.id.text3);
	}
	
	private void click() {
		layoutDelete.setOnClickListener(this);
		deleteCancel.setOnClickListener(this);
		deleteSelect.setOnClickListener(this);
		delete.setOnClickListener(this);
		// Pull-down is handled by the SwipeRefreshLayout, so the list's own pull refresh is turned
		// off to keep a single refresh gesture.
		listView.setIsCanRefresh(false); //关闭listview自带的下拉刷新
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		swipeRefreshInit();
	}
	
	// 设置下拉刷新
	private void swipeRefreshInit() {
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		// 设置进度条的颜色
		swipeRefreshLayout.setColorSchemeResources(R.color.common_blue);
		// 进度条的大小，只有两个值：DEFAULT和LARGE
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		// 设置进度圈是否缩放，以及下拉结束时进度圈的位置
		swipeRefreshLayout.setProgressViewEndTarget(true, 100);
		// 开始刷新，设置当前为刷新状态
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		// 设置下拉刷新事件
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// In select mode a pull is cancelled, so a reload cannot replace the list and drop
				// the selection.
				if (adapter.isCheck) {
					swipeRefreshLayout.setRefreshing(false);
				} else {
					getListHttp(1);
				}
			}
		});
		listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(swipeRefreshLayout));
	}
	
	private void otherInit() {
		Bundle bundle = getArguments();
		// Without arguments no request is sent.
		if (bundle != null) {
			src = bundle.getString("src");
			type = bundle.getString("type");
			flag = bundle.getString("flag");
			hasread = bundle.getString("hasread");
			getListHttp(1);
		}
	}
	
	// 获取列表
	private void getListHttp(int page) {
		// currentPage is set before the request so that httpBackInfo knows whether to replace the
		// list (page 1) or append to it.
		currentPage = page;
		xhu = new XutilsHttpUtil(getActivity(), handler);
		params = new RequestParams();
		params.addQueryStringParameter("userid", UserData.UserId(getActivity()));
		params.addQueryStringParameter("cityid", UserData.UserCityId(getActivity()));
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("flag", flag);
		params.addQueryStringParameter("hasread", hasread);
		params.addQueryStringParameter("pageindex", currentPage + "");
		xhu.xutilsHttp(UrlTools.GET_NOREAD_LIST,UrlTools.BASE_URL, params);
	}
	
	private void httpBackInfo(String json_string){
		try {
			JSONObject jsonObj = new JSONObject(json_string);
			if (jsonObj.getString("state").equals("false")) {
				Dialog_Factory.showToast(getActivity(),jsonObj.getString("msg"));
			} else {
				Type listType = new TypeToken<List<Entity_Fang>>() {}.getType();
				Gson gson = new Gson();
				if(currentPage==1){
					list.clear();
				}
				listTemp=gson.fromJson(jsonObj.getString("data"), listType);
				list.addAll(listTemp);
				
				// A page shorter than 15 rows counts as the last one and turns load-more off. An
				// empty list leaves the load-more setting as it was.
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
					if (listTemp.size() < UserData.MAX_LOAD_COUNT)
						listView.setOnCanLoadMore(false);
					else
						listView.setOnCanLoadMore(true);
				}
				
				// Page 1 builds a new adapter over list and hides the delete bar. Later pages only
				// notify the existing adapter, which holds the same list.
				if(currentPage==1){
					layoutDelete.setVisibility(View.GONE);
					adapter = new Adapter_Fang_List(getActivity(), list,"home");
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				listView.onLoadMoreComplete();
				
				// Counts the whole pages already held. For example, 30 rows gives ceil(2.0)+1 = 3
				// and 31 rows gives ceil(2.07)+1 = 4. After deletes it shrinks, so 29 rows gives
				// 3.
				nextPage = (int)Math.ceil((float) list.size()/UserData.MAX_LOAD_COUNT) + 1; // 计算页数
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
			listView.onLoadMoreComplete();
		}
	}
	
	@Override
	public void onLoadMore() {
		getListHttp(nextPage); //取当前页下一页
	}
	
	@Override
	public void onClick(View v) {
		if(v==deleteCancel){
			layoutDelete.setVisibility(View.GONE);
			deleteSelect.setText("全选");
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setCheck(false);
			}
			adapter.setCheckLayout(false);
		}else if(v==deleteSelect){
			// The button label is the state: 全选 means the next press checks every row, and 全不选
			// means it clears them.
			if(deleteSelect.getText().toString().equals("全选")){
				deleteSelect.setText("全不选");
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setCheck(true);
				}
			}else{
				deleteSelect.setText("全选");
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setCheck(false);
				}
			}
			adapter.notifyDataSetChanged();
		}else if(v==delete){
			// Builds a comma-terminated list such as "12,15,". An empty result means no row is
			// checked. The field keeps the value for deleteBackInfo.
			deleteIds="";
			for (int i=0;i<list.size();i++) {
				if(list.get(i).getCheck()){
					deleteIds=deleteIds+list.get(i).getID()+",";
				}
			}
			if(Utils.isEmpty(deleteIds)){
				Dialog_Factory.showToast(getActivity(),"请至少选择一个删除项");
			}else{
				deleteListHttp(deleteIds);
			}
			
		}
	}
	
	// 删除列表
	private void deleteListHttp(String deleteIds) {
		dialog = Dialog_Factory.loadDialogBlack(getActivity(), getString(R.string.isdeleteing));
		xhu = new XutilsHttpUtil(getActivity(), handler);
		params = new RequestParams();
		params.addQueryStringParameter("userid", UserData.UserId(getActivity()));
		// Drops the trailing comma, so "12,15," becomes "12,15". This is only reached with a
		// non-empty string.
		params.addQueryStringParameter("ids", deleteIds.substring(0, deleteIds.length()-1));
		xhu.xutilsHttp_2(UrlTools.DELETE_NO_READ,UrlTools.BASE_URL, params);
	}
	
	private void deleteBackInfo(String json_string){
		try {
			JSONObject jsonObj = new JSONObject(json_string);
			if (jsonObj.getString("state").equals("false")) {
				Dialog_Factory.showToast(getActivity(),jsonObj.getString("msg"));
			} else {
				// Rows are removed locally only after the server reports success, by matching each
				// ID in deleteIds against getID(). Rows that remain keep their check marks.
				for (int i = 0; i < Utils.strToArray(deleteIds, ",").length; i++) {
					for (int j = 0; j < list.size(); j++) {
						if (Utils.strToArray(deleteIds, ",")[i].equals(list.get(j).getID())) {
							listView.removeFooter();
							list.remove(j);
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Once every row is gone, select mode is left and page 1 is reloaded with the
				// spinner shown.
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
					layoutDelete.setVisibility(View.GONE);
					deleteSelect.setText("全选");
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setCheck(false);
					}
					adapter.setCheckLayout(false);
					swipeRefreshLayout.post(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(true);
							getListHttp(1);
						}
					});
				}
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by one, so the list view's row 0 is not a data item. currentPos is
		// kept for onActivityResult.
		currentPos=position-1;
		// Outside select mode a tap opens the link with request code 0. In select mode it toggles
		// that row's check.
		if(!adapter.isCheck){
			Intent intent=new Intent(getActivity(),Activity_Fang_Save.class);
			intent.putExtra("src", src);
			intent.putExtra("url",list.get(currentPos).getLink());
			startActivityForResult(intent, 0);
		}else{
			if(list.get(currentPos).getCheck()){
				list.get(currentPos).setCheck(false);
			}else{
				list.get(currentPos).setCheck(true);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		currentPos=position-1;
		// A long press enters select mode with the pressed row checked. Returning true consumes
		// the event, so onItemClick does not also fire.
		if(!adapter.isCheck){
			layoutDelete.setVisibility(View.VISIBLE);
			list.get(currentPos).setCheck(true);
			adapter.setCheckLayout(true);
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with a non-null Intent removes a row, the one at currentPos from the
		// last tap. If the list is then empty, page 1 is reloaded.
		if(data!=null){
			switch (resultCode) {
			case 0:
				list.remove(currentPos);
				adapter.notifyDataSetChanged();
				if(list.size()==0){
					noData.setVisibility(View.VISIBLE);
					swipeRefreshLayout.post(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(true);
							getListHttp(1);
						}
					});
				}
				break;
			}
		}
	}

}
