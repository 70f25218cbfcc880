package com.transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The dialog that the library's dialogs build: a title, a message or a custom view, and a
 * positive and a negative button. The Builder holds the dialog from the start, so its buttons can
 * be asked for once it is shown.
 */
public class PromptDialog extends AlertDialog {

    PromptDialog(Context context) {
        super(context);
    }

    public static class Builder {
        final PromptDialog dialog;

        public Builder(Context context) {
            dialog = new PromptDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(dialog.getContext().getText(titleId));
        }

        /** The title shown above the content; this dialog has one title line. */
        public Builder setTopTitle(CharSequence title) {
            return setTitle(title);
        }

        public Builder setTopTitle(int titleId) {
            return setTitle(titleId);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(dialog.getContext().getText(messageId));
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(dialog.getContext().getText(textId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        public PromptDialog create() {
            return dialog;
        }

        public PromptDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
