/*
 * A dialog that shows a checkable list of packages, seeded with the entries of an existing config
 * list, and reports the checked packages back through a ListEditListener. onCreate binds the
 * layout and hands both lists to a ListEditAdapter. The change button runs parseConfigList and
 * then closes the dialog, while the cancel button only closes it. The listener is called at most
 * once per change click and never on cancel or on failure.
 */
package com.og.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.og.launcher.R;
import com.og.launcher.app.ListEditAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListEditView extends Dialog {
    private static final String TAG = "ListEditView";

    private TextView titleTextView;
    private ListView listEditView;
    private Button listCancelBtn;
    private Button listEditBtn;
    private ListEditAdapter listEditAdapter;
    private List<String> mConfigList;
    private List<String> mPackageList;
    private ListEditListener listEditListener;
    private String mEditViewTitle;

    public ListEditView(Context context, String editViewTitle, List<String> configList,
                           List<String> packageList,ListEditListener listener) {
        super(context);
        mEditViewTitle = editViewTitle;
        mConfigList = configList;
        mPackageList = packageList;
        listEditListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_list_dialog);
        titleTextView = findViewById(R.id.list_edit_title);
        listEditView = findViewById(R.id.list_edit_view);
        listCancelBtn = findViewById(R.id.list_edit_cancel);
        listEditBtn = findViewById(R.id.list_edit_change);

        titleTextView.setText(mEditViewTitle);

        listEditAdapter = new ListEditAdapter(getContext(), mPackageList,mConfigList);
        listEditView.setAdapter(listEditAdapter);

        listCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        listEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read before cancel() while the adapter is still in place; the
                // dialog closes whether or not the listener was reached.
                parseConfigList();
                cancel();
            }
        });
    }

    private void parseConfigList(){
        try {
            List<String> packageList = listEditAdapter.getPackageList();
            List<String> temList = new ArrayList<>();
            for (int i=0; i<packageList.size(); i++){
                // A fresh row is built for each position (convertView null) instead of reading the
                // visible rows. This depends on the adapter setting each checkbox from its stored
                // state, and it also counts rows that are off-screen.
                View item = listEditAdapter.getView(i, null, listEditView);
                CheckBox checkBox = item.findViewById(R.id.edit_list_check);
                if(checkBox.isChecked()){
                    // The output follows packageList order; for example, packages [a, b, c] with b
                    // and c checked give [b, c].
                    temList.add(packageList.get(i));
                }
            }
            String[] target_list = new String[temList.size()];
            target_list = temList.toArray(target_list);
            listEditListener.onChange(target_list);
        }catch (Exception e){
            Toast.makeText(getContext(), getContext().getString(R.string.edit_list_error), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "edit list error:" + e);
        }
    }
}
