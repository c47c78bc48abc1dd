/*
 * Shows a selectable list of devices stored as maps. Each row's checkbox state is written back
 * into its map under "CKECKED", so the caller reads the selection from the same list it passed in.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.telvira.umthink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvira.umthink.tool.MLog;
import com.smarthome.umthink.R;

import java.util.HashMap;
import java.util.List;

/**
 * Each map must hold "CKECKED" and "DEVICE_NAME"; "DEVICE_CATEGORY_NAME" is optional.
 */
public class PacketgroupingListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    private List<HashMap<String, Object>> list;

    public PacketgroupingListViewAdapter(List<HashMap<String, Object>> list, Context context) {
        this.context = context;
        // The list is kept by reference, which is what lets the caller see the writes made by the
        // click listener.
        this.list = list;
        inflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.packet_listview,
                    null);
            holder.packet_LinearLayout = (LinearLayout) convertView.findViewById(R.id.packet_LinearLayout);
            holder.packet_listitem_Tv = (TextView) convertView.findViewById(R.id.packet_listitem_Tv);
            holder.packet_listitem_list = (TextView) convertView.findViewById(R.id.packet_listitem_list);
            holder.packet_CheckBox = (CheckBox) convertView.findViewById(R.id.packet_CheckBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing key throws on toString. parseBoolean is true only for text equal to "true",
        // ignoring case, so a Boolean true or the string "true" checks the box and anything else
        // clears it.
        holder.packet_CheckBox.setChecked(Boolean.parseBoolean(list.get(position).get("CKECKED").toString()));
        holder.packet_listitem_Tv.setText(list.get(position).get("DEVICE_NAME").toString());
        // The cast needs a String value when the key is present; an absent key shows an empty
        // label.
        String cataName = (String) list.get(position).get("DEVICE_CATEGORY_NAME");
        if (cataName == null) cataName="";
        holder.packet_listitem_list.setText(cataName);

        // The listener is rebound on each call, so a recycled checkbox writes to the row it now
        // shows, not to the row it was inflated for.
        holder.packet_CheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                list.get(position).put("CKECKED", ((CheckBox) v).isChecked());
                MLog.i("test", "position=" + position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout packet_LinearLayout;
        TextView packet_listitem_Tv;
        TextView packet_listitem_list;
        CheckBox packet_CheckBox;
    }
}
