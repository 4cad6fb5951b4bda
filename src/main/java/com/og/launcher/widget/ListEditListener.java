/*
 * Callback that receives the final array of selected entries from a list-editing dialog.
 */
package com.og.launcher.widget;

public interface ListEditListener{
    void  onChange(String[] target_list);
}
