/*
 * Shows the running-app list in a RecyclerView, one app_process row per AppProcess with an icon, a
 * label and a close button. Tapping a row plays a short scale animation and then launches the
 * package. The close button hands the package to AppManager.StopApp, which does the stop on its
 * worker thread.
 */
package com.og.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.og.launcher.R;

import java.util.List;

public class AppProcessAdapter extends RecyclerView.Adapter<AppProcessAdapter.AppProcessViewHolder> {

    private static final String TAG = "AddProcessAdapter";

    private List<AppProcess> processList;

    private final PackageManager pm;

    private final Context mCtx;

    private final AppManager am;

    /**
     * Chooses white instead of black label text for every bound row.
     */
    private final boolean useWhiteText;

    public AppProcessAdapter(Context ctx, PackageManager pm, AppManager am, boolean useWhiteText) {
        this.pm = pm;
        this.am = am;
        mCtx = ctx;
        this.useWhiteText = useWhiteText;
    }

    @NonNull
    @Override
    public AppProcessViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_process, parent, false);
        return new AppProcessViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AppProcessViewHolder holder, int position) {
        // The color is set on every bind because recycled rows keep whatever was set before.
        int originTextColor = mCtx.getColor(R.color.black);
        if(useWhiteText) {
            originTextColor = mCtx.getColor(R.color.white);
        }
        AppProcess item = processList.get(position);
        holder.SetAppIcon(item.GetIcon());
        holder.SetAppName(item.GetName(), originTextColor);
        // Listeners are replaced on every bind, so a recycled row always captures the item at its
        // current position.
        holder.SetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shrink and grow back, then launch the app
                AnimationSet as = new AnimationSet(true);
                Animation a1 = new ScaleAnimation(1.0f,0.9f,1.0f,0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                a1.setDuration(100);
                Animation a2 = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                a2.setDuration(100);
                a2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The launch waits for a2's end callback. A package without a launch
                        // intent only logs an error, and nothing opens.
                        Intent intent = pm.getLaunchIntentForPackage(item.GetPackageName());
                        if (intent!=null){
                            mCtx.startActivity(intent);
                        } else {
                            Log.e(TAG, "get launcher intent failed for : "+item.GetPackageName());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                as.addAnimation(a1);
                as.addAnimation(a2);
                view.startAnimation(as);
            }
        });
        holder.SetCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only posts a stop request; the row stays until a new list is passed to
                // SetItemList.
                am.StopApp(item.GetPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // processList stays null until SetItemList is called, so no rows are shown before then.
        return processList != null ? processList.size() : 0;
    }

    /**
     * Keeps the list by reference and rebinds every row. l must not be null, because its toString
     * is logged first.
     */
    public void SetItemList(List<AppProcess> l) {
        Log.d(TAG, "SetItemList: "+l.toString());
        processList = l;
        notifyDataSetChanged();
    }

    /**
     * Caches only the close button; the name and icon views are looked up on each set call.
     */
    public static class AppProcessViewHolder extends RecyclerView.ViewHolder {

        private final View v;

        private final Button closeBtn;

        public AppProcessViewHolder(@NonNull View itemView) {
            super(itemView);
            v = itemView;
            closeBtn = v.findViewById(R.id.close_button);
        }

        public void SetAppName(String name, int originTextColor) {
            TextView appname = v.findViewById(R.id.app_name);
            appname.setTextColor(originTextColor);
            appname.setText(name);
        }

        public void SetAppIcon(Drawable icon) {
            ImageView appicon = v.findViewById(R.id.app_icon);
            appicon.setImageDrawable(icon);
        }

        public void SetOnClickListener(View.OnClickListener listener) {
            v.setOnClickListener(listener);
        }

        public void SetCloseButtonClickListener(View.OnClickListener listener) {
            closeBtn.setOnClickListener(listener);
        }
    }
}
