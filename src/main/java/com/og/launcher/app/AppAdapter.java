/*
 * Binds a list of AppItem entries to RecyclerView cells and picks one of three behaviours per
 * item: special items forward taps and long presses to their listener, apps open through the
 * PackageManager launch intent and offer uninstall on long press, and anything else opens a Folder
 * of its children. The list starts null, so nothing appears until SetItemList is called. Each tap
 * first plays a short scale animation on the cell, and the real action runs from that animation's
 * end callback.
 */
package com.og.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.og.launcher.R;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    /**
     * Wraps one inflated app cell and looks up its description and icon views on every call
     * instead of caching them.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        private final View v;

        public AppViewHolder(View v) {
            super(v);
            this.v = v;
        }

        public void SetAppName(@NonNull String name, @ColorInt int color) {
            TextView textView = v.findViewById(R.id.description);
            textView.setTextColor(color);
            textView.setText(name);
        }

        public void SetAppIcon(Drawable icon) {
            ImageView iconView = v.findViewById(R.id.icon);
            iconView.setImageDrawable(icon);
        }

        public void SetOnClickListener(View.OnClickListener listener) {
            v.setOnClickListener(listener);
        }

        public void SetLongClickListener(View.OnLongClickListener listener) {
            // Long clicks are enabled explicitly so the listener fires even on a view that was not
            // long-clickable, and passing null removes the earlier listener.
            v.setLongClickable(true);
            v.setOnLongClickListener(listener);
        }
    }

    private static final String TAG = "AddAdapter";

    /**
     * Only the reference is stored, so later changes to the caller's list show up only after
     * another SetItemList or notify call.
     */
    private List<AppItem> itemList;
    private final PackageManager pm;
    private final Context mCtx;
    private final boolean useWhiteText;

    public AppAdapter(PackageManager pm, Context ctx, boolean useWhiteText) {
        this.pm = pm;
        this.mCtx = ctx;
        this.useWhiteText = useWhiteText;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself; the
        // parent is still passed so the layout params of the app layout are resolved.
        View appViewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.app, parent, false);
        return new AppViewHolder(appViewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        // The colour is looked up on every bind: black by default, replaced by white when
        // useWhiteText was set at construction.
        @ColorInt int fontColor = mCtx.getColor(R.color.black);
        if (useWhiteText) {
            fontColor = mCtx.getColor(R.color.white);
        }

        AppItem item = itemList.get(position);
        // Special is checked first, then IsApp; an item that is neither is treated as a folder.
        if (item.IsSpecial()) {
            holder.SetAppName(item.GetName(), fontColor);
            holder.SetAppIcon(item.GetIcon());
            // Each listener captures the item of this bind, and each bind replaces the listeners,
            // so a recycled holder never acts on an earlier item.
            holder.SetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimationSet animationSet = new AnimationSet(true);
                    // Scales the cell from 100% to 90% about its centre (pivot 0.5, 0.5 of its own
                    // size) over 100 ms, while animation2 scales from 90% back to 100%; both go
                    // into one AnimationSet that shares its interpolator.
                    ScaleAnimation animation1 = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation1.setDuration(100);

                    ScaleAnimation animation2 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setDuration(100);
                    // The click action waits for the end of animation2, so the special listener
                    // runs only after the press feedback, about 100 ms after the tap.
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            item.SpecialClick();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    animationSet.addAnimation(animation1);
                    animationSet.addAnimation(animation2);

                    view.startAnimation(animationSet);
                }
            });
            holder.SetLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    item.SpecialLongClick();
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        } else if (item.IsApp()){
            // The click listener needs this to get the package name when the animation ends.
            ApplicationInfo pi = item.GetPi();

            holder.SetAppIcon(item.GetIcon());

            holder.SetAppName(item.GetName(), fontColor);

            holder.SetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation animation1 = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation1.setDuration(100);

                    ScaleAnimation animation2 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setDuration(100);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A package without a launchable activity returns null here, and the
                            // tap then only logs an error.
                            Intent launchIntent = pm.getLaunchIntentForPackage(pi.packageName);
                            if (launchIntent != null) {
                                mCtx.startActivity(launchIntent);
                            } else {
                                Log.e(TAG, "get launcher intent failed for : " + pi.packageName);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    animationSet.addAnimation(animation1);
                    animationSet.addAnimation(animation2);

                    view.startAnimation(animationSet);
                }
            });

            holder.SetLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A non-removable app still consumes the long press, so nothing else reacts to
                    // it.
                    if (!item.CanUninstall()) {
                        return true;
                    }

                    // ACTION_DELETE with a package: URI asks the system to show its uninstall
                    // confirmation for that package; the adapter is not updated here, since
                    // AppListener calls UpdateAppList when the removal broadcast arrives.
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", item.GetPi().packageName, null));
                    mCtx.startActivity(uninstallIntent);
                    return true;
                }
            });
        } else {
            holder.SetAppIcon(item.GetIcon());

            holder.SetAppName(item.GetName(), fontColor);

            holder.SetOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation animation1 = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation1.setDuration(100);

                    ScaleAnimation animation2 = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setDuration(100);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Opens a Folder built from the folder item's children and name, using
                            // this adapter's context and PackageManager.
                            Folder folder = new Folder(mCtx, item.GetItemList(), pm, item.GetName());
                            folder.show();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    animationSet.addAnimation(animation1);
                    animationSet.addAnimation(animation2);

                    view.startAnimation(animationSet);
                }
            });

            // a recycled view may still carry the long click listener of a previously bound item
            holder.SetLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Before the first SetItemList the list is null, so the adapter reports zero items instead
        // of failing.
        return itemList != null ? itemList.size() : 0;
    }

    public void SetItemList(List<AppItem> itemList) {
        this.itemList = itemList;
        // Every cell is refreshed, because the new list may differ from the old one at any
        // position.
        notifyDataSetChanged();
    }
}
