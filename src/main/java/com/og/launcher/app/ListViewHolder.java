/*
 * Keeps a row's text and checkbox views for ListEditAdapter's recycled rows.
 */
package com.og.launcher.app;

import android.widget.CheckBox;
import android.widget.TextView;

public class ListViewHolder {
    TextView listTextView;
    CheckBox listCheckbox;
}
