/*
 * Shows property details as rows of a label and its value, one Entity_Manager per row, taken from
 * its Title and Name. Each row is built the usual recycled way: inflate once, keep a ViewHolder in
 * the tag, and rebind the texts for whatever position the row is reused at.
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
 * 房源详情的适配器，每行一个标题与内容
 */
public class Adapter_Fang_Save extends BaseAdapter {

    private Context context;
    private List<Entity_Manager> list;

    public Adapter_Fang_Save(Context context, List<Entity_Manager> list) {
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
        // Row ids are plain positions, so an id refers to a place in the list, not to a particular
        // detail row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a null convertView triggers inflation and the findViewById lookups. Recycled rows
        // skip both and read their holder back from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_fang_save, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both fields are written on every call, so a recycled row shows only the current item's
        // title and value, never leftovers from an earlier position.
        viewHolder.title.setText(list.get(position).getTitle());
        viewHolder.name.setText(list.get(position).getName());

        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView name;
    }
}
