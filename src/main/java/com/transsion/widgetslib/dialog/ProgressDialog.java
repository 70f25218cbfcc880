/*
 * Builds a progress dialog by passing title, message, button and cancel settings on to a
 * PromptDialog.Builder and supplying a progress bar as its content view. The bar is inflated on
 * the first setProgress or setSecondaryProgress call and reused afterwards, so a dialog built
 * without either call has no bar. Each progress call reapplies the stored maximum, so
 * setMaxProgress must come before the progress calls it should affect. create or show then builds
 * the dialog from the builder's accumulated settings.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import com.transsion.widgetslib.R;

public class ProgressDialog {
    private Context mContext;
    private ProgressBar mProgressBar;
    private PromptDialog.Builder mBuilder;
    /**
     * Upper bound applied to the bar and used to clamp incoming values; defaults to 100.
     */
    private int mMaxProgress = 100;

    public ProgressDialog(Context context) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
    }

    public ProgressDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public ProgressDialog setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        return this;
    }

    public ProgressDialog setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public ProgressDialog setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public ProgressDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public ProgressDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public ProgressDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public ProgressDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    public ProgressDialog setProgress(int progress) {
        // The bar is created only once and handed to the builder as the dialog view;
        // setSecondaryProgress shares the same instance.
        if (mProgressBar == null) {
            mProgressBar = (ProgressBar)LayoutInflater.from(mContext).inflate(R.layout.os_dialog_progress,null);
            mBuilder.setView(mProgressBar);
        }
        mProgressBar.setMax(mMaxProgress);
        // Values above the maximum are clamped, e.g. max 100 and progress 150 shows 100; values
        // below the maximum pass through unchanged.
        mProgressBar.setProgress(progress > mMaxProgress ? mMaxProgress : progress);
        return this;
    }

    public ProgressDialog setSecondaryProgress(int progress) {
        if (mProgressBar == null) {
            mProgressBar = (ProgressBar)LayoutInflater.from(mContext).inflate(R.layout.os_dialog_progress,null);
            mBuilder.setView(mProgressBar);
        }
        mProgressBar.setMax(mMaxProgress);
        mProgressBar.setSecondaryProgress(progress > mMaxProgress ? mMaxProgress: progress);
        return this;
    }

    public ProgressDialog setMaxProgress(int max) {
        mMaxProgress = max;
        return this;
    }

    public ProgressDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public ProgressDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public PromptDialog create() {
        PromptDialog dialog = mBuilder.create();
        // Sets the built window's soft input mode to 0, the unspecified state and adjustment.
        dialog.getWindow().setSoftInputMode(0);
        return dialog;
    }

    public PromptDialog show() {
        // Builds a fresh dialog from the builder on every call.
        PromptDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
