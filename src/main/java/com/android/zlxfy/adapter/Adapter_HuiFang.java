/*
 * Lists return-visit records, each row showing the record's text and its creation time. It follows
 * the same holder pattern as the other adapters: inflate and look up views only for new rows, then
 * bind text every time. The list is referenced, not copied, so the caller's list and the adapter
 * stay the same object.
 */
package com.android.zlxfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.entity.Entity_Manager;

import java.util.List;

/**
 * 回访记录的适配器
 */
public class Adapter_HuiFang extends BaseAdapter {

    private Context context;
    private List<Entity_Manager> list;

    public Adapter_HuiFang(Context context, List<Entity_Manager> list) {
        this.context = context;
        this.list = list;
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
        // The position stands in as the item id; nothing more stable is available from
        // Entity_Manager.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // With no convertView to reuse, the row layout is inflated and its two text views are
        // cached in a holder on the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_huifang, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The view called name receives the record's Context field, the visit text, not a person's
        // name.
        viewHolder.name.setText(list.get(position).getContext());
        viewHolder.time.setText(list.get(position).getCreateTime());

        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView time;
    }
}
