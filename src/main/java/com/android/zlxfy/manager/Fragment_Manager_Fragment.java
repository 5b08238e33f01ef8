/*
 * Shows the current user's own rental or second-hand listings, chosen by the "src" argument, in a
 * paged pull-to-refresh list, and lets several be deleted at once. getListHttp sends a page
 * request, and the handler routes the reply to httpBackInfo, which replaces the rows for page 1 or
 * appends them for later pages; onLoadMore asks for nextPage. A long press turns on selection mode
 * with the bottom delete bar, after which taps toggle checks, and the delete button sends the
 * checked IDs through deleteListHttp, whose reply deleteBackInfo uses to drop rows. Every reply
 * arrives on the one handler, which also hides the progress dialog and the refresh spinner.
 */
package com.android.zlxfy.manager;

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

public class Fragment_Manager_Fragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    private View view;

    private PullRefreshAndLoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Adapter_Fang_List adapter;
    private TextView noData;
    private LinearLayout layoutDelete; // 底部的删除选项
    private TextView deleteCancel, deleteSelect, delete;

    /**
     * Page most recently requested; httpBackInfo reads it to choose between replacing and
     * appending, so it is set before each request goes out.
     */
    private int currentPage = 1;
    /**
     * Page asked for by onLoadMore, recomputed after each successful list reply from the number of
     * rows held.
     */
    private int nextPage; // 下一页

    private XutilsHttpUtil xhu = null;
    private RequestParams params;

    /**
     * Every row loaded so far across pages; the adapter is built on this same list object, so
     * changes here show after notifyDataSetChanged.
     */
    private ArrayList<Entity_Fang> list = new ArrayList<Entity_Fang>();
    /**
     * Rows of the latest page only, used to judge whether more pages may exist.
     */
    private ArrayList<Entity_Fang> listTemp = new ArrayList<Entity_Fang>();

    private Dialog dialog; // 网络请求提示框
    private String src; // 出租房或者二手房
    private int currentPos;
    /**
     * Comma-terminated IDs sent for deletion, kept so deleteBackInfo can match rows once the reply
     * arrives.
     */
    private String deleteIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, and it is detached
        // from any earlier parent first, because a view that still has a parent cannot be added to
        // a new container.
        if (view == null) {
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
        // findById must run before click and otherInit, which use the views it looks up.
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
        // 取消
        deleteCancel.setOnClickListener(this);
        // 全选/全不选
        deleteSelect.setOnClickListener(this);
        // 删除
        delete.setOnClickListener(this);

        // ListView的下拉刷新和上拉加载
        listView.setIsCanRefresh(false);
        // The list's own pull-to-refresh is switched off; refreshing comes from the
        // SwipeRefreshLayout set up in swipeRefreshInit, while the list keeps its load-more.
        listView.setOnLoadMoreListener(this);
        // listView的item点击和长按
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        swipeRefreshInit();
    }

    @SuppressWarnings("deprecation")
    private void swipeRefreshInit() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.common_blue);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
        // Posted so the spinner is switched on once the layout is attached, covering the first
        // load started in otherInit.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refreshing is refused while rows are being selected, since reloading page 1
                // would replace the list and lose the checks.
                if (adapter != null && adapter.isCheck) {
                    swipeRefreshLayout.setRefreshing(false);
                } else
                    getListHttp(1);
            }
        });

        listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(swipeRefreshLayout));
    }

    private void otherInit() {
        // 根据传值获取出租房或二手房
        Bundle bundle = getArguments();

        // With no arguments src stays unset and nothing is loaded.
        if (bundle != null) {
            src = bundle.getString("src");
            getListHttp(1);
        }

    }

    private void getListHttp(int page) {
        currentPage = page;
        // A new client and parameter set are made for each request; the reply comes back through
        // handler. Only "chuzu" and "ershou" send a request.
        xhu = new XutilsHttpUtil(getActivity(), handler);
        params = new RequestParams();
        params.addQueryStringParameter("userid", UserData.UserId(getActivity()));
        params.addQueryStringParameter("pageindex", "" + currentPage);
        // 出租房
        if (src.equals("chuzu"))
            xhu.xutilsHttp(UrlTools.GET_MANAGER_CHUZU, UrlTools.BASE_URL, params);
        // 二手房
        else if (src.equals("ershou"))
            xhu.xutilsHttp(UrlTools.GET_MANAGER_ERSHOU, UrlTools.BASE_URL, params);
    }

    // 获取房屋列表接口回参
    private void httpBackInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A "state" of "false" means the server refused; its "msg" is shown and the rows are
            // left unchanged.
            if (json.getString("state").equals("false")) {
                Dialog_Factory.showToast(getActivity(), json.getString("msg"));
            } else {

                Type type = new TypeToken<List<Entity_Fang>>() {
                }.getType();
                // Page 1 replaces the rows, while later pages append to them.
                if (currentPage == 1) {
                    list.clear();
                }

                listTemp = new Gson().fromJson(json.getString("data"), type);

                list.addAll(listTemp);
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                    // A page shorter than the page size means no more rows, so load-more is
                    // switched off; a full page keeps it on.
                    if (listTemp.size() < UserData.MAX_LOAD_COUNT) {
                        listView.setOnCanLoadMore(false);
                    } else {
                        listView.setOnCanLoadMore(true);
                    }
                }

                // Page 1 gets a fresh adapter, while later pages only refresh the existing one.
                if (currentPage == 1) {
                    adapter = new Adapter_Fang_List(getActivity(), list, "manager");
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                listView.onLoadMoreComplete();
                // Counts full pages held and asks for the next one; for example, with a page size
                // of 10 and 25 rows held, ceil(2.5) + 1 = 4.
                nextPage = (int) Math.ceil((double) list.size() / UserData.MAX_LOAD_COUNT) + 1;
            }
        } catch (JSONException e) {
            // A malformed reply is only printed, and the list keeps its previous rows.
            System.out.println(e.toString());
        }
    }

    @Override
    public void onLoadMore() {
        getListHttp(nextPage);
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the delete bar, resets the toggle label, clears every check and leaves
        // selection mode.
        if (v == deleteCancel) {
            layoutDelete.setVisibility(View.GONE);
            deleteSelect.setText("全选");
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setCheck(false);
            }
            adapter.setCheckLayout(false);
        } else if (v == deleteSelect) {
            // 全选/全不选切换
            if (deleteSelect.getText().toString().equals("全选")) {
                // The button label tracks the state: "全选" checks every loaded row, "全不选" unchecks
                // them all.
                deleteSelect.setText("全不选");
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCheck(true);
                }
            } else {
                deleteSelect.setText("全选");
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCheck(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (v == delete) {

            // Builds a comma-terminated string of checked IDs; rows 5 and 9 checked give "5,9,".
            // If nothing is checked the string stays empty and a toast asks for at least one.
            deleteIds = "";
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCheck()) {
                    deleteIds += list.get(i).getID() + ",";
                }
            }

            if (Utils.isEmpty(deleteIds)) {
                Dialog_Factory.showToast(getActivity(), "请至少选择一个删除项");
            } else {
                deleteListHttp(deleteIds);
            }
        }
    }

    private void deleteListHttp(String ids) {
        dialog = Dialog_Factory.loadDialogBlack(getActivity(), getString(R.string.isdeleteing));

        xhu = new XutilsHttpUtil(getActivity(), handler);
        params = new RequestParams();
        params.addQueryStringParameter("userid", UserData.UserId(getActivity()));
        // Strips the trailing comma, so "5,9," is sent as "5,9".
        params.addQueryStringParameter("ids", ids.substring(0, ids.length() - 1)); // 要去掉最后一个逗号
        if (src.equals("chuzu"))
            xhu.xutilsHttp_2(UrlTools.DELETE_MANAGER_CHUZU, UrlTools.BASE_URL, params);
        else if (src.equals("ershou"))
            xhu.xutilsHttp_2(UrlTools.DELETE_MANAGER_ERSHOU, UrlTools.BASE_URL, params);
    }

    // 删除房屋接口回参
    private void deleteBackInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("state").equals("false")) {
                Dialog_Factory.showToast(getActivity(), json.getString("msg"));
            } else {
                // 移出item
                for (int i = 0; i < Utils.strToArray(deleteIds, ",").length; i++) {
                    // On success every row whose ID appears in deleteIds is removed from the list.
                    for (int j = 0; j < list.size(); j++) {
                        if (Utils.strToArray(deleteIds, ",")[i].equals(list.get(j).getID())) {
                            listView.removeFooter();
                            list.remove(j);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

                // 数据没了
                if (list.size() == 0) {
                    // Once no rows remain, selection mode is closed and page 1 is requested again
                    // with the spinner shown.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list view's position is one more than the row's index in list, so one is subtracted
        // before indexing.
        currentPos = position - 1;
        // Outside selection mode a tap opens the listing's detail screen with its source, ID and
        // type; inside it the tap toggles that row's check.
        if (!adapter.isCheck) {
            // 列表跳房屋信息
            Intent intent = new Intent(getActivity(), Activity_Fang_Info.class);
            intent.putExtra("src", src);
            intent.putExtra("id", list.get(currentPos).getID()); // 房屋id
            intent.putExtra("type", list.get(currentPos).getType());
            startActivity(intent);
        } else {
            if (list.get(currentPos).getCheck()) {
                list.get(currentPos).setCheck(false);
            } else {
                list.get(currentPos).setCheck(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        currentPos = position - 1;
        // A long press outside selection mode shows the delete bar, checks the pressed row and
        // turns on selection mode; inside it nothing changes.
        if (!adapter.isCheck) {
            layoutDelete.setVisibility(View.VISIBLE);
            list.get(currentPos).setCheck(true);
            adapter.setCheckLayout(true);
        }
        // Returning true consumes the long press so it is not also delivered as a click.
        return true;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, success or failure, first hides the dialog and the refresh spinner;
            // list replies then go to httpBackInfo and delete replies to deleteBackInfo.
            Dialog_Factory.dialogDismiss(getActivity(), dialog);
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
            case XutilsHttpUtil.FINALHTTP_RETURN_SUCCESS:
                httpBackInfo(msg.obj.toString());
                break;
            case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
                Dialog_Factory.showToast(getActivity(), view.getResources().getString(R.string.internet_less));
                // After a failure the load-more footer is reset so another page can be requested
                // later.
                listView.onLoadMoreComplete();
                break;
            case XutilsHttpUtil.POST_SUCCESS2:
                deleteBackInfo(msg.obj.toString());
                break;
            }
        }
    };

}
