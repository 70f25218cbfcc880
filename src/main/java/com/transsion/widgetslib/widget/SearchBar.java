/*
 * A search bar that switches between a collapsed, tappable hint label and an expanded
 * AutoCompleteTextView with a back button. Tapping the label calls startSearch, which shows the
 * edit field and animates the back button sliding in while the field narrows and shifts over. The
 * back button's default listener calls endSearch, which clears the text and plays the reverse
 * animation, bringing the label back when it ends. Both animations use widths measured once in the
 * first pre-draw pass. A text watcher shows or hides the clear button, and setText raises a flag
 * that this watcher checks.
 */
package com.transsion.widgetslib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.transsion.widgetslib.R;

import java.util.List;

public class SearchBar extends FrameLayout {

    /**
     * In dp; applyDp converts it and preDraw subtracts it from the back button's width to get the
     * shift distance.
     */
    private static final int LEFT_MARGIN = 16;
    /**
     * Duration in milliseconds for both the enter and exit animator sets.
     */
    private static final int ANIM_TIME = 360;

    private TextView mClickView;

    private AutoCompleteTextView mSearchView;
    private OnStateChangeListener mStateChangeListener;
    private OnItemClickListener mItemClickListener;
    private ImageView mBackView;
    private ImageView mSearchIcon;
    private ImageView mDeleteAll;

    /**
     * Set in the first pre-draw: mWidth0 is the label's width, mMoveWidth is the back button's
     * width minus the margin, and mWidth1 is their difference. For example, with a 600px label, a
     * 48px back button and a 32px margin, mMoveWidth is 16 and mWidth1 is 584.
     */
    private int mWidth0;
    private int mWidth1;
    private int mMoveWidth;
    /**
     * Flipped as soon as startSearch or endSearch is called, not when their animations finish.
     */
    private boolean mOnSearch;


    /**
     * Default watcher; setTextWatcher swaps it for another one.
     */
    private TextWatcher mTextWatcher = new SearchBarTextWatcher();
    private View.OnClickListener mBackClickListener = new BackClickListener();
    /**
     * True only while setText is writing into the field, so callbacks fired by that write can read
     * it.
     */
    private boolean mCompleteInput;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before initView looks up the children. preDraw only
        // registers a listener, so measuring happens on the first frame.
        LayoutInflater.from(context).inflate(R.layout.os_search_bar_layout, this);
        initView();
        initEvent();
        preDraw();
    }

    private void initView() {
        mClickView = (TextView) findViewById(R.id.text_click);
        mSearchView = (AutoCompleteTextView) findViewById(R.id.text_search);
        mBackView = (ImageView) findViewById(R.id.img_btn_back);
        mSearchIcon = (ImageView) findViewById(R.id.img_search_icon);
        // Half alpha marks the idle state; startSearch sets it to 1 and endSearch returns it to
        // 0.5.
        mSearchIcon.setAlpha(0.5f);
        mDeleteAll = (ImageView) findViewById(R.id.img_delete_all);
    }

    private void initEvent() {
        mClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        mBackView.setOnClickListener(mBackClickListener);

        mSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the field reopens the suggestions only when they are closed and some
                // text has been typed.
                if (!mSearchView.isPopupShowing()) {
                    CharSequence input = mSearchView.getText();
                    if (input.length() != 0) {
                        mSearchView.showDropDown();
                    }
                }
            }
        });

        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        mDeleteAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean mgetText = TextUtils.isEmpty(mSearchView.getText());
                // Clears the field only when it holds text; with the default watcher, the empty
                // result then hides this button.
                if (!mgetText || (mSearchView.length() > 0)) {
                    mSearchView.setText(null);
                }
            }
        });
        mSearchView.addTextChangedListener(mTextWatcher);
    }


    /**
     * The replacement listener is not required to call endSearch, so without that call the back
     * button no longer collapses the bar.
     */
    public void setBackClickListener(OnClickListener listener) {
        mBackClickListener = listener;
        mBackView.setOnClickListener(mBackClickListener);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        // A null watcher is ignored. The current one is removed before the new one is added, so
        // this method keeps exactly one watcher attached; replacing the default one drops the
        // clear-button toggling.
        if (null == textWatcher) {
            return;
        }
        mSearchView.removeTextChangedListener(mTextWatcher);
        mTextWatcher = textWatcher;
        mSearchView.addTextChangedListener(mTextWatcher);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        mSearchView.removeTextChangedListener(textWatcher);
    }


    private void preDraw() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first call so measuring runs once; later layout changes do not
                // update the stored widths.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Pushes the back button one width toward the start and hides it, so the collapsed
                // state shows only the label.
                mBackView.offsetLeftAndRight(-mBackView.getMeasuredWidth());
                mBackView.setVisibility(GONE);
                mWidth0 = mClickView.getMeasuredWidth();
                int left = applyDp(LEFT_MARGIN);
                mMoveWidth = mBackView.getMeasuredWidth() - left;
                mWidth1 = mWidth0 - mMoveWidth;
                return true;
            }
        });
    }

    private void backEnterAnim() {
        boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // The back button starts one width off to the left in LTR or to the right in RTL, then
        // slides to its place.
        int backMove = isRTL ? mBackView.getWidth() : -mBackView.getWidth();
        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(mBackView, "translationX", backMove, 0);

        WidthWrapper wrapper = new WidthWrapper(mSearchView);
        // The width shrinks by mMoveWidth while the translation grows by the same amount, so the
        // field and icon make room for the back button.
        ObjectAnimator wrapperAnimator = ObjectAnimator.ofInt(wrapper, "width", mWidth0, mWidth1);

        int moveWidth = isRTL ? -mMoveWidth : mMoveWidth;
        ObjectAnimator textMoveAnimator = ObjectAnimator.ofFloat(mSearchView, "translationX", 0, moveWidth);
        ObjectAnimator iconMoveAnimator = ObjectAnimator.ofFloat(mSearchIcon, "translationX", 0, moveWidth);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_TIME);
        set.playTogether(backAnimator, wrapperAnimator, textMoveAnimator, iconMoveAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // preDraw hid the back button, so it has to be shown before it starts sliding in.
                mBackView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Focus and the keyboard wait until the animation ends. The clear button reflects
                // any text already present, for example text set through setText with isSearch
                // true. The back button becomes clickable again after endSearch disabled it.
                mSearchView.requestFocus();
                InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
                if (imm != null) {
                    imm.showSoftInput(mSearchView, 0);
                }
                if (TextUtils.isEmpty(mSearchView.getText()) && (mSearchView.getText().length() <= 0)) {
                    mDeleteAll.setVisibility(GONE);
                } else {
                    mDeleteAll.setVisibility(VISIBLE);
                }
                mBackView.setClickable(true);
            }
        });
        set.start();
    }

    private void backExitAnim() {
        boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int backMove = isRTL ? mBackView.getWidth() : -mBackView.getWidth();
        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(mBackView, "translationX", 0, backMove);

        WidthWrapper wrapper = new WidthWrapper(mSearchView);
        // Mirrors the enter animation: the back button slides out and the field widens and shifts
        // back to its start.
        ObjectAnimator wrapperAnimator = ObjectAnimator.ofInt(wrapper, "width", mWidth1, mWidth0);

        int moveWidth = isRTL ? -mMoveWidth : mMoveWidth;
        ObjectAnimator textMoveAnimator = ObjectAnimator.ofFloat(mSearchView, "translationX", moveWidth, 0);
        ObjectAnimator iconMoveAnimator = ObjectAnimator.ofFloat(mSearchIcon, "translationX", moveWidth, 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_TIME);
        set.playTogether(backAnimator, wrapperAnimator, textMoveAnimator, iconMoveAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The keyboard is hidden at the start so it does not stay open over the collapsing
                // field.
                InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // endSearch removed this background, so it is restored here before the back button
                // is hidden and the label returns.
                mBackView.setBackgroundResource(R.drawable.os_control_background_40dp);
                mBackView.setVisibility(GONE);
                mSearchView.setVisibility(GONE);
                mClickView.setVisibility(VISIBLE);
            }
        });
        set.start();
    }

    public void startSearch() {
        // State and listener callback happen right away, while the enter animation is still
        // running.
        mOnSearch = true;
        mClickView.setVisibility(GONE);
        mSearchView.setVisibility(VISIBLE);
        mSearchIcon.setAlpha(1f);
        backEnterAnim();
        if (mStateChangeListener != null) {
            mStateChangeListener.onSearchStart();
        }
    }

    public void endSearch() {
        mOnSearch = false;
        mDeleteAll.setVisibility(GONE);
        // Clearing the text fires the attached watcher as well.
        mSearchView.setText(null);
        mBackView.setBackground(null);
        // Blocks repeated back taps during the exit; the next enter animation turns clicks back on
        // when it ends.
        mBackView.setClickable(false);
        mSearchIcon.setAlpha(0.5f);
        backExitAnim();
        if (mStateChangeListener != null) {
            mStateChangeListener.onSearchEnd();
        }
    }

    public boolean isOnSearch() {
        return mOnSearch;
    }

    public void setHint(CharSequence hint) {
        mClickView.setText(hint);
        mSearchView.setHint(hint);
    }

    public void setHint(int hintId) {
        // Resolves the string and sets it as both the label text and the field's hint.
        setHint(getResources().getString(hintId));
    }

    public void setSearchSource(Context context, List<String> sources) {
        // Wraps the strings in a plain adapter that uses the item layout's text view;
        // AutoCompleteTextView filters it as the user types.
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (context, R.layout.os_search_source_item_layout, R.id.search_item_text, sources);
        mSearchView.setAdapter(adapter);
    }

    /**
     * The bound requires T to be both a ListAdapter and Filterable, because
     * AutoCompleteTextView.setAdapter needs both.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T t) {
        mSearchView.setAdapter(t);
    }

    private int applyDp(int dp) {
        // The cast truncates: 16dp at density 2.75 gives 44.0, and 16dp at density 1.33 gives
        // 21.28, which becomes 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        mStateChangeListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Exposes a view's layout width as a "width" property so that
     * ObjectAnimator can animate it.
     */
    private class WidthWrapper {
        private View view;

        public WidthWrapper(View view) {
            this.view = view;
        }

        public int getWidth() {
            return view.getLayoutParams().width;
        }

        public void setWidth(int width) {
            // Changing the layout params alone does not resize the view, so requestLayout is
            // needed for each animation frame to show.
            view.getLayoutParams().width = width;
            view.requestLayout();
        }
    }

    /**
     * Called synchronously from startSearch and endSearch, before their animations finish.
     */
    public interface OnStateChangeListener {
        void onSearchStart();

        void onSearchEnd();
    }


    /**
     * Receives the AutoCompleteTextView's suggestion clicks with the same arguments.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public void setDeleteButtonVisibility(int visibility) {
        // Sets the visibility directly; a later text change or the end of an enter animation may
        // change it again.
        mDeleteAll.setVisibility(visibility);
    }

    /**
     * Default back-button behaviour, which collapses the bar through endSearch.
     */
    public class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            endSearch();
        }
    }

    public class SearchBarTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mCompleteInput) {
                return;
            }
        }

        /**
         * Subclasses that override this should call super, or the clear button stops following the
         * text.
         */
        @CallSuper
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Whitespace-only text counts as empty: for "  " the trimmed length is 0, so the
            // button is hidden.
            if (count < 0 || (s.toString().trim().length() <= 0)) {
                mDeleteAll.setVisibility(GONE);
            } else {
                mDeleteAll.setVisibility(VISIBLE);
            }
            if (mCompleteInput) {
                return;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mCompleteInput) {
                return;
            }
        }
    }

    public void setText(CharSequence c, boolean isSearch) {
        // The flag is true only during the synchronous setText call, so watcher callbacks fired by
        // it see it set. If isSearch is true, the bar then expands with the new text already in
        // the field.
        mCompleteInput = true;
        mSearchView.setText(c);
        mCompleteInput = false;
        if(isSearch) {
            startSearch();
        }
    }
}
