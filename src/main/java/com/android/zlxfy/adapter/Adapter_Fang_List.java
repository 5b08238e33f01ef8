/*
 * Binds a list of Entity_Fang items into rows that show a cleaned title, a flag name, a read
 * marker and a creation time, laid out as "flag - read - time". Rows reuse their views through a
 * ViewHolder kept in the view's tag. setCheckLayout switches the whole list into or out of a
 * select mode, in which each row shows a check box set from that item's own check value.
 */
package com.android.zlxfy.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.entity.Entity_Fang;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 房源列表的适配器
 * 
 */

public class Adapter_Fang_List extends BaseAdapter {

    private Context context;
    private List<Entity_Fang> list;
    private BitmapUtils bitmap;// 加载图片

    private String src;
    /**
     * Setting this field directly does not redraw the rows; setCheckLayout also calls
     * notifyDataSetChanged.
     */
    public Boolean isCheck = false;

    public Adapter_Fang_List(Context context, List<Entity_Fang> list,
            String src) {
        this.context = context;
        this.list = list;
        this.src = src;
        bitmap = new BitmapUtils(context);
        bitmap.configDefaultLoadFailedImage(R.drawable.img_default_load);
        bitmap.configDefaultLoadingImage(R.drawable.img_default_load);
    }

    public void setCheckLayout(Boolean isCheck) {
        this.isCheck = isCheck;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout parameters of the row layout's root.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_fang_noread, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.imgCheck = (ImageView) convertView
                    .findViewById(R.id.imgCheck);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
            viewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Newlines are removed before trimming, so "  A\nB " becomes "AB".
        viewHolder.name.setText(list.get(position).getTitle().replace("\n", "")
                .trim());
        viewHolder.text1.setText(list.get(position).getFlagName() + " - ");
        viewHolder.text2.setText(list.get(position).getHasRead());
        viewHolder.text3.setText(" - " + list.get(position).getCreateTime());

        // Only the exact text "已读" counts as read and turns grey; every other value is red. Both
        // branches set a colour because a recycled row keeps its previous one.
        if (list.get(position).getHasRead().equals("已读")) {
            viewHolder.text2.setTextColor(ContextCompat.getColor(context,
                    R.color.grey_text));
        } else {
            viewHolder.text2.setTextColor(ContextCompat.getColor(context,
                    R.color.red));
        }

        // The check mark shows only in select mode, on or off by the row's own mark.
        if (isCheck) {
            viewHolder.imgCheck.setVisibility(View.VISIBLE);
            viewHolder.imgCheck.setImageResource(list.get(position).getCheck()
                    ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
        } else {
            // In normal mode GONE also hides a check box that a recycled row showed in select
            // mode.
            viewHolder.imgCheck.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView text1;
        private TextView text2;
        private TextView text3;
        private ImageView img;
        private ImageView imgCheck;
    }
}
