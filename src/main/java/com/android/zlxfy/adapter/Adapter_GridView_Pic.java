/*
 * Fills a grid with one picture per URL string. A single BitmapUtils is created in the constructor
 * and shared by all cells. Because each cell holds only one ImageView, that view itself goes into
 * the tag instead of a holder object.
 */
package com.android.zlxfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.zlxfy.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 房源图片的适配器，每格一张图片
 */
public class Adapter_GridView_Pic extends BaseAdapter {

    private Context context;
    private List<String> list;
    private BitmapUtils bitmap;// 加载图片

    public Adapter_GridView_Pic(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        bitmap = new BitmapUtils(context);
        // The same drawable serves both while loading and when a load fails, so a cell never
        // appears blank.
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
        ImageView img = null;
        // New cells are inflated and their ImageView is found once; recycled cells reuse the one
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_gridview_pic, null);
            img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(img);
        } else {
            img = (ImageView) convertView.getTag();
        }
        // display runs on every call, so a recycled cell is switched to its new URL and shows the
        // placeholder until that picture arrives.
        bitmap.display(img, list.get(position));

        return convertView;
    }
}
