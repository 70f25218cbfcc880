package com.google.android.material.snackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.widgetslib.R;

/**
 * Stand-in for Material's Snackbar, whose AAR can't go on Maven's class path: a bar with a message
 * and an optional action, added to the given parent by show() and taken away when its time is up
 * or its action is pressed. Its text views carry the ids snackbar_text and snackbar_action, as
 * Material's do.
 */
public class Snackbar {
    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;

    private final ViewGroup mParent;
    private final SnackbarLayout mView;
    private final int mDuration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        mView = new SnackbarLayout(parent.getContext());
        mView.mMessage.setText(text);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar((ViewGroup) view, text, duration);
    }

    public View getView() {
        return mView;
    }

    public void show() {
        if (mView.getParent() == null) {
            mParent.addView(mView);
        }
        if (mDuration != LENGTH_INDEFINITE) {
            mView.postDelayed(this::dismiss, mDuration > 0 ? mDuration : mDuration == LENGTH_SHORT ? 1500 : 2750);
        }
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        mView.mAction.setText(text);
        mView.mAction.setVisibility(View.VISIBLE);
        mView.mAction.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    private void dismiss() {
        mParent.removeView(mView);
    }

    public static class SnackbarLayout extends LinearLayout {
        final TextView mMessage;
        final TextView mAction;

        public SnackbarLayout(Context context) {
            super(context);
            mMessage = new TextView(context);
            mMessage.setId(R.id.snackbar_text);
            addView(mMessage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mAction = new TextView(context);
            mAction.setId(R.id.snackbar_action);
            mAction.setVisibility(View.GONE);
            addView(mAction);
        }
    }
}
