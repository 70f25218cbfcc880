/*
 * Renders a bottom bar of tappable tabs built from a menu resource or from icon/title arrays, and
 * reports taps to a single listener as a zero-based item index. In foot action bar mode, when
 * there are too many items, the first few become tabs, a trailing "more" tab is added, and the
 * rest are listed in a ListPopupWindow anchored to it. Any popup row's index is offset by the
 * visible tab count, so callers see one continuous numbering. The bar starts pushed below its own
 * height and hidden, then slides in and out with a translationY animation. The mShow and mAnim
 * flags keep open and close calls from overlapping.
 */
package com.transsion.widgetslib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom operation bar that shows menu items as tabs; in foot action bar mode,
 * items beyond the visible tab count are moved into a "more" popup.
 */
public class FootOperationBar extends FrameLayout {

    /**
     * The styled max tab count is clamped up to this floor. The visible tab count is therefore
     * always at least 2, with one slot taken by the "more" tab.
     */
    private static final int DEFAULT_MIN_VISIBLE_TAB_COUNT = 3;
    /**
     * When the styled max exceeds this value, overflow mode caps visible tabs at this value minus
     * one. So max 5 and max 8 both give 4 tabs plus "more".
     */
    private static final int DEFAULT_MAX_VISIBLE_TAB_COUNT = 5;
    private LinearLayout mContainer;
    private ListPopupWindow mPopup;
    private View mMoreView;
    private OnFootOptBarClickListener mItemClickListener;
    /**
     * Titles of the overflow items in order, where popup position p is overall item p +
     * mVisibleTabCount. The list is non-empty only in overflow mode, which getItemCount relies on.
     */
    private List<String> mPopupItems;
    private Context mContext;
    /**
     * Set as soon as an open or close starts, not when it ends, so the toggle direction follows
     * the last request.
     */
    private boolean mShow = false;
    /**
     * True while a slide animation runs. Open and close requests are ignored until onAnimationEnd
     * clears it.
     */
    private boolean mAnim = false;

    private static final int ANIM_TIME = 120;

    private boolean mInitShow = false;
    /**
     * Per-popup-row enabled flags, read by FootPopupAdapter.getView with the popup position as the
     * index.
     */
    private boolean[] mMenuEnables;
    private int mScreenWidth;
    private int mTextColor;
    private boolean mHaveTextColor;
    private int mClickTextColor;
    private int mClickImageTintColor;
    private int mNormalImageTintColor;
    private boolean mHaveNormalImageTintColor;
    private boolean mHaveClickImageTintColor;
    private boolean isFootActionBar;
    private View mGuestureView;
    private int mMoreIconRes;
    private int mMaxVisibleTabCount;
    /**
     * Number of real item tabs in overflow mode. Popup position 0 maps to overall index
     * mVisibleTabCount.
     */
    private int mVisibleTabCount;

    public FootOperationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        // The root layout must be inflated before the container and gesture views can be looked
        // up.
        LayoutInflater.from(context).inflate(R.layout.os_foot_opt_bar_root, this);
        mContainer = (LinearLayout) findViewById(R.id.os_foot_opt_bar_container);
        mGuestureView = findViewById(R.id.os_guesture_view);
        // The extra gesture-area view is shown only when gesture navigation is on, so the bar
        // clears the gesture strip.
        if (Utils.isGestureNavigationBarOn(context)) {
            mGuestureView.setVisibility(VISIBLE);
        } else {
            mGuestureView.setVisibility(GONE);
        }
        mPopupItems = new ArrayList<>();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FootOperationBar);
        isFootActionBar = ta.getBoolean(R.styleable.FootOperationBar_isFootActionBar, false);
        mHaveTextColor = ta.hasValue(R.styleable.FootOperationBar_foot_text_color);
        mTextColor = ta.getColor(R.styleable.FootOperationBar_foot_text_color, getResources().getColor(R.color.os_text_secondary_color));
        // Theme attributes read by index: 0 gives the default selected text color, 1 gives the
        // "more" icon. Each has a library fallback.
        int[] attrIds = new int[]{R.attr.os_platform_basic_color, R.attr.os_foot_more};
        TypedArray typedArray = context.obtainStyledAttributes(attrIds);
        int clickTextColorDefault = typedArray.getColor(0, getResources().getColor(R.color.os_platform_basic_color_hios));
        mMoreIconRes = typedArray.getResourceId(1, R.drawable.os_ic_foot_more_hios);
        typedArray.recycle();
        mClickTextColor = ta.getColor(R.styleable.FootOperationBar_foot_click_text_color, clickTextColorDefault);
        mHaveClickImageTintColor = ta.hasValue(R.styleable.FootOperationBar_foot_click_image_color);
        if (mHaveClickImageTintColor) {
            mClickImageTintColor = ta.getColor(R.styleable.FootOperationBar_foot_click_image_color, Color.WHITE);
        }
        mHaveNormalImageTintColor = ta.hasValue(R.styleable.FootOperationBar_foot_normal_image_color);
        if (mHaveNormalImageTintColor) {
            mNormalImageTintColor = ta.getColor(R.styleable.FootOperationBar_foot_normal_image_color, Color.RED);
        }
        // Clamping happens before the menu is inflated, so overflow decisions already use the
        // bounded value.
        mMaxVisibleTabCount = ta.getInt(R.styleable.FootOperationBar_foot_max_visible_tab_count, DEFAULT_MAX_VISIBLE_TAB_COUNT);
        if (mMaxVisibleTabCount < DEFAULT_MIN_VISIBLE_TAB_COUNT) {
            mMaxVisibleTabCount = DEFAULT_MIN_VISIBLE_TAB_COUNT;
        }
        // Runs before inflateMenu, because the background choice depends on isFootActionBar, which
        // is already read at this point.
        initDefaultParameter(context);
        if (ta.hasValue(R.styleable.FootOperationBar_foot_opt_menu)) {
            inflateMenu(ta.getResourceId(R.styleable.FootOperationBar_foot_opt_menu, 0));
        }
        mInitShow = ta.getBoolean(R.styleable.FootOperationBar_foot_init_show, false);
        ta.recycle();
        // One-shot listener: it removes itself on the first pre-draw, when the measured height is
        // known. It then moves the bar down by that height and hides it, so openAnimator's
        // translation starts from off-screen. It opens automatically if initShow was requested or
        // openFootOperationBar was called before the first draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                offsetTopAndBottom(getMeasuredHeight());
                setVisibility(GONE);
                if (mInitShow || mShow) {
                    setVisibility(VISIBLE);
                    openFootOperationBar();
                }
                return true;
            }
        });
    }

    private List<View> mFootItemViews = new ArrayList<>();

    /**
     * Applies the minimum height and picks a default background only when none came from the
     * layout. A background from the layout is copied onto a visible gesture view, so the strip
     * under the bar matches it.
     */
    private void initDefaultParameter(Context context) {
        int height = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height);
        setMinimumHeight(height);
        if (getBackground() == null) {
            if (isFootActionBar) {
                setBackgroundResource(R.drawable.os_foot_action_bar_background);
            } else {
                setBackgroundColor(getResources().getColor(R.color.os_altitude_primary_color));
            }
        } else {
            if (mGuestureView.getVisibility() == VISIBLE) {
                mGuestureView.setBackground(getBackground());
            }
        }
    }


    /**
     * Each call builds a fresh MenuBuilder and replaces every existing item through setMenu.
     */
    @SuppressLint("RestrictedApi")
    public void inflateMenu(@MenuRes int menuResId) {
        MenuInflater inflater = new MenuInflater(getContext());
        MenuBuilder menu = new MenuBuilder(getContext());
        inflater.inflate(menuResId, menu);
        setMenu(menu);
    }

    @SuppressLint("RestrictedApi")
    private void setMenu(MenuBuilder menu) {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        mContainer.removeAllViews();
        mPopupItems.clear();
        mPopup = null;
        int count = menu.size();
        // Width is chosen from the total menu size, not from the number of tabs actually shown.
        setContainerWidth(count);
        if (isFootActionBar && count > (mMaxVisibleTabCount - 1)) {
            //if mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT show up to 4 items
            mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ? DEFAULT_MAX_VISIBLE_TAB_COUNT - 1 : mMaxVisibleTabCount - 1;
            addItemView(menu, mVisibleTabCount);
            //add more view
            mMoreView = getMenuItem(mMoreIconRes, mContext.getResources().getString(R.string.os_foot_opt_bar_more));
            mMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMoreView.setSelected(true);
                    mPopup.show();
                }
            });
            mContainer.addView(mMoreView);
            // Must run after mMoreView exists, because setFootPopupWindow anchors the popup to it.
            setPopupItems(menu, count);
        } else {
            addItemView(menu, count);
        }
    }

    /**
     * Adds the first count menu items as tabs, in menu order, after clearing the tab list used for
     * selection highlighting.
     */
    @SuppressLint("RestrictedApi")
    private void addItemView(MenuBuilder menu, int count) {
        mFootItemViews.clear();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            View itemView = getMenuItem(item.getIcon(), item.getTitle().toString());
            addItemView(itemView, i);
        }
    }

    private void addItemView(int[] resId, String[] titleId, int count) {
        mFootItemViews.clear();
        for (int i = 0; i < count; i++) {
            View itemView = getMenuItem(resId[i], titleId[i]);
            addItemView(itemView, i);
        }
    }

    /**
     * Records the tab for setItemSelectState and binds its click to the given index. Only item
     * tabs go through here; the "more" tab is never in mFootItemViews.
     */
    private void addItemView(View view, int i) {
        mFootItemViews.add(view);
        // fix the i value
        final int index = i;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap neither reports nor changes the highlight. In foot
                // action bar mode, taps never move the highlight.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(index);
                    if (!isFootActionBar) {
                        setItemSelectState(index);
                    }
                }
            }
        });
        mContainer.addView(view);
    }

    /**
     * Highlights exactly one tab: the matching tab gets the click text color and the selected icon
     * state, and every other tab is reset. An index outside the tab range clears all highlights.
     */
    public void setItemSelectState(int index) {
        if (mFootItemViews != null) {
            for (int i = 0; i < mFootItemViews.size(); i++) {
                TextView textView = mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_text);
                ImageView imageView = mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_icon);
                if (i == index) {
                    textView.setTextColor(mClickTextColor);
                    imageView.setSelected(true);
                } else {
                    textView.setTextColor(mTextColor);
                    imageView.setSelected(false);
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void setPopupItems(MenuBuilder menu, int count) {
        mMenuEnables = new boolean[count];
        mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ? DEFAULT_MAX_VISIBLE_TAB_COUNT - 1 : mMaxVisibleTabCount - 1;
        for (int i = mVisibleTabCount; i < count; i++) {
            MenuItem item = menu.getItem(i);
            mPopupItems.add(item.getTitle().toString());
            mMenuEnables[i - mVisibleTabCount] = true;
        }
        setFootPopupWindow();
    }

    /**
     * Example: 1 item gives a fixed narrow width; 2 or 3 items give the screen width minus the
     * padding on both sides; 4 or more fill the parent.
     */
    private void setContainerWidth(int count) {
        int width;
        switch (count) {
            case 1:
                width = mContext.getResources().getDimensionPixelSize(R.dimen.os_foot_bar_one_item_width);
                break;
            case 2:
            case 3:
                width = mScreenWidth - getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding) * 2;
                break;
            default:
                width = LayoutParams.MATCH_PARENT;
                break;
        }
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        lp.width = width;
        mContainer.setLayoutParams(lp);
    }

    /**
     * Inflates one tab from the layout that matches the mode, then applies the icon and title.
     */
    private View getMenuItem(Drawable img, String title) {
        View itemRoot;
        if (isFootActionBar) {
            itemRoot = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_action_bar_item, mContainer, false);
        } else {
            itemRoot = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_opt_bar_item, mContainer, false);
        }
        ImageView icon = itemRoot.findViewById(R.id.os_foot_opt_bar_item_icon);
        TextView text = itemRoot.findViewById(R.id.os_foot_opt_bar_item_text);
        if (img != null) {
            // Mutating first keeps the tint below from affecting other users of the same drawable.
            img.mutate();
            icon.setImageDrawable(img);
            // Action bar mode tints only when a normal image color was given. The other mode uses
            // a selected/normal state list, and only when both colors were given.
            if (isFootActionBar) {
                if (mHaveNormalImageTintColor) {
                    img.setTint(mNormalImageTintColor);
                }
            } else {
                setImageColorStateList(icon);
            }
        }
        if (!TextUtils.isEmpty(title)) {
            text.setText(title);
            // In action bar mode, the layout's own text color is kept unless a text color
            // attribute was set.
            if (!isFootActionBar || mHaveTextColor) {
                text.setTextColor(mTextColor);
            }
        }
        return itemRoot;
    }

    private View getMenuItem(int imgId, String title) {
        return getMenuItem(mContext.getDrawable(imgId), title);
    }

    /**
     * The selected state is listed first because a ColorStateList takes the first matching entry.
     * The empty state array matches everything, so it serves as the normal color.
     */
    private void setImageColorStateList(ImageView icon) {
        if (mHaveClickImageTintColor && mHaveNormalImageTintColor) {
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_selected};
            states[1] = new int[]{};
            int[] colors = new int[]{mClickImageTintColor, mNormalImageTintColor};
            ColorStateList colorList = new ColorStateList(states, colors);
            icon.setImageTintList(colorList);
        }
    }

    /**
     * change one foot bar item
     */
    public void changeFootItem(int position, int resId, String title) {
        // Position indexes container children directly. In overflow mode, a position equal to
        // mVisibleTabCount is the "more" tab, and popup items cannot be reached this way.
        View itemView = mContainer.getChildAt(position);
        ImageView icon = itemView.findViewById(R.id.os_foot_opt_bar_item_icon);
        TextView text = itemView.findViewById(R.id.os_foot_opt_bar_item_text);
        icon.setImageResource(resId);
        text.setText(title);
        if (!isFootActionBar || mHaveTextColor) {
            text.setTextColor(mTextColor);
        }
    }

    /**
     * change one foot bar item
     */
    public void changeFootItem(int position, int resId, int strId) {
        changeFootItem(position, resId, getResources().getString(strId));
    }

    /**
     * change items at one time
     */
    public void changeItems(int[] resId, int[] titleId) {
        // Resolves every title string, then defers to the String overload.
        String[] titles = new String[titleId.length];
        for (int i = 0; i < titleId.length; i++) {
            titles[i] = mContext.getResources().getString(titleId[i]);
        }
        changeItems(resId, titles);
    }

    /**
     * Same rebuild as setMenu, but from arrays. The item count comes from resId, so titleId must
     * be at least as long.
     */
    public void changeItems(int[] resId, String[] titleId) {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        mContainer.removeAllViews();
        mPopupItems.clear();
        mFootItemViews.clear();
        mPopup = null;
        int count = resId.length;
        setContainerWidth(count);
        if (isFootActionBar && count > (mMaxVisibleTabCount - 1)) {
            mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ? DEFAULT_MAX_VISIBLE_TAB_COUNT - 1 : mMaxVisibleTabCount - 1;
            addItemView(resId, titleId, mVisibleTabCount);
            //add more view
            mMoreView = getMenuItem(mMoreIconRes, mContext.getResources().getString(R.string.os_foot_opt_bar_more));
            mMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMoreView.setSelected(true);
                    // The guard keeps repeated taps from re-showing a popup that is already open.
                    if (mPopup != null && !mPopup.isShowing()) {
                        mPopup.show();
                    }
                }
            });
            mContainer.addView(mMoreView);
            setPopupItems(titleId, count);
        } else {
            addItemView(resId, titleId, count);
        }
    }

    private void setPopupItems(String[] title, int count) {
        // Sized to the overflow items only. Example: count 7, visible 4 gives 3 flags, for overall
        // items 4-6.
        mMenuEnables = new boolean[count - mVisibleTabCount];
        for (int i = mVisibleTabCount; i < count; i++) {
            mPopupItems.add(title[i]);
            mMenuEnables[i - mVisibleTabCount] = true;
        }
        setFootPopupWindow();
    }

    /**
     * Set items Enable true/false
     */
    public void changeItemsEnable(boolean[] enables) {
        // Any open popup is dismissed before flags change, so a visible row never shows a state
        // that differs from its flag.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        // Enable flags beyond the logical item count are ignored.
        int count = Math.min(enables.length, getItemCount());
        for (int i = 0; i < count; i++) {
            changeItemEnable(i, enables[i]);
        }
    }

    /**
     * Set item Enable true/false
     */
    public void changeItemEnable(int position, boolean enable) {
        if (mPopup == null) {
            viewEnable(mContainer.getChildAt(position), enable);
        } else if (position < mVisibleTabCount) {
            viewEnable(mContainer.getChildAt(position), enable);
        } else {
            mMenuEnables[position - mVisibleTabCount] = enable;
        }
    }

    /**
     * set more grey
     */
    public void enableMore(boolean enAble) {
        if (mMoreView != null) {
            viewEnable(mMoreView, enAble);
            if (!enAble && mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
        }
    }

    /**
     * Disabled views are dimmed to 30% opacity as well as made unclickable.
     */
    private void viewEnable(View view, boolean enAble) {
        view.setEnabled(enAble);
        view.setAlpha(enAble ? 1F : 0.3F);
    }

    /**
     * Content width is the widest row, capped at half the screen width.
     */
    private void setFootPopupWindow() {
        FootPopupAdapter adapter = new FootPopupAdapter();
        mPopup = new ListPopupWindow(getContext(), null, 0, R.style.OsFootOptPopupStyle);
        mPopup.setAdapter(adapter);
        mPopup.setContentWidth(measureMaxWidth(adapter, mScreenWidth / 2));
        mPopup.setAnchorView(mMoreView);
        mPopup.setModal(true);
        // Clears the "more" highlight however the popup closes: a row tap, an outside tap, or a
        // programmatic dismiss.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMoreView.setSelected(false);
            }
        });
    }

    /**
     * Measures each row with unbounded specs, reusing one view per view type, as ListView
     * recycling does. It stops early once any row reaches the cap, because the result cannot grow
     * past it.
     */
    private int measureMaxWidth(ListAdapter adapter, int maxAllowedWidth) {
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            } else if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    private void openAnimator() {
        // Slides up from one bar height below to the resting position. The view becomes visible
        // only when the animation actually starts.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setDuration(ANIM_TIME);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnim = false;
            }
        });
        oa.start();
    }

    private void closeAnimator() {
        // Slides down by the bar height, then hides the bar and releases the animation lock.
        final ObjectAnimator oa = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight());
        oa.setInterpolator(new AccelerateInterpolator());
        oa.setDuration(ANIM_TIME);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                mAnim = false;
                //重新赋值，保证可以点击
                if (mMoreView != null) {
                    mMoreView.setEnabled(true);
                }
            }
        });
        oa.start();
    }

    /**
     * Open FootOperationBar
     */
    public void openFootOperationBar() {
        // Ignored during an animation or when already open, so overlapping calls cannot start
        // competing animators.
        if (mAnim || mShow) {
            return;
        }
        mAnim = true;
        mShow = true;
        openAnimator();
    }

    /**
     * Close FootOperationBar
     */
    public void closeFootOperationBar() {
        if (mAnim || !mShow) {
            return;
        }
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        if (mMoreView != null) {
            // The "more" tab is disabled while the bar slides away, so the popup cannot reopen
            // during the close. closeAnimator re-enables it at the end.
            mMoreView.setEnabled(false);
        }
        mAnim = true;
        mShow = false;
        closeAnimator();
    }

    /**
     * Automatically determines whether to close or open the animation
     */
    public void toggleFootOperationBar() {
        // Decides from the requested state. A toggle during an animation falls into open or close
        // and is then dropped by their guards.
        if (mShow) {
            closeFootOperationBar();
        } else {
            openFootOperationBar();
        }
    }

    /**
     * Initialize the display of the FootOperationBar
     */
    public void initShow(boolean initShow) {
        // Only takes effect if called before the first pre-draw, when the one-shot listener reads
        // it.
        mInitShow = initShow;
    }

    /**
     * In overflow mode, the container also holds the "more" tab, so one is subtracted. Example: 4
     * tabs + more = 5 children, plus 3 popup items, minus 1 gives 7.
     */
    public int getItemCount() {
        return mPopupItems.size() > 0
                ? mContainer.getChildCount() + mPopupItems.size() - 1
                : mContainer.getChildCount();
    }

    /**
     * Rereads the screen width, for example after rotation, and recomputes the container width
     * from the current child count. It re-checks gesture navigation and closes any open popup.
     */
    public void updateFootBarView() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        setContainerWidth(mContainer.getChildCount());
        if (Utils.isGestureNavigationBarOn(mContext)) {
            mGuestureView.setVisibility(VISIBLE);
        } else {
            mGuestureView.setVisibility(GONE);
        }
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFootBarView();
    }

    public void setOnFootOptBarClickListener(OnFootOptBarClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Set the normal text color of the menu.
     *
     * @param color
     */
    public void setFootOptBarTextColor(@ColorInt int color) {
        // Ignored in foot action bar mode. The color is only stored and applies to items built,
        // changed or reselected afterwards.
        if (!isFootActionBar) {
            mTextColor = color;
        }
    }

    /**
     * Set the selected text color of the menu.
     *
     * @param color
     */
    public void setFootOptBarClickTextColor(@ColorInt int color) {
        // Stored only in the non-action mode; it is used the next time setItemSelectState
        // highlights a tab.
        if (!isFootActionBar) {
            mClickTextColor = color;
        }
    }

    /**
     * Supplies the overflow rows from mPopupItems and mMenuEnables. It reads the outer fields
     * live, so it depends on their current contents rather than a copy.
     */
    private class FootPopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPopupItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mPopupItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder recycling: the title view is looked up once per inflated row
            // and cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_opt_bar_popup_item, parent, false);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.os_foot_opt_bar_popup_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(mPopupItems.get(position));
            viewEnable(convertView, mMenuEnables[position]);
            // Converts the popup position to the overall item index. Example: with 4 visible tabs,
            // popup row 0 reports 4.
            final int index = position + mVisibleTabCount;
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is read into a local before the listener runs, so the popup that
                    // was tapped is the one dismissed even if the listener rebuilds the items.
                    final ListPopupWindow popup = mPopup;
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(index);
                    }
                    popup.dismiss();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
        }
    }

    /**
     * On foot operation bar click listener
     */
    public interface OnFootOptBarClickListener {
        /**
         * On item click
         *
         * @param position The item clicked
         */
        void onItemClick(int position);
    }
}
