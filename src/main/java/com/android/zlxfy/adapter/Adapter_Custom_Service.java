/*
 * Binds a list of Entity_User contacts to rows that show a name and a mobile number. Recycled rows
 * keep a ViewHolder in their tag, so the two TextViews are looked up only once per inflated row.
 * The list is held by reference, so changes to it show only after the owning list view is
 * refreshed.
 */
package com.android.zlxfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.entity.Entity_User;

import java.util.List;

/**
 * 联系客服的适配器
 */
public class Adapter_Custom_Service extends BaseAdapter {

    private Context context;
    private List<Entity_User> list;

    public Adapter_Custom_Service(Context context, List<Entity_User> list) {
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
        // The position is used as the id, so ids do not stay attached to a contact when the list
        // changes order or size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle: the layout is inflated and the
        // holder is built and stored in its tag. Otherwise the holder comes back from the tag
        // without searching the view tree.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_custom_service, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mobile = (TextView) convertView.findViewById(R.id.mobile);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, for new and recycled rows alike, so a reused row never
        // keeps the previous contact's values.
        viewHolder.name.setText(list.get(position).getName());
        viewHolder.mobile.setText(list.get(position).getMobile());

        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView mobile;
    }
}
