/*
 * Displays log entries, each a map giving an icon resource id, a message, a name and a time, in
 * rows of the logger_listitem layout. The view reads the list only and recycles rows through a
 * ViewHolder stored in each view's tag.
 */
package com.telvira.umthink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All four keys must be present and non-null in every map, or binding that row throws.
 */
public class SocketLoggerListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater = null;
    private Context context;
    private ArrayList<HashMap<String, Object>> list;

    public SocketLoggerListAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
        this.context = context;
        // The list is held by reference, so entries the caller adds show after
        // notifyDataSetChanged.
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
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
        // The id equals the position, so it does not follow an entry when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.logger_listitem,
                    null);

            holder.logger_listitem_iv = (ImageView) convertView.findViewById(R.id.logger_listitem_iv);
            holder.logger_listitem_Tv = (TextView) convertView.findViewById(R.id.logger_listitem_Tv);
            holder.logger_listitem_nameTv = (TextView) convertView.findViewById(R.id.logger_listitem_nametv);
            holder.logger_listitem_timeTv = (TextView) convertView.findViewById(R.id.logger_listitem_timeTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon value is turned into text and parsed back to an int, so it may be stored either
        // as an Integer resource id or as its decimal string; anything non-numeric throws
        // NumberFormatException.
        holder.logger_listitem_iv.setImageResource(Integer.parseInt(list.get(position).get("logger_listitem_iv").toString()));
        holder.logger_listitem_Tv.setText(list.get(position).get("logger_listitem_Tv").toString());
        holder.logger_listitem_nameTv.setText(list.get(position).get("logger_listitem_nameTv").toString());
        holder.logger_listitem_timeTv.setText(list.get(position).get("logger_listitem_timeTv").toString());
        return convertView;
    }

    /**
     * Caches the four child views so later binds skip findViewById.
     */
    public static  class ViewHolder {
        ImageView logger_listitem_iv;
        TextView logger_listitem_Tv;
        TextView logger_listitem_nameTv;
        TextView logger_listitem_timeTv;
    }

}
