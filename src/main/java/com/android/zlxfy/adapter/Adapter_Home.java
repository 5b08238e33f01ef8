/*
 * Shows each Entity_Fang as a row with a remotely loaded image, a name and a count badge. The
 * image goes through BitmapUtils, which shows the placeholder set in the constructor while it
 * loads or after it fails. The count is shortened by numTo9999, and the badge is hidden when the
 * count is empty or exactly "0".
 */
package com.android.zlxfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.entity.Entity_Fang;
import com.android.zlxfy.utils.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 首页的适配器
 * 
 */

public class Adapter_Home extends BaseAdapter {

    private Context context;
    private List<Entity_Fang> list;

    private BitmapUtils bitmap;// 加载图片

    private String id;

    public Adapter_Home(Context context, List<Entity_Fang> list) {
        this.context = context;
        this.list = list;
        bitmap = new BitmapUtils(context);
        bitmap.configDefaultLoadFailedImage(R.drawable.img_default_load);
        bitmap.configDefaultLoadingImage(R.drawable.img_default_load);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_fangyuan, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bitmap.display(viewHolder.img, list.get(position).getImg());
        viewHolder.name.setText(list.get(position).getName());
        // numTo9999 runs before the visibility check, so a count that is not a number throws even
        // when the badge would have been hidden.
        viewHolder.count.setText(numTo9999(list.get(position).getCount()));
        // Visibility is set in both branches because a recycled row keeps the state it had last.
        if (Utils.isEmpty(list.get(position).getCount())
                || list.get(position).getCount().equals("0")) {
            viewHolder.count.setVisibility(View.GONE);
        } else {
            viewHolder.count.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 9999以上的显示 9999+ 否则正常显示
     * 
     * @param str
     * @return
     */
    private String numTo9999(String str) {
        // Only strings that Utils.isEmpty rejects are parsed: "10000" becomes "9999+" and "9999"
        // stays "9999". Any other string is returned unchanged. A non-numeric value, or one beyond
        // int range such as "99999999999", throws NumberFormatException.
        if (!Utils.isEmpty(str)) {
            int count = Integer.parseInt(str);
            if (count > 9999) {
                return "9999+";
            } else {
                return str;
            }
        } else {
            return str;
        }
    }

    private class ViewHolder {
        private TextView name;
        private TextView count;
        private ImageView img;
    }
}
