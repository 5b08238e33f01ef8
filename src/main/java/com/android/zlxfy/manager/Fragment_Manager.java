/*
 * Lists the user's listings from GET_NOREAD_LIST page by page, filtered by user id and city id,
 * and marks an opened item as read. onActivityCreated wires the views and requests page 1. A swipe
 * refresh also reloads page 1, and the list's load-more requests nextPage. Every reply goes
 * through handler to httpBackInfo, which parses the data array with Gson, replaces or extends
 * list, turns load-more on or off and computes nextPage. Tapping an item opens Activity_Fang_Save
 * for a result, and onActivityResult then changes that row from unread to read.
 */
package com.android.zlxfy.manager;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.UserData;
import com.android.zlxfy.adapter.Adapter_Fang_List;
import com.android.zlxfy.entity.Entity_Fang;
import com.android.zlxfy.home.Activity_Fang_Save;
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

public class Fragment_Manager extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * currentPage is the page of the latest request, and httpBackInfo reads it to decide between
     * replacing and appending; currentPos is the list index of the last tapped item.
     */
    private int currentPage = 1, nextPage, currentPos;
    private String cityName, cityId;
    private View view;
    private Dialog dialog;
    private Adapter_Fang_List adapter;
    private PullRefreshAndLoadMoreListView listView;
    private TextView textCity, noData, rightText;
    private XutilsHttpUtil xhu = null;
    private ArrayList<Entity_Fang> list = new ArrayList<>();
    /**
     * Holds only the most recently parsed page, and its size decides whether more pages can be
     * loaded.
     */
    private ArrayList<Entity_Fang> listTemp = new ArrayList<>();
    private RequestParams params;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_manager, container, false);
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
        noData = (TextView) view.findViewById(R.id.noData);
        rightText = (TextView) view.findViewById(R.id.rightText);
        listView = (PullRefreshAndLoadMoreListView) view
                .findViewById(R.id.listView);
    }

    private void click() {
        rightText.setOnClickListener(this);
        // The list's own pull-to-refresh is turned off, so refreshing is done only by the
        // surrounding SwipeRefreshLayout.
        listView.setIsCanRefresh(false);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        swipeRefreshInit();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed on every reply; a 200 or 404 reply stops the refresh spinner.
            Dialog_Factory.dialogDismiss(getActivity(), dialog);
            switch (msg.what) {
                // On success, load-more completion is left to httpBackInfo.
                case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
                    swipeRefreshLayout.setRefreshing(false);
                    httpBackInfo(msg.obj.toString());
                    break;
                case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
                    swipeRefreshLayout.setRefreshing(false);
                    Dialog_Factory.showToast(getActivity(), view.getResources().getString(R.string.internet_less));
                    // Load-more is also ended on failure, so the footer can trigger another
                    // attempt.
                    listView.onLoadMoreComplete();
                    break;
            }
        }
    };

    private void swipeRefreshInit() {
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.common_blue);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
        // Posting defers setRefreshing(true) until the layout has been attached, so the spinner
        // appears for the first load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh restarts at page 1, and list is cleared only when that reply
                        // succeeds.
                        getListHttp(1);
                    }
                });
        listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(
                swipeRefreshLayout));
    }

    private void otherInit() {
        getListHttp(1);
    }

    private void getListHttp(int page) {
        // currentPage is stored before sending; the reply is matched to it rather than to a page
        // number in the response.
        currentPage = page;
        xhu = new XutilsHttpUtil(getActivity(), handler);
        params = new RequestParams();
        params.addQueryStringParameter("userid", UserData.UserId(getActivity()));
        params.addQueryStringParameter("cityid", UserData.UserCityId(getActivity()));
        params.addQueryStringParameter("flag", "2");
        params.addQueryStringParameter("pageindex", currentPage + "");
        xhu.xutilsHttp(UrlTools.GET_NOREAD_LIST,
                UrlTools.BASE_URL, params);
    }

    private void httpBackInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // On a "false" state the current items stay as they are, and only the message and
            // load-more completion are handled.
            if (json.getString("state").equals("false")) {
                Dialog_Factory.showToast(getActivity(), json.getString("msg"));
                listView.onLoadMoreComplete();
            } else {
                Type type = new TypeToken<List<Entity_Fang>>() {}.getType();
                // Clearing waits until a successful page-1 reply, so a failed refresh keeps the
                // old items.
                if (currentPage == 1) {
                    list.clear();
                }
                listTemp = new Gson().fromJson(json.getString("data"), type);
                list.addAll(listTemp);
                // When list is empty, only noData is shown, and the load-more flag keeps its
                // previous setting.
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                    // A page holds 15 items; a shorter page means the end was reached
                    if (listTemp.size() < UserData.MAX_LOAD_COUNT) {
                        listView.setOnCanLoadMore(false);
                    } else {
                        listView.setOnCanLoadMore(true);
                    }
                }

                // Page 1 builds a new adapter over list, and later pages only notify the existing
                // one, since the same list object was extended.
                if (currentPage == 1) {
                    adapter = new Adapter_Fang_List(getActivity(), list, "home");
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                listView.onLoadMoreComplete();
                // Counts the loaded pages and adds one; for example, 20 items at 10 per page give
                // ceil(2)+1 = 3, and 25 give ceil(2.5)+1 = 4.
                nextPage = (int) Math.ceil((double) list.size() / UserData.MAX_LOAD_COUNT) + 1;
            }
        } catch (JSONException e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page that the last successful reply computed.
        getListHttp(nextPage);
    }

    @Override
    public void onClick(View v) {
        if (v == rightText) {
            startActivity(new Intent(getActivity(), Activity_Manager.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list view has a header, so positions are shifted by one
        currentPos = position - 1;
        // An expired account, where UserGuoQi returns "true", gets a top-up toast instead of the
        // detail screen.
        if (UserData.UserGuoQi(getActivity()).equals("true")) {
            Dialog_Factory.showToastLong(getActivity(), "账号已过期, 请充值");
        } else {
            // Passes the item's id, link and flag, and uses request code 1 so the result comes
            // back to onActivityResult.
            Intent intent = new Intent(getActivity(), Activity_Fang_Save.class);
            intent.putExtra("id", list.get(currentPos).getID());
            intent.putExtra("url", list.get(currentPos).getLink());
            intent.putExtra("flag", list.get(currentPos).getFlag());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A row is marked read only when data is present and resultCode is 1; requestCode is not
        // checked, and the row is the one at currentPos.
        if(data!=null){
            if(resultCode == 1){
                // Only the literal "未读" (unread) is replaced by "已读" (read), and the list is
                // refreshed only when it actually changes.
                if(list.get(currentPos).getHasRead().equals("未读")){
                    list.get(currentPos).setHasRead("已读");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
