/*
 * Binds each map in the list to a grid cell from item_group_grid and reuses cells through a
 * ViewHolder kept in the view tag. Only "groupName" and "groupNumber" are read here.
 */
package com.telvira.umthink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.umthink.R;

import java.util.HashMap;
import java.util.List;

/**
 * 分组网格：每格显示分组名和组内设备数。
 * 每个HashMap的键："groupID"、"groupName"、"groupNumber"
 */
public class MyGridViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<HashMap<String, Object>> list;

    public MyGridViewAdapter(List<HashMap<String, Object>> list, Context context) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the other methods still index the list directly.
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
            // attachToRoot is false because the AdapterView adds the cell itself.
            convertView = layoutInflater.inflate(R.layout.item_group_grid, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.item_group_name);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.item_group_number);
            // The holder stays on the cell, so recycled cells skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> item = list.get(position);
        // A missing key shows as "null", since String.valueOf(Object) turns null into that text.
        holder.tvName.setText(String.valueOf(item.get("groupName")));
        // Concatenation also prints "null" for a missing count; a count of 3 gives "3个设备".
        holder.tvNumber.setText(item.get("groupNumber") + "个设备");
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvNumber;
    }
}
