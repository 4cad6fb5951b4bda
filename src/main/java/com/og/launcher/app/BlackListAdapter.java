/*
 * Shows each string of a RootConfig's BlackList array as a list_item row. The adapter reads the
 * array on every call, so the count and text follow what the config holds.
 */
package com.og.launcher.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.og.launcher.R;
import com.og.launcher.utils.RootConfig;

public class BlackListAdapter extends BaseAdapter {

    private Context context;
    private RootConfig rootConfig;

    public BlackListAdapter(Context context, RootConfig config) {
        this.context = context;
        rootConfig = config;
    }

    @Override
    public int getCount() {
        // BlackList must not be null.
        return rootConfig.BlackList.length;
    }

    @Override
    public Object getItem(int position) {
        return rootConfig.BlackList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListConfigViewHolder configViewHolder;
        // A new row is inflated only when no recycled view is offered. The holder stored in its
        // tag lets recycled rows skip the view lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
            configViewHolder = new ListConfigViewHolder();
            configViewHolder.listConfigTextView = convertView.findViewById(R.id.list_item_tv);
            convertView.setTag(configViewHolder);
        } else {
            configViewHolder = (ListConfigViewHolder) convertView.getTag();
        }
        configViewHolder.listConfigTextView.setText(rootConfig.BlackList[position]);
        return convertView;
    }
}
