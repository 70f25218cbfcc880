/*
 * Backs a multi-select list: each row is inflated once, reused through a view holder kept in its
 * tag, and bound with icon, title and a checkbox state from a parallel list of booleans. That list
 * is filled once from the constructor flag and changed only by setCheckedItem, which flips one
 * entry and refreshes the list.
 */
package com.transsion.widgetslib.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.entity.SelectDialogEntity;

import java.util.ArrayList;
import java.util.List;

public class SelectDialogAdapter extends BaseAdapter {
        private Context mContext;

        private List<SelectDialogEntity> mList;

        /**
         * Parallel to mList by index and sized once at construction, so the two lists must keep
         * the same length.
         */
        private List<Boolean> mCheckedList = new ArrayList<>();

        public SelectDialogAdapter(Context context, List<SelectDialogEntity> list, boolean initChecked) {
            this.mContext = context;
            this.mList = list;
            initCheckList(initChecked);
        }

        private void initCheckList(boolean checked) {
            for (int i = 0; i < mList.size(); i++) {
                mCheckedList.add(checked);
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            SelectDialogEntity entity = mList.get(i);
            ViewHolder viewHolder;
            // A null view means no recycled row is available; otherwise the holder in its tag is
            // reused instead of looking up children again.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.os_select_dialog_item_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.setView(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.bindData(entity);
            // Set on every bind because a recycled row's checkbox still shows the previous
            // position's state.
            viewHolder.mCheckView.setChecked(mCheckedList.get(i));
            return view;
        }

        public void setCheckedItem(int position) {
            // Toggles rather than sets: calling twice for position 2 leaves it as it started.
            mCheckedList.set(position, !mCheckedList.get(position));
            notifyDataSetChanged();
        }

        public List<Boolean> getCheckedList() {
            // Returns the live list, so changes made through it alter what rows show.
            return mCheckedList;
        }

        /**
         * Counts true entries; {true, false, true} gives 2.
         */
        public int getCheckCount() {
            int checkCount = 0;
            for (int i = 0; i < mCheckedList.size(); i++) {
                if (mCheckedList.get(i)) {
                    checkCount++;
                }
            }
            return checkCount;
        }

        private static class ViewHolder {
            private ImageView mIconView;

            private TextView mTitleView;

            private CheckBox mCheckView;

            public void setView(View view) {
                mIconView = view.findViewById(R.id.image_select_item_icon);
                mTitleView = view.findViewById(R.id.text_select_item_title);
                mCheckView = view.findViewById(R.id.check_select_item);
            }

            public void bindData(SelectDialogEntity entity) {
                Drawable icon = entity.getIcon();
                CharSequence title = entity.getTitle();
                // Null fields clear the view, so a recycled row does not keep the icon or title
                // it showed last.
                if (icon != null) {
                    mIconView.setImageDrawable(icon);
                } else {
                    mIconView.setImageDrawable(null);
                }
                if (title != null) {
                    mTitleView.setText(title);
                } else {
                    mTitleView.setText(null);
                }
            }
        }
    }
