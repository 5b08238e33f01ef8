/*
 * Shows one second-hand sale listing as 19 title/value rows and lets the user edit it and save it
 * to the server. Arguments give a source tag and an Entity_Fang. dataInit fills rows by index in
 * titleArray order, and saveListHttp sends those same indices under fixed parameter names, so both
 * must change together. Rows 12 and 17 start empty instead of coming from the entity. A tap on
 * textAct toggles into edit mode, where tapped rows open a text dialog; the following tap posts
 * the rows, and handler passes the reply to saveBackInfo, which closes the screen or leaves edit
 * mode depending on the tag.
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

public class Fragment_FangDetail_ErShou extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View view;
    private ListView listView;
    private TextView textAct, noData;
    private ImageView imgPhone;
    /**
     * Read from the "src" argument. Only "web" and "manager" change behaviour: they choose the id
     * that is sent and the step taken after a successful save.
     */
    private String src; // 标示
    /**
     * Starts false. The first tap on textAct sets it, after which row taps open the editor and the
     * next textAct tap saves.
     */
    private Boolean isCanEdit = false; // 是否能编辑列表
    private SwipeRefreshLayout swipeRefreshLayout;
    private XutilsHttpUtil xhu = null;
    private RequestParams params;
    private Dialog dialog;
    private Entity_Fang entity;
    /**
     * Last tapped row index. The dialog callback reads it when the user confirms.
     */
    private int currentPos;

    private Adapter_Fang_Save adapter;
    /**
     * Filled once by dataInit with one row per title. Edits replace row names in place, and
     * saveListHttp reads them by index.
     */
    private ArrayList<Entity_Manager> list = new ArrayList<>();
    /**
     * Defines the 19 row positions. Index 2 is the phone, 4 the sale price, 5 the unit price and
     * 18 the description, which is sent as the "context" body field.
     */
    private String[] titleArray = {"房源", "发布人", "电话", "户型", "售价", "单价", "地址", "小区", "面积",
            "月供", "首付", "楼层", "押付方式", "朝向", "装修", "类型", "年代", "配置", "说明"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time; later calls reuse the same view object.
        if (view == null) view = inflater.inflate(R.layout.fragment_fangdetail_fang, container, false);
        ViewGroup parent = (ViewGroup) view.getParent();
        // A reused view can still belong to its old container and must be detached before it is
        // returned, or Android rejects adding a child that already has a parent.
        if (parent != null) parent.removeView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookups must come first, since click and otherInit dereference the found views.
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
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.common_blue);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh gesture has no loading behind it, so the spinner is turned off
                // immediately.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        listView.setOnScrollListener(new Utils.SwipeListViewOnScrollListener(swipeRefreshLayout));
    }

    private void otherInit() {
        Bundle bundle = getArguments();
        // Skips setup when rows already exist, so running onActivityCreated again on the same
        // instance does not duplicate all 19 rows.
        if (bundle != null && list.isEmpty()) {
            src = bundle.getString("src");
            entity = (Entity_Fang) bundle.getSerializable("data");
            dataInit(entity);
        }
    }

    private void dataInit(Entity_Fang entity) {
        // Creates every titled row before the indexed setName calls below, which would fail on
        // missing indices.
        for (int i = 0; i < titleArray.length; i++) {
            Entity_Manager entitySave = new Entity_Manager();
            entitySave.setTitle(titleArray[i]);
            list.add(entitySave);
        }
        list.get(0).setName(entity.getTitle());
        list.get(1).setName(entity.getRealName());
        list.get(2).setName(entity.getMobile());
        list.get(3).setName(entity.getHuXing());
        list.get(4).setName(entity.getShouJia());
        list.get(5).setName(entity.getDanJia());
        list.get(6).setName(entity.getAddress());
        list.get(7).setName(entity.getXiaoQu());
        list.get(8).setName(entity.getMianJi());
        list.get(9).setName(entity.getYueGong());
        list.get(10).setName(entity.getShouFu());
        list.get(11).setName(entity.getLouCeng());
        // The 押付方式 row is not read from the entity and starts empty. It is later sent as "yafu"
        // with whatever the user typed.
        list.get(12).setName("");
        list.get(13).setName(entity.getChaoXiang());
        list.get(14).setName(entity.getZhuangXiu());
        list.get(15).setName(entity.getLeiXing());
        list.get(16).setName(entity.getNianDai());
        // The 配置 row also starts empty and is later sent as "peizhi".
        list.get(17).setName("");
        list.get(18).setName(entity.getContext());

        // The adapter shares list, so edits appear after notifyDataSetChanged.
        adapter = new Adapter_Fang_Save(getActivity(), list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == textAct) {
            // The first tap switches on editing and shows "保存". Each later tap sends the current
            // rows, and only a successful "manager" reply switches editing off.
            if (isCanEdit) {
                saveListHttp();
            } else {
                isCanEdit = true;
                textAct.setText("保存");
            }
        } else if (v == imgPhone) {
            // Uses the phone row's current, possibly edited, value. If Utils.isEmpty reports it
            // empty, only a toast appears.
            if (Utils.isEmpty(list.get(2).getName())) {
                Dialog_Factory.showToast(getActivity(), "暂无电话号码");
            } else {
                // ACTION_DIAL fills the number into the dialer without calling it.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + list.get(2).getName()));
                startActivity(phoneIntent);
            }
        }
    }

    /**
     * 将编辑后的房源信息保存到服务器
     */
    public void saveListHttp() {
        // The loading dialog is dismissed in handler once a reply message arrives.
        dialog = Dialog_Factory.loadDialogBlack(getActivity(), getString(R.string.isSaveing));
        xhu = new XutilsHttpUtil(getActivity(), handler);
        params = new RequestParams();
        // Relies on src having been set by otherInit, since equals is called on it. "web" sends an
        // empty id, "manager" sends the entity id, and other values send no id.
        if (src.equals("web")) {
            params.addQueryStringParameter("id", "");
        } else if (src.equals("manager")) {
            params.addQueryStringParameter("id", entity.getID());
        }
        params.addQueryStringParameter("userid", UserData.UserId(this.getActivity()));
        params.addQueryStringParameter("title", list.get(0).getName());
        params.addQueryStringParameter("realname", list.get(1).getName());
        params.addQueryStringParameter("mobile", list.get(2).getName());
        params.addQueryStringParameter("huxing", list.get(3).getName());
        params.addQueryStringParameter("shoujia", list.get(4).getName());
        params.addQueryStringParameter("danjia", list.get(5).getName());
        params.addQueryStringParameter("address", list.get(6).getName());
        params.addQueryStringParameter("xiaoqu", list.get(7).getName());
        params.addQueryStringParameter("mianji", list.get(8).getName());
        params.addQueryStringParameter("yuegong", list.get(9).getName());
        params.addQueryStringParameter("shoufu", list.get(10).getName());
        params.addQueryStringParameter("louceng", list.get(11).getName());
        params.addQueryStringParameter("yafu", list.get(12).getName());
        params.addQueryStringParameter("chaoxiang", list.get(13).getName());
        params.addQueryStringParameter("zhuangxiu", list.get(14).getName());
        params.addQueryStringParameter("leixing", list.get(15).getName());
        params.addQueryStringParameter("niandai", list.get(16).getName());
        params.addQueryStringParameter("peizhi", list.get(17).getName());
        // The description and image value travel in the body. Every other field, including type,
        // is a query-string parameter.
        params.addBodyParameter("context", list.get(18).getName());
        params.addBodyParameter("imgs", entity.getImgs());
        params.addQueryStringParameter("type", entity.getType());
        // Sends to the second-hand save endpoint. The outcome comes back as a message to handler.
        xhu.xutilsHttp_2(UrlTools.SAVE_FANGYUAN_ERSHOU, UrlTools.BASE_URL, params);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both outcomes first close the loading dialog and stop any refresh spinner. Other
            // message codes end there.
            Dialog_Factory.dialogDismiss(getActivity(), dialog);
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case XutilsHttpUtil.FINALHTTP_TAG_FAILED:
                    Dialog_Factory.showToast(getActivity(), view.getResources().getString(R.string.internet_less));
                    break;
                case XutilsHttpUtil.POST_SUCCESS2:
                    // The response text in msg.obj is handed to saveBackInfo.
                    saveBackInfo(msg.obj.toString());
                    break;
            }
        }
    };

    private void saveBackInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("state");
            Dialog_Factory.showToast(getActivity(), json.getString("msg"));
            // Success means any state except the exact text "false". The server's msg is shown
            // first either way, and JSON that cannot be parsed or lacks a key is only printed.
            if (!status.equals("false")) {
                // For "web", the host activity receives result code 0 with an empty intent and
                // finishes. For "manager", editing ends and the label returns to "编辑".
                if (src.equals("web") && getActivity() != null) {
                    Intent intent = new Intent();
                    getActivity().setResult(0, intent);
                    getActivity().finish();
                } else if (src.equals("manager")) {
                    isCanEdit = false;
                    textAct.setText("编辑");
                }
            }
        } catch (JSONException e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored on every tap, although it is used only when editing.
        currentPos = position;
        if (isCanEdit) {
            DialogFragment_TextInter f = new DialogFragment_TextInter();
            Bundle args = new Bundle();
            // For example, tapping position 5 opens the dialog titled "单价" with the current unit
            // price.
            args.putString("name", list.get(currentPos).getTitle());
            args.putString("value", list.get(currentPos).getName());
            f.setArguments(args);
            f.show(getActivity().getFragmentManager(), "dialog");
            f.setOnDialogFragmentClick(new DialogFragment_TextInter.DialogFragmentTextInterClick() {
                @Override
                public void btnPress(String input) {
                    // Input that Utils.isEmpty rejects triggers a toast and keeps the old value.
                    // Otherwise the row is replaced and the list is refreshed.
                    if (Utils.isEmpty(input))
                        Dialog_Factory.showToast(getActivity(), "内容不能为空");
                    else {
                        list.get(currentPos).setName(input);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
