/*
 * Backs a list of package names where each row shows a name and a checkbox. Checkbox state is kept
 * per position in isSelected. It is seeded the first time a row is shown, from whether the name is
 * in configList, and later user toggles overwrite it, so the state survives view recycling.
 */
package com.og.launcher.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.og.launcher.R;

import java.util.HashMap;
import java.util.List;

public class ListEditAdapter extends BaseAdapter {
    private Context context;
    private List<String> packageList;
    private List<String> mConfigList;
    /**
     * Maps list position to checked state. An entry exists only for rows already shown, and keys
     * are positions rather than names.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<>();

    public ListEditAdapter(Context context, List<String> packageList, List<String> configList) {
        this.context = context;
        this.packageList = packageList;
        this.mConfigList = configList;
    }

    public List<String> getPackageList() {
        return packageList;
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int i) {
        return packageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ListViewHolder listViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.edit_list_item, null);
            listViewHolder = new ListViewHolder();
            listViewHolder.listTextView = view.findViewById(R.id.edit_list_tv);
            listViewHolder.listCheckbox = view.findViewById(R.id.edit_list_check);
            view.setTag(listViewHolder);
        } else {
            listViewHolder = (ListViewHolder) view.getTag();
        }

        listViewHolder.listTextView.setText(packageList.get(i));

        // The listener is replaced before setChecked below. When this row's state is restored on a
        // recycled view, the write goes to this position and never into the entry of the row that
        // view showed before.
        listViewHolder.listCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isSelected.put(i, b);
            }
        });
        // Example: if configList holds only the name at position 2, row 2 is seeded true and every
        // other shown row false; a later toggle replaces the seed and is kept on redisplay.
        if(isSelected.get(i) == null) {
            if(mConfigList.contains(packageList.get(i))) {
                isSelected.put(i, true);
            } else {
                isSelected.put(i, false);
            }
        }
        listViewHolder.listCheckbox.setChecked(isSelected.get(i));

        return view;
    }
}
