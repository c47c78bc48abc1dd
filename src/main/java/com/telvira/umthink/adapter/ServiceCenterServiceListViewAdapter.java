/*
 * Binds each warranty record map to a row from item_service_list, copying the "TV1", "TV2" and
 * "TV3" values into three TextViews in that order. Rows are recycled through a ViewHolder in the
 * view tag, so each bind overwrites all three texts and no old values remain.
 */
package com.telvira.umthink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保修记录列表。每个HashMap的键："TV1"（编号）、"TV2"（保修码）、"TV3"（登记时间）
 */
public class ServiceCenterServiceListViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<HashMap<String, Object>> list;

    public ServiceCenterServiceListViewAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView still index it directly.
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with attachToRoot false because the ListView attaches rows itself.
            convertView = layoutInflater.inflate(R.layout.item_service_list, parent, false);
            holder = new ViewHolder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.item_service_tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.item_service_tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.item_service_tv3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> item = list.get(position);
        // Values may be any Object; String.valueOf renders it through toString, and a missing key
        // shows as "null".
        holder.tv1.setText(String.valueOf(item.get("TV1")));
        holder.tv2.setText(String.valueOf(item.get("TV2")));
        holder.tv3.setText(String.valueOf(item.get("TV3")));
        return convertView;
    }

    /**
     * Caches the three TextViews so a recycled row skips the lookups.
     */
    static class ViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
    }
}
