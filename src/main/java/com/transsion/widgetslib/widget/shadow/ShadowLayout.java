/*
 * Draws a tinted shadow image as a bitmap behind a FrameLayout's children, and pads the children
 * inward by shadow distance plus radius so the shadow shows around them. Each setter stores its
 * value and resets the padding, but only the color setter rebuilds the bitmap, sizing it from
 * distance, radius and a default size dimension. The bitmap is recycled on detach and rebuilt on
 * the next attach.
 */
package com.transsion.widgetslib.widget.shadow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

public class ShadowLayout extends FrameLayout {
    private static final float DEFAULT_SHADOW_RADIUS = 10f;
    private static final float DEFAULT_SHADOW_DISTANCE = 3.3f;
    private static final float MIN_RADIUS = 0.1f;
    public static final int DEFAULT_SHADOW_COLOR = 0x80888888;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mShadowRadius;
    private float mShadowDistance;
    private int mShadowColor;
    private Bitmap mShadowBg;
    private Drawable mShadowBgDrawable;
    private Context mContext;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        try {
            // Defaults are given in dp and turned into pixels, so at density 2 a 10dp radius
            // becomes 20px.
            float defaultRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_SHADOW_RADIUS, getResources().getDisplayMetrics());
            setShadowRadius(a.getDimension(R.styleable.ShadowLayout_os_shadow_radius, defaultRadius));
            float defaultDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_SHADOW_DISTANCE, getResources().getDisplayMetrics());
            setShadowDistance(a.getDimension(R.styleable.ShadowLayout_os_shadow_distance, defaultDistance));
            // The drawable is loaded before the color is set, because setShadowColor tints this
            // drawable and builds the bitmap from it.
            mShadowBgDrawable = context.getDrawable(R.drawable.img_shadow);
            setShadowColor(a.getColor(R.styleable.ShadowLayout_os_shadow_color, DEFAULT_SHADOW_COLOR));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the drawable and bitmap freed when the view last left the window.
        if (mShadowBg == null) {
            mShadowBgDrawable = mContext.getDrawable(R.drawable.img_shadow);
            setShadowColor(mShadowColor);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling both fields lets onAttachedToWindow see that the bitmap is gone and reload the
        // drawable.
        if(mShadowBg != null){
            mShadowBg.recycle();
            mShadowBg = null;
            mShadowBgDrawable = null;
        }
    }

    public float getShadowDistance() {
        return mShadowDistance;
    }

    public void setShadowDistance(float shadowDistance) {
        mShadowDistance = shadowDistance;
        resetShadow();
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    public void setShadowRadius(float radius) {
        // Radius never drops below 0.1, so a radius of 0 is stored as 0.1.
        mShadowRadius = Math.max(MIN_RADIUS, radius);
        // In the layout editor, radius changes skip the padding reset.
        if (isInEditMode()) {
            return;
        }
        resetShadow();
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public void setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        mShadowBgDrawable.setTint(mShadowColor);
        // The old bitmap is recycled before a new one replaces it.
        if(mShadowBg != null){
            mShadowBg.recycle();
        }
        // The bitmap side is twice distance plus radius, plus the default size dimension; distance
        // 6, radius 20 and size 112 give 2*26+112 = 164.
        mShadowBg = Utils.compressBitmap(mContext, mShadowBgDrawable, (int) (2 * (mShadowDistance + mShadowRadius) + mContext.getResources().getDimensionPixelSize(R.dimen.os_fab_default_size)));
        resetShadow();
    }

    private void resetShadow() {
        // The sum is truncated, so 6.6 + 20 = 26.6 gives 26 pixels of padding on every side.
        int distance = (int) (mShadowDistance + mShadowRadius);
        setPadding(distance, distance, distance, distance);
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn at the origin before the children, so the children paint over it.
        canvas.drawBitmap(mShadowBg, 0, 0, mPaint);
        super.dispatchDraw(canvas);
    }
}
