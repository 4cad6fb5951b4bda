/*
 * Callback that receives the edited RootConfig when the user confirms the root settings dialog.
 */
package com.og.launcher.widget;

import com.og.launcher.utils.RootConfig;

public interface RootConfigListener {
    void onChange(RootConfig target_root);
}
