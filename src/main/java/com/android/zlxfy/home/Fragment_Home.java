/*
 * Shows a paged list of Entity_Fang records for the user's saved city and lets the user change
 * city or open a record. Requests go out through XutilsHttpUtil, and replies come back as messages
 * to handler, which sends list replies to httpBackInfo and city-change replies to changeBackInfo.
 * getListHttp(page) stores the page in currentPage so the reply knows whether to replace or
 * append, and each successful load computes nextPage for onLoadMore. The city picker's result
 * starts changeCityHttp, whose accepted reply saves the city and reloads page 1. Both taps are
 * blocked with a toast while UserGuoQi returns "true".
 */
package com.android.zlxfy.home;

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

/**
 * 同城房源
 */
public class Fragment_Home extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * Kept across onCreateView calls so the layout is inflated once and its views and state are
     * reused.
     */
    private View view;
    private TextView textCity, noData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Dialog dialog;
    private RequestParams params;
    private PullRefreshAndLoadMoreListView listView;
    private XutilsHttpUtil xhu = null;
    private String cityName, cityId;
    private Adapter_Fang_List adapter;
    /**
     * Backing list shared with the adapter; pages are appended to this same object, so
     * notifyDataSetChanged is enough after page 1.
     */
    private ArrayList<Entity_Fang> list = new ArrayList<Entity_Fang>();
    /**
     * Holds only the page parsed last, which decides whether more pages may follow.
     */
    private ArrayList<Entity_Fang> listTemp = new ArrayList<Entity_Fang>();
    /**
     * currentPage is the page of the latest request; nextPage is set after each successful load;
     * currentPos indexes list for the last tapped row.
     */
    private int currentPage = 1, nextPage, currentPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 防止每次重新加载
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        // A reused view can still be attached to the old container, and adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so view is set; findById must come first because click and
        // otherInit use the fields it fills.
        findById();
        click();
        otherInit();
    }

    private void findById() {
        textCity = (TextView) view.findViewById(R.id.textCity);
        textCity.setText(UserData.UserCityName(getActivity()));
        noData = (TextView) view.findViewById(R.id.noData);
        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
    }

    private void click() {
        textCity.setOnClickListener(this);
        // The list's own pull-down refresh is off; SwipeRefreshLayout handles pull-down and the
        // list only handles load more.
        listView.setIsCanRefresh(false);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        swipeRefreshInit();
    }

    private void swipeRefreshInit() {
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeLayout);
        // 进度圈的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.common_blue);
        // 进度圈的大小
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // 进度圈的结束位置
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
        // Posted so the spinner is switched on once the layout has been attached; the handler
        // switches it off when any reply arrives.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down always reloads from page 1, which clears list in httpBackInfo.
                getListHttp(1);
            }
        });

        listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(swipeRefreshLayout));
    }

    private void otherInit() {
        getListHttp(1);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, whatever its kind, closes the dialog and stops the spinner before being
            // handled.
            Dialog_Factory.dialogDismiss(getActivity(), dialog);
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
                    Dialog_Factory.showToast(getActivity(), view.getResources().getString(R.string.internet_less));
                    // Ends the list's load-more state so scrolling can request the page again.
                    listView.onLoadMoreComplete();
                    break;
                // The two success codes separate list replies (xutilsHttp) from city-change
                // replies (xutilsHttp_2).
                case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
                    httpBackInfo(msg.obj.toString());
                    break;
                case XutilsHttpUtil.POST_SUCCESS2:
                    changeBackInfo(msg.obj.toString());
                    break;
            }
        }
    };

    private void getListHttp(int page) {
        // Must be set before sending, because httpBackInfo reads it to decide whether to clear
        // list and recreate the adapter.
        currentPage = page;
        xhu = new XutilsHttpUtil(getActivity(), handler);
        params = new RequestParams();
        // The city comes from saved user data, not from the cityId field filled by the picker.
        params.addQueryStringParameter("userid", UserData.UserId(getActivity()));
        params.addQueryStringParameter("cityid", UserData.UserCityId(getActivity()));
        params.addQueryStringParameter("flag", "1");
        params.addQueryStringParameter("pageindex", currentPage + "");
        xhu.xutilsHttp(UrlTools.GET_NOREAD_LIST, UrlTools.BASE_URL, params);
    }

    private void httpBackInfo(String string) {
        try {
            JSONObject json = new JSONObject(string);
            // A server-side failure arrives as state "false" with the reason in msg; list is left
            // as it was.
            if (json.getString("state").equals("false")) {
                Dialog_Factory.showToast(getActivity(), json.getString("msg"));
            } else {
                Type type = new TypeToken<List<Entity_Fang>>() {
                }.getType();
                // Page 1 replaces the content, later pages are appended.
                if (currentPage == 1) {
                    list.clear();
                }
                listTemp = new Gson().fromJson(json.getString("data"), type);
                list.addAll(listTemp);
                // The empty label depends on the total list, not on the size of the last page.
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                    // A page shorter than MAX_LOAD_COUNT is taken as the last one. With
                    // MAX_LOAD_COUNT 10, a page of 10 keeps load more on; if the next page returns
                    // 0, it is switched off.
                    if (listTemp.size() < UserData.MAX_LOAD_COUNT) {
                        listView.setOnCanLoadMore(false);
                    } else {
                        listView.setOnCanLoadMore(true);
                    }
                }
                if (currentPage == 1) {
                    // Page 1 gets a new adapter bound to list; later pages only notify it.
                    adapter = new Adapter_Fang_List(getActivity(), list, "home");
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // 加载数据完毕
                listView.onLoadMoreComplete();
                // Derived from the total count: with MAX_LOAD_COUNT 10 and 20 items, ceil(2.0) + 1
                // = 3; with 25 items it is 4, but load more is already off then.
                nextPage = (int) Math.ceil((double) list.size() / UserData.MAX_LOAD_COUNT) + 1;
            }
        } catch (JSONException e) {
            System.out.println(e.toString());
            // A parse failure also ends the load-more state so the list is not left waiting.
            listView.onLoadMoreComplete();
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the page computed by the last successful load.
        getListHttp(nextPage);
    }

    @Override
    public void onClick(View v) {
        if (v == textCity) {
            if(UserData.UserGuoQi(getActivity()).equals("true")) {
                Dialog_Factory.showToastLong(getActivity(), "账号已过期, 请充值");
            } else {
                Intent intent = new Intent(getActivity(), Activity_City.class);
                // Request code 0 marks the city picker in onActivityResult.
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Shifted by one to turn the list view position into an index in list, which assumes one
        // row above the data.
        currentPos = position - 1;
        if(UserData.UserGuoQi(getActivity()).equals("true")) {
            Dialog_Factory.showToastLong(getActivity(), "账号已过期, 请充值");
        } else {
            Intent intent = new Intent(getActivity(), Activity_Fang_Save.class);
            // Passes id, link and flag of the tapped record; request code 1 is used for the detail
            // screen.
            intent.putExtra("id", list.get(currentPos).getID());
            intent.putExtra("url", list.get(currentPos).getLink());
            intent.putExtra("flag", list.get(currentPos).getFlag());
            startActivityForResult(intent, 1);
        }
    }

    private void changeCityHttp() {
        xhu = new XutilsHttpUtil(getActivity(), handler);
        params = new RequestParams();
        params.addQueryStringParameter("userid", UserData.UserId(getActivity()));
        // cityId is the value the picker returned in onActivityResult.
        params.addQueryStringParameter("cityid", cityId);
        // The second request method makes the reply arrive as POST_SUCCESS2, so it is routed to
        // changeBackInfo.
        xhu.xutilsHttp_2(UrlTools.CHANGE_USER_CITY, UrlTools.BASE_URL, params);
    }

    private void changeBackInfo(String string) {
        try {
            JSONObject json = new JSONObject(string);
            if (json.getString("state").equals("false")) {
                Dialog_Factory.showToast(getActivity(), json.getString("msg"));
            } else {
                // The new city is shown and saved only after the server accepts it, and then the
                // list is reloaded from page 1.
                textCity.setText(cityName);
                Utils.Set_Data_To_Save(getActivity(), "SouFangYuan", "CityID", cityId);
                Utils.Set_Data_To_Save(getActivity(), "SouFangYuan", "CityName", cityName);
                getListHttp(1);
            }
        } catch (JSONException e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city picker is request 0 and answers with the city; the detail screen answers
        // resultCode 1 once its record has loaded.
        if (data != null) {
            if (requestCode == 0) {
                // Stored in fields because changeCityHttp and changeBackInfo read them later.
                cityId = data.getStringExtra("id");
                cityName = data.getStringExtra("name");
                // changeCityHttp runs later from the main thread's queue rather than inside this
                // callback.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        changeCityHttp();
                    }
                });
            }
            // Uses currentPos from onItemClick to mark the row "已读" locally, without reloading the
            // list.
            if (resultCode == 1) {
                if(list.get(currentPos).getHasRead().equals("未读")) {
                    list.get(currentPos).setHasRead("已读");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
