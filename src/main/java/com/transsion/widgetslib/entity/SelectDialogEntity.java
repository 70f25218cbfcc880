package com.transsion.widgetslib.entity;

import android.graphics.drawable.Drawable;

/**
 * One row of a SelectDialog: an icon and a title.
 */
public class SelectDialogEntity {
    private final Drawable mIcon;
    private final CharSequence mTitle;

    public SelectDialogEntity(Drawable icon, CharSequence title) {
        mIcon = icon;
        mTitle = title;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
