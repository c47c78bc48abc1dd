/*
 * Lists air-conditioner brands in the given order and shows a letter header above a row when it is
 * the first row with that sort letter. getView finds this by scanning for the first row that
 * shares the row's initial, so the list should already be grouped, e.g. sorted with
 * PinyinComparator; otherwise later runs of a letter get no header.
 */
package com.telvira.umthink.activity.airbrand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvira.umthink.device.smartplug.AirBrand;
import com.smarthome.umthink.R;

import java.util.List;

/**
 * 空调品牌列表：每个首字母的第一行上方显示该字母
 */
public class SortAdapter extends BaseAdapter {
    private List<AirBrand> list;
    private LayoutInflater layoutInflater;

    public SortAdapter(Context context, List<AirBrand> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView still assume a non-null list.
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
            convertView = layoutInflater.inflate(R.layout.item_airbrand, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.item_airbrand_catalog);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_airbrand_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AirBrand airBrand = list.get(position);
        // 该行是其首字母的第一行时显示字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            // Set on every bind because convertView may be reused from a row with a different
            // letter.
            holder.tvLetter.setText(airBrand.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(airBrand.getName());
        return convertView;
    }

    /**
     * 某行首字母的char值
     */
    private int getSectionForPosition(int position) {
        // Returns the first char's numeric value, e.g. 'G' is 71.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 某个首字母第一次出现的位置，没有时返回-1
     */
    public int getPositionForSection(int section) {
        // A linear scan on each call; getView calls it for every bound row.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Upper-cases the stored letter before comparing, so section should be an upper-case
            // char such as the first char of a SideBar label.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
    }
}
