/*
 * Shows one rental-request listing as a seven-row list of title/value pairs and lets the user edit
 * it and save it back to the server. onActivityCreated wires the views, then otherInit reads the
 * "src" and "data" arguments and builds the rows once through dataInit. The first press on textAct
 * enables editing, and later presses call saveListHttp. Its reply reaches handler and then
 * saveBackInfo, which either closes the hosting activity or leaves edit mode, depending on src.
 * Rows are addressed by fixed indexes that follow titleArray's order, so list is the state that
 * dataInit, onClick, onItemClick and saveListHttp share.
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

public class Fragment_FangDetail_QiuZu extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    private View view;
    private Adapter_Fang_Save adapter;
    private ListView listView;
    private TextView noData, textAct;
    private ImageView imgPhone;
    /**
     * False means view-only, where row taps do nothing; once true, row taps open the input dialog
     * and textAct saves.
     */
    private Boolean isCanEdit = false;
    private String src;
    private XutilsHttpUtil xhu = null;
    /**
     * Holds one Entity_Manager per titleArray entry, in the same order; index 2 is read as the
     * phone number.
     */
    private ArrayList<Entity_Manager> list = new ArrayList<Entity_Manager>();
    private RequestParams params;
    private Dialog dialog;
    /**
     * Row of the last tap, read later by the dialog callback rather than captured at tap time.
     */
    private int currentPos;
    /**
     * The order here fixes each row's index, for example 2 for "电话" (phone) and 6 for "说明"
     * (description), and saveListHttp relies on those indexes.
     */
    private String[] titleArray = new String[]{"房源", "发布人", "电话", "地址", "户型", "租金", "说明"};
    /**
     * The listing passed in; its ID, imgs and type are sent on save but are not shown as editable
     * rows.
     */
    private Entity_Fang entity;
    private SwipeRefreshLayout swipeRefreshLayout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so it must be detached from any
        // previous parent before it is returned, because a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_fangdetail_fang,
                    container, false);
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

    private void swipeRefreshInit() {
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.common_blue);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pulling only hides the spinner again; nothing is reloaded, since the
                        // data comes from the arguments.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
        listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(
                swipeRefreshLayout));
    }

    private void otherInit() {
        Bundle bundle = getArguments();
        // The isEmpty guard stops a second onActivityCreated on the same instance from appending
        // seven more rows to list.
        if (bundle != null && list.isEmpty()) {
            src = bundle.getString("src");
            entity = (Entity_Fang) bundle.getSerializable("data");
            dataInit(entity);
        }
    }

    private void dataInit(Entity_Fang entity) {
        // Creates the seven titled rows first, then fills each one's value by index from the
        // entity's matching getter.
        for (int i = 0; i < titleArray.length; i++) {
            Entity_Manager entitySave = new Entity_Manager();
            entitySave.setTitle(titleArray[i]);
            list.add(entitySave);
        }
        list.get(0).setName(entity.getTitle());
        list.get(1).setName(entity.getRealName());
        list.get(2).setName(entity.getMobile());
        list.get(3).setName(entity.getAddress());
        list.get(4).setName(entity.getHuXing());
        list.get(5).setName(entity.getZuJin());
        list.get(6).setName(entity.getContext());

        adapter = new Adapter_Fang_Save(getActivity(), list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // textAct is a two-state toggle: the first press switches to edit mode and relabels it
        // "保存" (save), and every later press saves.
        if (v == textAct) {
            if (isCanEdit) {
                saveListHttp();
            } else {
                isCanEdit = true;
                textAct.setText("保存");
            }
        } else if (v == imgPhone) {
            // Reads row 2, so a number the user has edited is the one dialled.
            if (Utils.isEmpty(list.get(2).getName())) {
                Dialog_Factory.showToast(getActivity(), "暂无电话号码");
            } else {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + list.get(2).getName()));
                startActivity(phoneIntent);
            }
        }
    }

    /**
     * Created with the main thread's looper. Every reply first dismisses the save dialog and stops
     * the spinner, then is handled by its what code.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Dialog_Factory.dialogDismiss(getActivity(), dialog);
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case XutilsHttpUtil.POST_SUCCESS2:
                    // The reply body arrives in msg.obj and is parsed as JSON.
                    saveBackInfo(msg.obj.toString());
                    break;
                case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
                    Dialog_Factory.showToast(getActivity(), view.getResources().getString(R.string.internet_less));
                    break;
            }
        }
    };

    public void saveListHttp() {
        dialog = Dialog_Factory.loadDialogBlack(getActivity(), getString(R.string.isSaveing));
        xhu = new XutilsHttpUtil(getActivity(), handler);
        params = new RequestParams();
        // "web" sends an empty id and "manager" sends the listing's ID; any other src sends no id
        // parameter.
        if (src.equals("web")) {
            params.addQueryStringParameter("id", "");
        } else if (src.equals("manager")) {
            params.addQueryStringParameter("id", entity.getID());
        }
        params.addQueryStringParameter("userid", UserData
                .UserId(getActivity()));
        params.addQueryStringParameter("title", list.get(0).getName());
        params.addQueryStringParameter("realname", list.get(1).getName());
        params.addQueryStringParameter("mobile", list.get(2).getName());
        params.addQueryStringParameter("address", list.get(3).getName());
        params.addQueryStringParameter("huxing", list.get(4).getName());
        params.addQueryStringParameter("zujin", list.get(5).getName());
        // The description and image list go in the request body, while the other fields go in the
        // query string.
        params.addBodyParameter("context", list.get(6).getName());
        params.addBodyParameter("imgs", entity.getImgs());
        params.addQueryStringParameter("type", entity.getType());
        xhu.xutilsHttp_2(UrlTools.SAVE_FANGYUAN_CHUZU,
                UrlTools.BASE_URL, params);
    }

    private void saveBackInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The server's msg is shown as a toast whatever the state, and any state other than
            // "false" counts as success.
            String status = json.getString("state");
            Dialog_Factory.showToast(getActivity(), json.getString("msg"));
            if (!status.equals("false")) {
                if (src.equals("web") && getActivity() != null) {
                    Intent intent = new Intent();
                    // Result code 0 has the same value as Activity.RESULT_CANCELED; the calling
                    // activity receives it together with an empty intent.
                    getActivity().setResult(0, intent);
                    getActivity().finish();
                } else if (src.equals("manager")) {
                    isCanEdit = false;
                    textAct.setText("编辑");
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only printed, so neither the toast nor the mode change happens.
            System.out.println(e.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        currentPos = position;
        if (isCanEdit) {
            DialogFragment_TextInter f = new DialogFragment_TextInter();
            Bundle args = new Bundle();
            args.putString("name", list.get(currentPos).getTitle());
            args.putString("value", list.get(currentPos).getName());
            f.setArguments(args);
            // Uses the activity's platform FragmentManager; the listener is attached after show,
            // which still works because btnPress fires only on a later user press.
            f.show(getActivity().getFragmentManager(), "dialog");
            f.setOnDialogFragmentClick(new DialogFragment_TextInter.DialogFragmentTextInterClick() {
                @Override
                public void btnPress(String text) {
                    // Empty input is rejected with a toast, and the row keeps its previous value.
                    if (Utils.isEmpty(text)) {
                        Dialog_Factory.showToast(getActivity(), "内容不能为空");
                    } else {
                        list.get(currentPos).setName(text);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

}
