/*
 * Shows each entry of rootConfig.WhiteList as one text row. getView inflates list_item only when
 * no recycled view is given. It keeps the row's TextView in a ListConfigViewHolder stored as the
 * view's tag, so recycled rows skip findViewById.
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

public class WhiteListAdapter extends BaseAdapter {
    private Context context;
    private RootConfig rootConfig;

    public WhiteListAdapter(Context context, RootConfig rootConfig) {
        this.context = context;
        this.rootConfig = rootConfig;
    }

    @Override
    public int getCount() {
        // Reads the array length on every call rather than keeping a copy of the entries.
        return rootConfig.WhiteList.length;
    }

    @Override
    public Object getItem(int i) {
        return rootConfig.WhiteList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ListConfigViewHolder listConfigViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
            listConfigViewHolder = new ListConfigViewHolder();
            listConfigViewHolder.listConfigTextView = view.findViewById(R.id.list_item_tv);
            view.setTag(listConfigViewHolder);
        } else {
            listConfigViewHolder = (ListConfigViewHolder) view.getTag();
        }
        // The position indexes WhiteList directly, so it is valid only while getCount still
        // matches the array's current length.
        listConfigViewHolder.listConfigTextView.setText(rootConfig.WhiteList[i]);

        return view;
    }
}
