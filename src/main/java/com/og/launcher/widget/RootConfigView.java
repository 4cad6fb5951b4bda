/*
 * A dialog that edits a RootConfig in place, with a checkbox for the global flag and two lists
 * shown through white-list and black-list adapters. Each list has a button that opens a
 * ListEditView over the shared package list. Every edit writes straight into the rootConfig object
 * passed in, so the caller's instance reflects changes before confirmation. The change button only
 * hands that same object to the RootConfigListener and leaves the dialog open. closeEditDialog
 * lets the owner dismiss editors opened from here.
 */
package com.og.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.og.launcher.R;
import com.og.launcher.app.BlackListAdapter;
import com.og.launcher.app.WhiteListAdapter;
import com.og.launcher.utils.RootConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootConfigView extends Dialog {
    private static final String TAG = "RootConfigView";

    private CheckBox GlobalEnabled;
    private ListView WhiteListView;
    private ListView BlackListView;
    private Button configCancel;
    private Button configChange;
    private Button whiteListEditBtn;
    private Button blackListEditBtn;

    private WhiteListAdapter whiteListAdapter;
    private BlackListAdapter blackListAdapter;
    private List<String> packageList;
    /**
     * Holds only the most recently opened white-list editor; closeEditDialog cancels through this
     * reference.
     */
    private ListEditView whiteListEditView;
    private ListEditView blackListEditView;

    private RootConfigListener rootConfigListener;
    private RootConfig rootConfig;

    public RootConfigView(Context context, RootConfig config, List<String> pkgList,RootConfigListener listener) {
        super(context);
        rootConfig = config;
        packageList = pkgList;
        rootConfigListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_dialog);
        GlobalEnabled = findViewById(R.id.checkBox);
        WhiteListView = findViewById(R.id.white_list);
        BlackListView = findViewById(R.id.black_list);
        configCancel = findViewById(R.id.root_config_cancel);
        configChange = findViewById(R.id.root_config_change);
        whiteListEditBtn = findViewById(R.id.whitelist_edit_btn);
        blackListEditBtn = findViewById(R.id.blacklist_edit_btn);

        // With a null config, the checkbox and both list views are left unbound, but the button
        // listeners below are still attached.
        if (rootConfig != null) {
            try {
                // Unboxes GlobalEnabled; a null value throws here, and the catch below then skips
                // the rest of the setup, leaving both adapters unset.
                GlobalEnabled.setChecked(rootConfig.GlobalEnabled);
                GlobalEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes into the shared config immediately, so cancelling the dialog does
                        // not undo the toggle.
                        rootConfig.GlobalEnabled = isChecked;
                    }
                });
                whiteListAdapter = new WhiteListAdapter(getContext(),rootConfig);
                WhiteListView.setAdapter(whiteListAdapter);
                blackListAdapter = new BlackListAdapter(getContext(),rootConfig);
                BlackListView.setAdapter(blackListAdapter);
            }catch (Exception e){
                Log.e(TAG,"RootConfig View onCreate error:" + e);
            }
        }
        configCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        configChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not call cancel(), so the dialog stays showing after the listener runs.
                rootConfigListener.onChange(rootConfig);
            }
        });
        whiteListEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrays.asList gives a fixed-size view over the array, and copying it into an
                // ArrayList gives the editor an independent, resizable list. The current WhiteList
                // array stays unchanged until onChange replaces it.
                List<String> whiteList = new ArrayList<>(Arrays.asList(rootConfig.WhiteList));
                whiteListEditView = new ListEditView(getContext(), getContext().getString(R.string.edit_white_list),
                        whiteList,packageList, new ListEditListener() {
                    @Override
                    public void onChange(String[] target_list) {
                        try {
                            // The array is replaced rather than modified, and the adapter, which
                            // was built from this same rootConfig, is told to redraw.
                            rootConfig.WhiteList = target_list;
                            whiteListAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            Log.e(TAG,"update whitelist error:" + e);
                        }
                    }
                });
                whiteListEditView.show();
            }
        });
        blackListEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same independent copy as for the white list, taken from the current BlackList
                // array.
                List<String> blackList = new ArrayList<>(Arrays.asList(rootConfig.BlackList));
                blackListEditView = new ListEditView(getContext(), getContext().getString(R.string.edit_black_list),
                        blackList,packageList, new ListEditListener() {
                    @Override
                    public void onChange(String[] target_list) {
                        try {
                            // Replaces the array, then notifies the black-list adapter built from
                            // this rootConfig.
                            rootConfig.BlackList = target_list;
                            blackListAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            Log.e(TAG,"update blacklist error:" + e);
                        }
                    }
                });
                blackListEditView.show();
            }
        });
    }

    /**
     * Either field stays null until its edit button has been pressed once, and each holds only the
     * latest editor of its kind.
     */
    public void closeEditDialog(){
        if (whiteListEditView!=null){
            whiteListEditView.cancel();
        }
        if (blackListEditView!=null){
            blackListEditView.cancel();
        }
    }
}
