/*
 * Wraps a PromptDialog builder to show a list of SelectDialogEntity rows, with check state kept in
 * a SelectDialogAdapter, and passes the per-row checked flags to a listener when the positive
 * button is pressed. The setters forward to one shared builder and return this so calls can be
 * chained. setSelectItems must run before create, because create reads the count and select-all
 * flags and the builder needs the list view by then. With counting on, the positive label gets a
 * "(n)" suffix: on show it carries the total row count if select-all is on, and after each tap it
 * carries the checked count.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.adapter.SelectDialogAdapter;
import com.transsion.widgetslib.entity.SelectDialogEntity;

import java.util.List;

public class SelectDialog {
    /**
     * Assigned only in create, and the item-click and show listeners both read it, so they depend
     * on create having run before the dialog is visible.
     */
    private PromptDialog mDialog;
    private PromptDialog.Builder mBuilder;
    private SelectDialogAdapter mAdapter;
    /**
     * Kept unsuffixed so the count can be rebuilt each time: "OK" with 2 checked rows becomes
     * "OK(2)", not "OK(1)(2)".
     */
    private CharSequence mBtnPositiveText;
    private Context mContext;
    private boolean mIsCount = false;
    private boolean mIsAll = false;

    public SelectDialog(Context context) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
    }

    public SelectDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public SelectDialog setTitle(int title) {
        mBuilder.setTitle(title);
        return this;
    }

    public SelectDialog setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public SelectDialog setMessage(int message) {
        mBuilder.setMessage(message);
        return this;
    }

    /**
     * @param list    listView ListData
     * @param isAll   whether listView needs select - all
     * @param isCount button setText count
     */
    public SelectDialog setSelectItems(List<SelectDialogEntity> list, boolean isAll, boolean isCount) {
        // Stored for later use, because create and the item-click listener read these flags after
        // this call returns.
        mIsCount = isCount;
        mIsAll = isAll;
        mBuilder.setView(setListView(list, isAll));
        return this;
    }

    private View setListView(List<SelectDialogEntity> list, boolean isAll) {
        // Inflated with no parent, since the builder attaches it as the dialog's content view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.os_select_dialog_layout, null);
        ListView selectListView = (ListView) view.findViewById(R.id.select_dialog_list);
        mAdapter = new SelectDialogAdapter(mContext, list, isAll);
        selectListView.setAdapter(mAdapter);
        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter updates its check state before the count is read, so the label
                // already reflects this tap.
                mAdapter.setCheckedItem(position);
                Button btnPositive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The label changes only when counting was requested and the positive button is
                // visible.
                if (mIsCount && btnPositive.getVisibility() == View.VISIBLE) {
                    int count = mAdapter.getCheckCount();
                    btnPositive.setText(mBtnPositiveText + "(" + count + ")");
                }
            }
        });
        return view;
    }

    public SelectDialog setPositiveButton(CharSequence text, OnSelectButtonListener listener) {
        mBtnPositiveText = text;
        setPositiveButton(listener);
        return this;
    }

    public SelectDialog setPositiveButton(int textId, OnSelectButtonListener listener) {
        // Resolved to text now, so both overloads share one stored label that is used later for
        // the suffix.
        mBtnPositiveText = mContext.getText(textId);
        setPositiveButton(listener);
        return this;
    }

    private void setPositiveButton(final OnSelectButtonListener listener) {
        mBuilder.setPositiveButton(mBtnPositiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener gets the adapter's checked list as it stands when the button is
                // pressed. With a null listener nothing is done here.
                if (listener != null)
                    listener.onClick(mAdapter.getCheckedList());
            }
        });
    }

    public SelectDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public SelectDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, listener);
        return this;
    }

    public SelectDialog setCancelable(boolean cancelAble) {
        mBuilder.setCancelable(cancelAble);
        return this;
    }

    public SelectDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public interface OnSelectButtonListener {
        void onClick(List<Boolean> checkedList);
    }

    public PromptDialog create(boolean isSystem) {
        mDialog = mBuilder.create();
        if (isSystem) {
            // The system alert window type lets the dialog appear outside an activity, provided
            // the app holds the system alert window permission.
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // With select-all on, the first label uses the adapter's full row count, so 5 rows gives
        // "OK(5)". Without select-all, no suffix appears until the first tap.
        if (mIsCount && mIsAll) {
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button btnPositive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnPositive.setText(mBtnPositiveText + "(" + mAdapter.getCount() + ")");
                }
            });
        }
        return mDialog;
    }

    public PromptDialog show(boolean isSystem) {
        // Each call builds a new dialog from the same builder and replaces mDialog.
        create(isSystem);
        mDialog.show();
        return mDialog;
    }

    public PromptDialog show() {
        return show(false);
    }

}
