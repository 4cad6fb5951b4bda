/*
 * Shows a dialog for one launcher folder: its title and a two-column grid of its AppItems, drawn
 * by an AppAdapter. All setup happens in onCreate, using the values passed to the constructor.
 */
package com.og.launcher.app;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.og.launcher.R;

import java.util.List;

public class Folder extends Dialog {

    private final String title;

    private final List<AppItem> itemList;

    private final PackageManager pm;

    private final Context mCtx;

    public Folder(@NonNull Context context, List<AppItem> itemList, PackageManager pm, String title) {
        super(context);
        this.itemList = itemList;
        this.pm = pm;
        mCtx = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fully transparent window background replaces the default dialog background, so only
        // the folder layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0,0,0,0)));
        setContentView(R.layout.folder);
        TextView folderTitle = findViewById(R.id.textView);
        folderTitle.setText(title);
        RecyclerView folderRV = findViewById(R.id.folder_rv);
        folderRV.setLayoutManager(new GridLayoutManager(mCtx, 2));
        AppAdapter appAdapter = new AppAdapter(pm, mCtx, true);
        folderRV.setAdapter(appAdapter);
        appAdapter.SetItemList(itemList);
    }
}
