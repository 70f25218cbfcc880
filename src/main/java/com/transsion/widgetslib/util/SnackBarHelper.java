/*
 * Shows Material Snackbars inside a CoordinatorLayout that the constructor inflates and appends to
 * a chosen view group of the host activity, so the context passed in has to be an Activity. Each
 * show call builds a new Snackbar on that coordinator, restyles its message and action views with
 * this library's drawables and colors, shows it, and then attaches the action text if that text is
 * non-empty. The latest Snackbar and its layout are kept in fields that the private helpers act
 * on. A single action listener held by the helper serves every Snackbar and is read only when an
 * action is tapped.
 */
package com.transsion.widgetslib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.transsion.widgetslib.R;

public class SnackBarHelper {
    private Context mContext;
    private ActionOnClickListener mOnClickListener;
    private Snackbar mSnackBar;
    private Snackbar.SnackbarLayout mSnackBarLayout;
    private CoordinatorLayout mCoordinatorLayout;

    public SnackBarHelper(@NonNull Context context, int activityLayoutId) {
        mContext = context;
        // activityLayoutId must resolve to a ViewGroup that is already in the activity's content
        // view, because the inflated layout is added to it below.
        ViewGroup activityLayout = ((Activity) context).findViewById(activityLayoutId);
        View snackBarView = ((Activity) context).getLayoutInflater().inflate(R.layout.os_snackbar_layout, null);
        mCoordinatorLayout = snackBarView.findViewById(R.id.snackbar_coordinator);
        // Appending the inflated layout puts the coordinator into the window, so Snackbar.make can
        // anchor to it.
        activityLayout.addView(snackBarView);
    }

    public Snackbar showCustomSnackbar(String message, String actionStr,
                                       int messageColor,
                                       int actionColor,
                                       int imageLayoutId,
                                       int duration) {
        mSnackBar = Snackbar.make(mCoordinatorLayout, message, duration);
        mSnackBarLayout = (Snackbar.SnackbarLayout) mSnackBar.getView();
        TextView actionText = mSnackBarLayout.findViewById(R.id.snackbar_action);
        actionText.setBackgroundResource(R.drawable.os_btn_bg_no_stroke_dark);
        actionText.setAllCaps(true);
        //自定义右侧字体颜色和左侧字体颜色
        if (messageColor != 0 && actionColor != 0) {
            setSnackBarColor(messageColor, mSnackBarLayout, actionColor);
        }
        //自定义左侧图标
        if (imageLayoutId != 0) {
            customSnackBarView(imageLayoutId);
        }
        mSnackBarLayout.setBackgroundResource(R.drawable.os_snackbar_background);
        mSnackBar.show();
        //禁用或启用相应按钮，添加相应点击事件
        if (actionStr != null) {
            setUnDo(actionStr);
        }
        return mSnackBar;
    }


    public Snackbar showSnackBar(String message, int duration) {
        // Passing 0 as actionColor sends the action color through the theme lookup below, even
        // though a null action is never displayed.
        return showSnackBar(message, null, 0, duration);
    }

    public Snackbar showSnackBar(String message, String actionStr, int actionColor, int duration) {
        mSnackBar = Snackbar.make(mCoordinatorLayout, message, duration);
        mSnackBarLayout = (Snackbar.SnackbarLayout) mSnackBar.getView();
        TextView actionText = mSnackBarLayout.findViewById(R.id.snackbar_action);
        TextView snackbar_text = mSnackBarLayout.findViewById(R.id.snackbar_text);
        actionText.setBackgroundResource(R.drawable.os_btn_bg_no_stroke_dark);
        actionText.setAllCaps(true);
        // The value is read in sp, the TextView default unit.
        actionText.setTextSize(14);
        snackbar_text.setLineSpacing(0, 1.3f);
        snackbar_text.setTextColor(mContext.getResources().getColor(R.color.os_snackbar_text_color));
        //自定义右侧字体颜色
        if (actionColor != 0) {
            actionText.setTextColor(actionColor);
        } else {
            // Reads os_platform_basic_color from the context's theme. If the theme leaves it
            // unset, getColor falls back to the os_platform_basic_color_hios resource. The array
            // is recycled right after the read.
            int[] attrs = {R.attr.os_platform_basic_color};
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs);
            actionText.setTextColor(typedArray.getColor(0, mContext.getResources().getColor(R.color.os_platform_basic_color_hios)));
            typedArray.recycle();
        }

        mSnackBarLayout.setBackgroundResource(R.drawable.os_snackbar_background);
        mSnackBar.show();
        //禁用或启用相应按钮，添加相应点击事件
        if (actionStr != null) {
            setUnDo(actionStr);
        }
        return mSnackBar;
    }

    private void customSnackBarView(int layoutId) {
        // Inflated without a parent, so the layout's own root params are ignored and p is used
        // instead.
        View customView = LayoutInflater.from(mContext).inflate(layoutId, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL;
        // Index 0 places the custom view before the message text inside the snackbar content row.
        ViewGroup contentLayout = (ViewGroup) mSnackBarLayout.findViewById(R.id.snackbar_text).getParent();
        contentLayout.addView(customView, 0, p);
    }

    /**
     * 自定义左右两边的字体颜色
     *
     * @param color      左侧提示字体颜色
     * @param view       SnackBar
     * @param rightColor 右侧文字颜色
     */
    private void setSnackBarColor(@ColorInt int color, View view, @ColorInt int rightColor) {
        TextView text = view.findViewById(R.id.snackbar_text);
        text.setTextColor(color);
        TextView btn = view.findViewById(R.id.snackbar_action);
        btn.setTextColor(rightColor);
    }

    private void setUnDo(String rightStr) {
        // TextUtils.isEmpty covers both null and "", so an action is added only for text with at
        // least one character.
        if (!TextUtils.isEmpty(rightStr))
            mSnackBar.setAction(rightStr, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a listener set after the Snackbar is
                    // shown still receives the click.
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick();
                    }
                }
            });
    }

    public void setActionOnClickListener(ActionOnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface ActionOnClickListener {
        void onClick();
    }

}
