/*
 * Shows a prompt dialog whose only content is an inflated progress layout carrying the given
 * message; the resource overload resolves the text and delegates. Neither method returns the
 * dialog.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.transsion.widgetslib.R;

public class IndeterminateProgressDialog {

    public static void show(Context context, CharSequence message) {
        View view = LayoutInflater.from(context).inflate(R.layout.os_indeterminate_progress_dialog_layout, null);
        TextView tvMessage = view.findViewById(R.id.text_message);
        tvMessage.setText(message);
        new PromptDialog.Builder(context)
                .setView(view)
                .show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getText(resId));
    }
}
