/*
 * Holds a row's TextView so WhiteListAdapter can reuse inflated rows.
 */
package com.og.launcher.app;

import android.widget.TextView;

public class ListConfigViewHolder {
    public TextView listConfigTextView;
}
