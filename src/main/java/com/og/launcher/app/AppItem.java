/*
 * Represents one entry of the app list in one of three forms fixed at construction: an installed
 * app with its ApplicationInfo and uninstall flag, a folder holding child items, or a special item
 * that forwards clicks to a SpecialListener. Each constructor renders its icon once through
 * BmHelper. A folder's icon is composed from its children's icons, and the adapter reads the kind
 * flags to choose click behaviour.
 */
package com.og.launcher.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.og.launcher.R;
import com.og.common.utils.BmHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A item in app list
 * Can be a app, a folder or a special item
 */
public class AppItem {
    private final boolean isApp;
    private final boolean isSpecial;
    @Nullable
    private final ApplicationInfo pi;
    private final String name;
    @Nullable
    private final List<AppItem> itemList;
    private final Drawable icon;
    private final boolean canUninstall;
    private final Context mCtx;
    @Nullable
    private final SpecialListener mListener;

    /**
     *
     * @param name application name
     * @param canUninstall whether the app can be uninstalled
     * @param pi application info
     */
    public AppItem(Context ctx, String name, boolean canUninstall, ApplicationInfo pi, Drawable icon) {
        mCtx = ctx;
        // isApp must be set before generateAppIcon runs, because that method throws unless the
        // item is an app.
        isApp = true;
        this.pi = pi;
        this.icon = generateAppIcon(icon);
        this.name = name;
        itemList = null;
        this.canUninstall = canUninstall;
        isSpecial = false;
        mListener = null;
    }

    /**
     * Create a folderIcon
     */
    public AppItem(Context ctx, String name, List<AppItem> itemList) {
        mCtx = ctx;
        isApp = false;
        pi = null;
        this.name = name;
        // itemList must be assigned before generateFolderIcon runs, because the folder picture is
        // built from these children's icons.
        this.itemList = itemList;
        canUninstall = false;

        icon = generateFolderIcon();
        isSpecial = false;
        mListener = null;
    }

    public AppItem(Context ctx, String name, Drawable icon, SpecialListener listener) {
        mCtx = ctx;
        isApp = false;
        pi = null;
        // isSpecial must be set before generateSpecialAppIcon runs, because that method rejects
        // items that are not special.
        isSpecial = true;
        mListener = listener;
        this.name = name;
        itemList = null;
        canUninstall = false;

        this.icon = generateSpecialAppIcon(icon);
    }

    public boolean IsApp() {
        return isApp;
    }

    public boolean IsSpecial() {return isSpecial;}

    public void SpecialClick() {
        // If the item is not special or has no listener, the click does nothing.
        if(isSpecial && mListener!=null) {
            mListener.OnClick();
        }
    }

    public void SpecialLongClick() {
        if(isSpecial && mListener!=null) {
            mListener.OnLongClick();
        }
    }

    public Drawable GetIcon() {
        if (this.icon != null) return icon;

        // Falls back to the error drawable from resources when no icon is stored.
        return AppCompatResources.getDrawable(this.mCtx, R.drawable.error);
    }

    private Drawable generateFolderIcon() {
        if (isApp) {
            throw new RuntimeException("generateFolderIcon called in a app item");
        }

        // Icons are collected in list order, and a null child list gives an empty icon list
        // instead of an error.
        List<Drawable> itemIconList = new ArrayList<>();
        if (itemList != null) {
            itemList.forEach(new Consumer<AppItem>() {
                @Override
                public void accept(AppItem appItem) {
                    itemIconList.add(appItem.GetIcon());
                }
            });
        }

        Bitmap folderBitmap = BmHelper.Companion.createFolderIcon(itemIconList);
        return new BitmapDrawable(this.mCtx.getResources(), folderBitmap);
    }

    private Drawable generateAppIcon(Drawable icon) {
        if (!isApp) {
            throw new RuntimeException("generateAppIcon called in a folder item");
        }
        Bitmap appIconBitmap = BmHelper.Companion.createAppIcon(icon);
        return new BitmapDrawable(this.mCtx.getResources(), appIconBitmap);
    }

    private Drawable generateSpecialAppIcon(Drawable icon) {
        if (!isSpecial) {
            throw new RuntimeException("generateSpecialAppIcon called in a non-special item");
        }
        Bitmap appIconBitmap = BmHelper.Companion.createAppIcon(icon);
        return new BitmapDrawable(this.mCtx.getResources(), appIconBitmap);
    }

    public String GetName() {
        return this.name;
    }

    @NonNull
    public ApplicationInfo GetPi() {
        // Throws for folders and special items, whose pi is null, which keeps the @NonNull result
        // true.
        if (!isApp) throw new RuntimeException("not app");
        return pi;
    }

    public List<AppItem> GetItemList() {
        // Only apps are rejected, so a special item returns its null itemList here instead of
        // throwing.
        if (isApp) throw new RuntimeException("not folder");
        return itemList;
    }

    public boolean CanUninstall() {
        return canUninstall;
    }

    /**
     * Callbacks for special items; SpecialClick and SpecialLongClick call them only when the item
     * is special and a listener was given.
     */
    public interface SpecialListener {
        void OnClick();
        void OnLongClick();
    }
}
