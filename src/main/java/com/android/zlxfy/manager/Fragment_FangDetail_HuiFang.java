/*
 * Shows a paged list of follow-up entries for the record named by the "id" and "type" arguments,
 * and lets the user add a new entry. Pull-to-refresh and load-more both go through getListHttp,
 * which records the requested page in currentPage before sending. One shared Handler receives
 * every reply, sending list results to httpBackInfo and save results to saveBackInfo. httpBackInfo
 * replaces the list for page 1 and appends for later pages, then works out nextPage. The add image
 * opens a text dialog that leads to saveHttp, and a successful save reloads page 1.
 */
package com.android.zlxfy.manager;

import android.app.Dialog;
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
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.UserData;
import com.android.zlxfy.adapter.Adapter_HuiFang;
import com.android.zlxfy.entity.Entity_Manager;
import com.android.zlxfy.utils.DialogFragment_TextInter;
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

public class Fragment_FangDetail_HuiFang extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullRefreshAndLoadMoreListView.OnLoadMoreListener{
	
	private View view;
	private PullRefreshAndLoadMoreListView listView;
	private TextView noData;
	/**
	 * nextPage stays 0 until the first successful list reply sets it; currentPage holds the page
	 * of the latest request and decides whether a reply replaces or appends.
	 */
	private int nextPage,currentPage = 1;
	private XutilsHttpUtil xhu = null;
	/**
	 * list is the adapter's backing list and keeps the same instance across reloads; listTemp
	 * holds only the last parsed page, which is used to judge whether more pages may exist.
	 */
	private ArrayList<Entity_Manager> list = new ArrayList<Entity_Manager>(),
			listTemp = new ArrayList<Entity_Manager>();
    private RequestParams params;
    private String sid,type;
    private ImageView imgAdd;
    private SwipeRefreshLayout swipeRefreshLayout;
	private Adapter_HuiFang adapter;
	private Dialog dialog;
	private int currentPos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept for reuse; if it is still attached to an earlier parent it is
		// detached below, because returning a view that already has a parent would throw when it
		// is added again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_fang_huifang, container, false);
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
		// findById must run first, since click and otherInit both use the views it looks up.
		findById();
		click();
		otherInit();
	}

	private void findById() {
		listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
		noData = (TextView) view.findViewById(R.id.noData);
		imgAdd = (ImageView) view.findViewById(R.id.img);
		imgAdd.setImageResource(R.drawable.img_manager_add);
		imgAdd.setVisibility(View.VISIBLE);
	}

	private void click() {
		imgAdd.setOnClickListener(this);
		// The list's own pull-to-refresh is off; the surrounding SwipeRefreshLayout handles
		// refresh, and the list only supplies load-more.
		listView.setIsCanRefresh(false);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		swipeRefreshInit();
	}
	
	private void swipeRefreshInit(){
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.common_blue);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setProgressViewEndTarget(true,100);
		// The spinner is started through post so it runs after layout; starting it in code does
		// not call onRefresh, so the first load comes from otherInit.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				getListHttp(1);
			}
		});
		listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(swipeRefreshLayout));	
	}
	
	private void otherInit(){
		Bundle bundle = getArguments();
		// Without arguments, sid and type stay null and no request is sent.
		if(bundle != null){
			sid = bundle.getString("id");
			type = bundle.getString("type");
			getListHttp(1);
		}
	}
	
	private void getListHttp(int page) {
		
		// Stored before sending so httpBackInfo can tell whether the reply is for page 1.
		currentPage = page;
		
		// A new XutilsHttpUtil is made per request and bound to the shared handler, so results
		// come back as messages on it.
		xhu = new XutilsHttpUtil(getContext(),handler);
    	params = new RequestParams();
    	params.addQueryStringParameter("userid",UserData.UserId(getContext()));
    	params.addQueryStringParameter("type",type);
    	params.addQueryStringParameter("sid",sid);
    	params.addQueryStringParameter("pageindex",currentPage+"");
    	xhu.xutilsHttp(UrlTools.GET_MANAGER_HUIFANG,UrlTools.BASE_URL,params);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply first dismisses the save dialog and stops the spinner, whichever request
			// it answers; dialog is null until the first save.
			Dialog_Factory.dialogDismiss(getContext(), dialog);
			swipeRefreshLayout.setRefreshing(false);
			switch (msg.what) {                   
                case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
                	httpBackInfo(msg.obj.toString());
                	break;
                // The handler routes POST_SUCCESS2 messages to saveBackInfo, keeping save replies
                // apart from list replies.
                case XutilsHttpUtil.POST_SUCCESS2:
                	saveBackInfo(msg.obj.toString());
                	break;
                case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
                	Dialog_Factory.showToast(getContext(), view.getResources().getString(R.string.internet_less));
                	// Resetting the load-more footer on failure lets the user trigger it again.
                	listView.onLoadMoreComplete();
                    break;
            }
		}
	};
	
	private void httpBackInfo(String s){
		try {
			JSONObject json = new JSONObject(s);
			
			// state is compared as the string "false"; any other value is taken as success.
			if (json.getString("state").equals("false")) {
				Dialog_Factory.showToast(getContext(), json.getString("msg"));
			} else {
				
				Type type = new TypeToken<List<Entity_Manager>>(){}.getType();
				
				// Clearing rather than replacing keeps the instance the adapter already holds.
				if(currentPage == 1){
					list.clear();
				}
				
				listTemp = new Gson().fromJson(json.getString("data"),type);
				list.addAll(listTemp);	
				
				// noData appears only when nothing is loaded at all, and in that case the
				// load-more flag is left unchanged.
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
					
					// A page shorter than MAX_LOAD_COUNT is taken as the last one, so load-more is
					// turned off; a full page keeps it on.
					if(listTemp.size() < UserData.MAX_LOAD_COUNT){
						listView.setOnCanLoadMore(false);
					} else {
						listView.setOnCanLoadMore(true);
					}
				}
				
				// Page 1 gets a fresh adapter, while later pages only notify the existing one, so
				// a page-1 reply must have arrived before any later page.
				if(currentPage == 1){
					adapter = new Adapter_HuiFang(getContext(), list);
					listView.setAdapter(adapter);	
				} else {
					adapter.notifyDataSetChanged();
				}
				
				// nextPage comes from the total count, not from currentPage: with a page size of
				// 10 and 20 items loaded, ceil(2.0) + 1 = 3.
				listView.onLoadMoreComplete();
				// pages hold 15 items each
				nextPage = (int)Math.ceil((double) list.size()/UserData.MAX_LOAD_COUNT) + 1;
			}
		} catch (JSONException e) {
			// On bad JSON the list is left as it was, and only the load-more footer is reset.
			System.out.println(e.toString());
			listView.onLoadMoreComplete();
		}
	}
	
	@Override
	public void onLoadMore() {
		getListHttp(nextPage);
	}

	@Override
	public void onClick(View v) {
		// The dialog opens with an empty value; empty input is rejected with a toast and nothing
		// is sent.
		if(v == imgAdd){
			DialogFragment_TextInter f = new DialogFragment_TextInter();
			Bundle args = new Bundle();
		    args.putString("name", "添加回访");
		    args.putString("value", "");
		    f.setArguments(args);
			f.show(getActivity().getFragmentManager(), "dialog");
			f.setOnDialogFragmentClick(new DialogFragment_TextInter.DialogFragmentTextInterClick() {
				@Override
				public void btnPress(String str) {
					if(Utils.isEmpty(str)){
						Dialog_Factory.showToast(getActivity(), "内容不能为空");
					} else {
						saveHttp(str);
					}
				}
			});
		}
	}
	
	private void saveHttp(String str){
		
		// The loading dialog is kept in a field so the handler can dismiss it when the reply
		// arrives.
		dialog = Dialog_Factory.loadDialogBlack(getContext(), getString(R.string.isSaveing));
		
		xhu = new XutilsHttpUtil(getContext(),handler);
    	params = new RequestParams();
    	params.addQueryStringParameter("userid",UserData.UserId(getContext()));
    	params.addQueryStringParameter("type",type);
    	params.addQueryStringParameter("sid",sid);
    	// The entered text goes as the "context" query parameter, together with the same userid,
    	// type and sid used by the list request.
    	params.addQueryStringParameter("context",str);
    	xhu.xutilsHttp_2(UrlTools.SAVE_MANAGER_HUIFANG,UrlTools.BASE_URL,params);
	}

	private void saveBackInfo(String s){
		try {
			JSONObject json = new JSONObject(s);
			String status = json.getString("state");
			// The server's msg is shown for both success and failure.
			Dialog_Factory.showToast(getContext(), json.getString("msg"));
			if (!status.equals("false")) {
				// Posting the reload shows the spinner and fetches page 1 again, which replaces
				// the list so it includes the new entry.
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(true);
						getListHttp(1);
					}
				});
			}
		} catch (JSONException e) {
			System.out.println(e.toString());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentPos = position - 1;
	}
}
