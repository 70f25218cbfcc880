package com.transsion.widgetslib.view.letter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

import io.github.inflationx.calligraphy3.HasTypeface;

import java.util.ArrayList;

/**
 * Letter navigation layout
 * <p>
 * User friendly letter navigation view.
 */

public class LetterSelectorLayout extends FrameLayout implements HasTypeface {

	/**
	 * touch the letter control.
	 */
	public static final int LETTER_TOUCH_ACTION_DOWN = 1; // finger down on letter
	public static final int LETTER_TOUCH_ACTION_UP = 2; // finger lifted from letter
	public static final int LETTER_TOUCH_MOVE = 3; // move on touching letter

	public static class LetterSelectorConfig {
		private LetterSelectorLayout letterSelector;
		private Context context;

		public static int dpToPx(Context context, int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dp,
					context.getResources().getDisplayMetrics()
			);
		}

		public static int spToPx(Context context, int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					dp,
					context.getResources().getDisplayMetrics()
			);
		}

		/**
		 * With dimenDP off, values are taken as pixels unchanged.
		 */
		private int dimenSize(int size) {
			if (dimenDP) {
				return dpToPx(context, size);
			}
			return size;
		}

		private int dimenSpSize(int size) {
			if (dimenDP) {
				return spToPx(context, size);
			}
			return size;
		}

		private boolean dimenDP = true;

		private LetterSelectorConfig(LetterSelectorLayout alphabetSearchLayout) {
			this.letterSelector = alphabetSearchLayout;
			context = letterSelector.getContext();
		}

		public void initConfig(Context context) {
			Resources res = context.getResources();
			// Resource sizes are already in pixels, so they are applied without unit conversion.
			boolean dimenDPOld = dimenDP;
			dimenDP = false;

			setSelectorPadding(context.getResources().getDimensionPixelSize(R.dimen.letter_top_padding),
					res.getDimensionPixelSize(R.dimen.letter_bottom_padding),
					res.getDimensionPixelSize(R.dimen.letter_end_padding));
			setSelectorFontSize(res.getDimensionPixelSize(R.dimen.blade_list_section_font_Size),
					res.getDimensionPixelSize(R.dimen.blade_list_section_max_font_Size),
					res.getDimensionPixelSize(R.dimen.blade_list_section_indicate_font_Size));
			setSelectorFontColor(ContextCompat.getColor(context, R.color.letter_color),
					ContextCompat.getColor(context, R.color.letter_select_color)
			);
			// An empty OS type falls back to the same color as the first listed type.
			String os = Utils.getOsType();
			int colorId = R.color.os_platform_basic_color_hios;
			if (TextUtils.isEmpty(os)) colorId = R.color.os_platform_basic_color_hios;
			else if (os.equalsIgnoreCase(Utils.mOsType[1])) {
				colorId = R.color.os_platform_basic_color_xos;
			} else if (os.equalsIgnoreCase(Utils.mOsType[0])) {
				colorId = R.color.os_platform_basic_color_hios;
			} else if (os.equalsIgnoreCase(Utils.mOsType[2])) {
				colorId = R.color.os_platform_basic_color_itel;
			}
			setSelectorSelectedLetterColor(
					ContextCompat.getColor(context, colorId));
			setTouchIndicator(ContextCompat.getColor(context, colorId),
					res.getDimensionPixelSize(R.dimen.blade_touch_width)
			);
			setTouchFrameStart(res.getDimensionPixelSize(R.dimen.blade_touch_width));
			dimenDP = dimenDPOld;
		}

		/**
		 * Config letter selector view touch listener.
		 *
		 * @param letterSelectorTouchListener letter selector view touch listener.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig registerLetterSelectorListener(LetterSelectorConfig.LetterSelectorListener letterSelectorTouchListener) {
			letterSelector.letterSelectorListener = letterSelectorTouchListener;
			return this;
		}

		/**
		 * Config letter selector padding.
		 *
		 * @param paddingTop    the padding top.
		 * @param paddingBottom the padding bottom.
		 * @param paddingStart  the padding start.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorPadding(int paddingTop, int paddingBottom, int paddingStart) {
			letterSelector.selectorPaddingTop = dimenSize(paddingTop);
			letterSelector.selectorPaddingBottom = dimenSize(paddingBottom);
			letterSelector.selectorPaddingStart = dimenSize(paddingStart);
			return this;
		}

		/**
		 * Update letter selector top padding.
		 *
		 * @param paddingTop the selector top padding.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig updateSelectorTopPadding(int paddingTop) {
			letterSelector.selectorPaddingTop = dimenSize(paddingTop);
			// Unlike the other setters, this one forces a re-measure, because block positions
			// depend on the top padding.
			requestSelectorLayout();
			return this;
		}

		/**
		 * Config letter touch area end Location. Letter touch area: <br/>
		 * ---------------------------------------------<br/>
		 * | AD | AD | A | BLOCK | pad |TOUCH| PAD |TOUCH|<br/>
		 * ---------------------------------------------<br/>
		 *
		 * @param touchStart the letter touch area end Location.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setTouchFrameStart(int touchStart) {
			letterSelector.touchFrameStart = dimenSize(touchStart);
			return this;
		}

		/**
		 * Config letter touch indicator location.
		 *
		 * @param letterIndicatorStart the letter touch indicator location.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorLetterIndicatorStart(int letterIndicatorStart) {
			letterSelector.letterIndicatorStart = dimenSize(letterIndicatorStart);
			return this;
		}

		public LetterSelectorConfig setSelectorFontSize(int letterSize, int letterMaxSize, int letterIndicatorSize) {
			letterSelector.letterSize = dimenSpSize(letterSize);
			letterSelector.letterMaxSize = dimenSpSize(letterMaxSize);
			letterSelector.letterIndicatorSize = dimenSpSize(letterIndicatorSize);

			letterSelector.txtPaint.setTextSize(letterSelector.letterSize);
			letterSelector.selectedLetterPaint.setTextSize(letterSelector.letterSize);
			letterSelector.txtMaxPaint.setTextSize(letterSelector.letterMaxSize);
			letterSelector.indicatorLetterPaint.setTextSize(letterSelector.letterIndicatorSize);
			// The cached text heights depend on these sizes and must be recomputed with them.
			letterSelector.updateFontHeight();
			return this;
		}

		/**
		 * Config letter and letter indicator font color.
		 *
		 * @param letterColor          the letter font color.
		 * @param letterIndicatorColor the letter indicator font color.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorFontColor(int letterColor, int letterIndicatorColor) {
			letterSelector.letterColor = letterColor;
			letterSelector.txtPaint.setColor(letterColor);
			letterSelector.txtMaxPaint.setColor(letterColor);

			letterSelector.letterIndicatorColor = letterIndicatorColor;
			letterSelector.indicatorLetterPaint.setColor(letterIndicatorColor);

			return this;
		}

		/**
		 * Config indicator color.
		 *
		 * @param indicatorColor the letter indicator color.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorIndicatorColor(int indicatorColor) {
			letterSelector.indicatorColor = indicatorColor;
			letterSelector.indicatorPaint.setColor(indicatorColor);
			return this;
		}

		/**
		 * Config indicator radius.
		 *
		 * @param radiusTouchIndicator  the indicator radius without letter.
		 * @param radiusLetterIndicator the indicator radius with letter.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorIndicatorSize(int radiusTouchIndicator, int radiusLetterIndicator) {
			letterSelector.touchIndicatorRadius = dimenSize(radiusTouchIndicator);
			letterSelector.letterIndicatorRadius = dimenSize(radiusLetterIndicator);
			return this;
		}

		/**
		 * Config the letter and indicator disappear duration time.
		 *
		 * @param letterIndicatorMinDurationTime the letter and indicator duration time.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorLetterIndicatorMinDurationTime(long letterIndicatorMinDurationTime) {
			letterSelector.letterIndicatorMinDurationTime = letterIndicatorMinDurationTime;
			return this;
		}

		/**
		 * Config letter animation Interpolator.
		 * Default is DecelerateInterpolator.
		 *
		 * @param animationInterpolator the letter animation Interpolator.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorAnimationInterpolator(Interpolator animationInterpolator) {
			// A null interpolator becomes linear, not the default decelerate.
			if (animationInterpolator == null) animationInterpolator = new LinearInterpolator();
			letterSelector.animationInterpolator = animationInterpolator;
			return this;
		}

		/**
		 * request invalidate the LetterSelectorLayout.
		 *
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig requestSelectorInvalidate() {
			letterSelector.invalidate();
			return this;
		}

		/**
		 * request invalidate and recalculate the LetterSelectorLayout.
		 *
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig requestSelectorLayout() {
			letterSelector.requestMeasure = true;
			letterSelector.invalidate();
			return this;
		}

		/**
		 * configure touch indicator.
		 *
		 * @param indicatorColor  the touch indicator color.
		 * @param indicatorRadius the touch indicator radius.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setTouchIndicator(int indicatorColor, int indicatorRadius) {
			letterSelector.indicatorPaint.setColor(indicatorColor);
			letterSelector.touchIndicatorRadius = dimenSize(indicatorRadius);
			return this;
		}

		/**
		 * configure selected letter color.
		 *
		 * @param selectedLetterColor the indicator color.
		 */
		public LetterSelectorConfig setSelectorSelectedLetterColor(int selectedLetterColor) {
			letterSelector.selectedLetterColor = selectedLetterColor;
			letterSelector.selectedLetterPaint.setColor(letterSelector.selectedLetterColor);
			return this;
		}

		/**
		 * configure selected letter., the specific letter will be highlighted
		 *
		 * @param selectedLetter teh highlighted letter.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorSelectedLetter(String selectedLetter) {
			letterSelector.selectedLetter = selectedLetter;
			return this;
		}

		/**
		 * configure selected letters.
		 * the specific letters will be highlighted.
		 *
		 * @param letters the highlighted letters.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig
		 */
		public LetterSelectorConfig setSelectorSelectedLetters(ArrayList<String> letters) {
			letterSelector.selectedLetters = letters;
			return this;
		}

		/**
		 * configure selected letter enable.
		 *
		 * @param selectedLetterColorEnable true enable, otherwise disable.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig
		 */
		public LetterSelectorConfig setSelectorSelectedLetterColorEnable(boolean selectedLetterColorEnable) {
			letterSelector.selectedLetterColorEnable = selectedLetterColorEnable;
			return this;
		}

		/**
		 * configure top and bottom letter clickable enable.
		 *
		 * @param topAndBottomClickableEnable true enable, otherwise disable.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig
		 */
		public LetterSelectorConfig setSelectorTopAndBottomClickableEnable(boolean topAndBottomClickableEnable) {
			letterSelector.topAndBottomClickableEnable = topAndBottomClickableEnable;
			return this;
		}

		/**
		 * configure letter indicator bitmap.
		 *
		 * @param letterIndicatorBitmap     the letter indicator bitmap.
		 * @param letterIndicatorBitmapSize the letter indicator bitmap size
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorLetterIndicatorBitmap(Bitmap letterIndicatorBitmap, int letterIndicatorBitmapSize) {
			letterSelector.letterIndicatorBitmap = letterIndicatorBitmap;
			letterSelector.letterIndicatorBitmapSize = dimenSize(letterIndicatorBitmapSize);
			// A null bitmap falls back to the drawn circle.
			letterSelector.letterIndicatorBitmapEnable = (letterSelector.letterIndicatorBitmap != null);
			return this;
		}

		/**
		 * config the letter animation duration time.
		 *
		 * @param duration the letter animation duration
		 */
		public LetterSelectorConfig setAlphabetAnimationDuration(int duration) {
			letterSelector.duration = duration;
			return this;
		}

		/**
		 * configure the letters.
		 *
		 * @param letters the letters.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setSelectorLetters(String[] letters) {
			letterSelector.letters = letters;
			return this;
		}

		/**
		 * Set letter selector view is show or hide.
		 *
		 * @param show      true: selector view is show, otherwise is hide.
		 * @param animation true: show or hide selector view should have animation.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig showSelector(boolean show, boolean animation) {
			letterSelector.showSelector(show, animation);
			return this;
		}

		/**
		 * get letter selector view is show or hide.
		 *
		 * @return true: letter selector view is show, otherwise is hide.
		 */
		public boolean isSelectorShow() {
			return letterSelector.showSelector;
		}

		/**
		 * whether letter selector is being touched.
		 *
		 * @return boolean true, is being touching letter selector, otherwise not.
		 */
		public boolean isSelectorTouching() {
			return letterSelector.touching;
		}

		/**
		 * whether enable touch slot mode.
		 *
		 * @param touchSlotEnable true, enable touch slot mode.
		 * @return LetterSelectorConfig the instance of LetterSelectorConfig.
		 */
		public LetterSelectorConfig setTouchSlotEnable(boolean touchSlotEnable) {
			letterSelector.touchSlotEnable = touchSlotEnable;
			return this;
		}

		public interface LetterSelectorListener {
			/**
			 * Call when touch any letter on the selector.
			 *
			 * @param letter    touched letter block content.
			 * @param index     touched letter block index.
			 * @param touchType touched letter action, including
			 *                  #LetterSelectorLayout# LETTER_TOUCH_ACTION_DOWN,
			 *                  #LetterSelectorLayout# LETTER_TOUCH_ACTION_UP,
			 *                  #LetterSelectorLayout# LETTER_TOUCH_MOVE,
			 */
			void onTouchLetter(String letter, int index, int touchType);

			/**
			 * call when draw letter selector.
			 *
			 * @return true: draw letter selector.
			 */
			boolean enabledDrawLetters();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces the letter blocks to be recomputed on the next draw.
		this.requestMeasure = true;
	}

	public LetterSelectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public LetterSelectorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterSelectorLayout(Context context) {
		super(context);
		init();
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp,
				getResources().getDisplayMetrics()
		);
	}

	private int valueToDimen(int unit, int value) {
		return (int) TypedValue.applyDimension(unit,
				value,
				getResources().getDisplayMetrics());
	}

	Interpolator animationInterpolator = new DecelerateInterpolator();

	private Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txtMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint txtAnimationPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // pre letter paint
	private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint indicatorLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint selectedLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float letterSize;    // letter display font size.
	private float letterMaxSize; // touch letter display font size.
	private float letterIndicatorSize; // indicator display font size

	private float precLetterHeight; // pre letter paint height.
	private float precLetterMaxHeight; // pre letter max paint height.
	private float precLetterIndicatorHeight; // pre indicator letter paint height.

	private long duration = 180L;
	private long letterIndicatorMinDurationTime = 1000L; // letter indicator display time.

	private boolean isLeft = false;
	private boolean alignRight = true;

	private LetterSelectorConfig alphabetSearchConfig;

	/**
	 * the letters shown from top to bottom.
	 */
	private String[] letters = new String[]{
			"\u2665", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z"
	};

	/**
	 * the touch area when touching letter. Letter touch area:
	 * ---------------------------------------------
	 * | AD | AD | A | BLOCK | pad |TOUCH| PAD |TOUCH|
	 * ---------------------------------------------
	 * BLOCK: letter rectangle
	 * PAD: letter selector left and right padding
	 * TOUCH: touch frame size, default is 48dp.
	 */
	private float touchFrameStart = 0f; // the length(px) of touch frame.

	private float letterTouchMaxDistance; // the max distance from letter to touch block position in px.
	private float letterTouchVerticalDistance; // the max distance between fingers and letter block position in px.

	private LetterBlock[] letterBlocks = null; // the letter region.

	/**
	 * the radius
	 * of touching indicator
	 */
	private int touchIndicatorRadius;
	/**
	 * the
	 * radius of letter indicator
	 */
	private int letterIndicatorRadius;
	private int letterIndicatorStart; // start position of the letter indicator on screen
	private int selectorPaddingTop;// the padding top(px) of left.
	private int selectorPaddingBottom; //  the padding bottom(px) of left.
	private int selectorPaddingStart;// the padding left or right the layout

	private boolean requestMeasure = false; // whether invalidate and recalculate control size

	private int width = 0;// current width
	private int height = 0;// current height

	private int letterColor = 0xFF7A7A7A; // letter paint color.
	private int indicatorColor = 0xFF00B2ED; // indicator color.
	private int letterIndicatorColor = Color.WHITE; // letter indicator color.
	private int selectedLetterColor = 0xFF7A7A7A; // selected letter color.
	private String selectedLetter;
	private ArrayList<String> selectedLetters;

	private boolean selectedLetterColorEnable = true; // enable and disable selected highlighted.
	/**
	 * true,enable TOP and BOTTOM letter clickable event.
	 * For example:
	 * ____A
	 * ____B
	 * ____C
	 * ____D
	 * ____E
	 * ____F
	 * <p>
	 * In this letter selector, Both ends A and F can be clicked,
	 * <p>
	 * Default TOP and BOTTOM letter clickable events are not available,
	 * it can only be clicked when the finger is focused on.
	 */
	private boolean topAndBottomClickableEnable = false;

	private Bitmap letterIndicatorBitmap;
	private int letterIndicatorBitmapSize;
	private boolean letterIndicatorBitmapEnable;
	private RectF tmpRect = new RectF();

	private float touchSlot = 0f; // touch event mutex threshold.
	private boolean touchSlotEnable = true; // use touch slot mode.

	private boolean showSelector = true; //  whether alphabet is shown.
	private boolean isShowSelectorAnimation = false; // shown animation

	private ValueAnimator showSelectorAnimator;
	private int letterOx = 0; // selector show or hide animation result

	private LetterSelectorConfig.LetterSelectorListener letterSelectorListener; // touch listener.

	private LetterAnimationStatus animationStatus = new LetterAnimationStatus();
	private LetterBlock touchBlock = null;

	/**
	 * Animation progress is derived from start timestamps during draw, not from an animator.
	 */
	private class LetterAnimationStatus {

		public boolean indicator = false; // whether indicator animation enabled, touch indicator or letter indicator
		public long indicatorTime; // indicator animation start time
		public float indicatorValue; // indicator animation progress

		public boolean letterMove = false; // whether letter move animation enable.
		public long letterMoveTime; // letter move animation start time
		public float letterMoveValue; // value of letter move animation

		public boolean letterMoving = false; // fingers is moving or not.

		/**
		 * start letter indicator moving animation.
		 */
		public void startIndicator() {
			indicatorTime = SystemClock.uptimeMillis();
			// Same back-dating as startLetterMove. A fade that reverses mid-way resumes from its
			// current progress instead of jumping to an end.
			if (indicator && indicatorValue < 1f) {
				float delta = 1f - indicatorValue;
				long deltaTime = (long) (duration * delta);
				indicatorTime -= deltaTime;
			}
			indicator = true;
		}

		/**
		 * start letter move when fingers are moving
		 */
		public void startLetterTouchMove() {
			// Started once per gesture. Later moves only update distances.
			if (letterMoving) return;
			letterMoving = true;
			startLetterMove();
		}

		/**
		 * start letter move animation
		 */
		private void startLetterMove() {
			letterMoveTime = SystemClock.uptimeMillis();
			// Back-dates the start time so a reversed animation continues from where the current
			// one stopped. With duration 180 and letterMoveValue 0.25, the start moves back 135
			// ms. draw then reads 135/180 = 0.75, and after reversal that is 0.25, the same
			// position.
			if (letterMove && letterMoveValue < 1f) {
				float delta = 1f - letterMoveValue;
				long deltaTime = (long) (duration * delta);
				letterMoveTime -= deltaTime;
			}
			letterMove = true;
		}

		/**
		 * In touchEvent listener: start when letter move to raw state.
		 * The letter block start move to raw state position animation when finger move up.
		 */
		public void startLetterTouchUp() {
			letterMoving = false;
			startLetterMove();
		}

	}

	private void init() {
		setWillNotDraw(false);
		setClickable(true);
		touchFrameStart = dpToPx(48);
		selectorPaddingTop = dpToPx(72);
		selectorPaddingBottom = dpToPx(72);
		selectorPaddingStart = dpToPx(9);
		letterSize = valueToDimen(TypedValue.COMPLEX_UNIT_SP, 11);
		letterMaxSize = valueToDimen(TypedValue.COMPLEX_UNIT_SP, 40);
		letterIndicatorSize = valueToDimen(TypedValue.COMPLEX_UNIT_SP, 30);
		touchIndicatorRadius = dpToPx(9);
		letterIndicatorRadius = getContext().getResources().getDimensionPixelOffset(R.dimen.letter_indicator_radius);
		letterIndicatorStart = dpToPx(92);
		txtPaint.setTextSize(letterSize);
		txtPaint.setColor(letterColor);
		txtPaint.setStyle(Paint.Style.FILL);
		txtMaxPaint.setTextSize(letterMaxSize);
		txtMaxPaint.setColor(letterColor);
		selectedLetterPaint.setColor(selectedLetterColor);
		selectedLetterPaint.setTextSize(letterSize);
		indicatorLetterPaint.setColor(letterIndicatorColor);
		indicatorLetterPaint.setTextSize(letterIndicatorSize);
		indicatorPaint.setColor(toAlphaColor(0.5f, indicatorColor));
		indicatorPaint.setStyle(Paint.Style.FILL);
		touchSlot = ViewConfiguration.get(getContext().getApplicationContext()).getScaledTouchSlop();
		letterIndicatorBitmapSize = dpToPx(64);
		letterIndicatorBitmapEnable = (letterIndicatorBitmap != null);
		updateFontHeight();
	}

	private void updateFontHeight() {
		// txtAnimationPaint is left at the indicator size. drawLetterIndicator measures the
		// indicator letter with it, so this order matters.
		txtAnimationPaint.setTextSize(letterSize);
		precLetterHeight = getTextHeightOffset(txtAnimationPaint);
		txtAnimationPaint.setTextSize(letterMaxSize);
		precLetterMaxHeight = getTextHeightOffset(txtAnimationPaint);
		txtAnimationPaint.setTextSize(letterIndicatorSize);
		precLetterIndicatorHeight = getTextHeightOffset(txtAnimationPaint);
	}

	private void showSelector(boolean show, boolean animation) {
		if (show == showSelector) return;
		showSelector = show;
		isShowSelectorAnimation = false;
		if (showSelectorAnimator != null) showSelectorAnimator.end();
		checkLayoutDirection();
		int ox = 0;
		if (!show) {
			int txtWidth = dpToPx(48);
			// When hidden, the letters shift outward. On the left the shift is padding plus 48dp
			// off-screen; on the right it is twice the padding.
			ox = isLeft ? -selectorPaddingStart - txtWidth : selectorPaddingStart + selectorPaddingStart;
		}
		// Nothing to animate when the offset is already at the target.
		if (ox == letterOx) return;
		if (!animation) {
			letterOx = ox;
			invalidateClip();
			return;
		}
		isShowSelectorAnimation = true;
		int targetOx = (int) ox;
		int sourceOx = letterOx;
		int deltaOx = targetOx - sourceOx;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.setDuration(duration);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				float ox = sourceOx + (deltaOx * value);
				letterOx = (int) ox;
				invalidateClip();
			}
		});

		valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Snaps to the exact target. The update listener truncates to int and may stop
				// short.
				letterOx = targetOx;
				invalidateClip();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		valueAnimator.setInterpolator(animationInterpolator);
		valueAnimator.start();
		showSelectorAnimator = valueAnimator;
	}

	private int toAlphaColor(float alpha, int color) {
		// alpha 0.5 gives 127. The mask keeps the value in one byte.
		return Color.argb((int) (255f * alpha) & 0xFF, Color.red(color), Color.green(color), Color.blue(color));
	}

	private int toAlpha(float alpha) {
		return (int) (255f * alpha);
	}

	/**
	 * A single config instance is created on first call. alignRight and dimenDP are replaced on
	 * every call, and dimenDP affects only setters called afterwards.
	 */
	public LetterSelectorConfig getLetterSelectorConfig(boolean alignRight, boolean dimenDP) {
		if (alphabetSearchConfig == null) {
			alphabetSearchConfig = new LetterSelectorConfig(this);
			requestMeasure = true;
		}
		this.alignRight = alignRight;
		alphabetSearchConfig.dimenDP = dimenDP;
		return alphabetSearchConfig;
	}

	private void checkLayoutDirection() {
		boolean isRTL = (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
		// Right alignment in RTL layout, or left alignment in LTR, places the selector on the left
		// edge.
		if ((isRTL && alignRight) || (!isRTL && !alignRight)) {
			isLeft = true;
		} else {
			isLeft = false;
		}
	}

	/**
	 * calculate letter UI size. And set per letter.
	 */
	private void letterSelectorMeasure() {
		if (width != getWidth() || height != getHeight()) requestMeasure = true;
		if (!requestMeasure) return;
		String[] letters = (String[]) this.letters;
		checkLayoutDirection();
		requestMeasure = false;
		width = getWidth();
		height = getHeight();
		int selectorHeight = height - selectorPaddingTop - selectorPaddingBottom;
		float textHeight = precLetterHeight;
		int lettersSize = letters.length;
		// Spreads the space left after the letters evenly between them. Height 800 with 72 padding
		// on each end gives 656. With 27 letters of height 12, dy = 332 and the gap is 332/26 ≈
		// 12.77.
		float dy = selectorHeight - (lettersSize * textHeight);
		float letterGap = 0;
		// A single letter has no gaps. An empty array leaves the loop below doing nothing.
		if (lettersSize > 1) letterGap = dy / (float) (lettersSize - 1);
		float letterGridHeight = textHeight + letterGap;
		float letterGridHeightHalf = letterGridHeight * 0.5f;
		LetterBlock[] sourceLetterBlock = letterBlocks;
		boolean reCreate = true;
		// Existing blocks are reused only when the count matches and each letter matches ignoring
		// case. This keeps their pressed and touch state across re-measures.
		if (sourceLetterBlock != null) {
			if (sourceLetterBlock.length == lettersSize) {
				reCreate = false;
				for (int i = 0; i < lettersSize; i++) {
					String letter = letters[i];
					if (!letter.equalsIgnoreCase(sourceLetterBlock[i].letter)) {
						reCreate = true;
						break;
					}
				}
			}
		}
		LetterBlock[] blockArray = null;
		if (reCreate) blockArray = new LetterBlock[lettersSize];

		float maxLetterWidth = 0f;
		// Letters are laid out bottom-up, so the last letter always sits on the bottom padding,
		// whatever rounding the gap has.
		float y = height - selectorPaddingBottom - textHeight;
		for (int i = lettersSize - 1; i >= 0; i--) {
			String letter = letters[i];
			LetterBlock letterBlock = null;
			if (reCreate) {
				letterBlock = new LetterBlock();
				blockArray[i] = letterBlock;
			} else {
				letterBlock = sourceLetterBlock[i];
			}
			letterBlock.letter = letter;
			letterBlock.index = i;
			letterBlock.y = y;
			// Touch bands span half a grid cell on each side of y. Neighbouring bands share their
			// edge, so a y exactly on it is inside both.
			letterBlock.yTouchStart = y - letterGridHeightHalf;
			letterBlock.yTouchEnd = y + letterGridHeightHalf;
			float txtWidth = txtPaint.measureText(letter);
			letterBlock.letterNormalWidth = txtWidth;
			letterBlock.letterNormalWidthHalf = txtWidth * 0.5f;
			maxLetterWidth = Math.max(maxLetterWidth, txtWidth);
			y -= letterGridHeight;
		}
		if (reCreate) letterBlocks = blockArray;
		for (int i = 0; i < lettersSize; i++) {
			// The second pass needs maxLetterWidth from the whole first pass. Each letter is
			// centred within the widest letter's column.
			LetterBlock alphabetBlock = letterBlocks[i];
			if (isLeft) {
				alphabetBlock.x = selectorPaddingStart + (maxLetterWidth - alphabetBlock.letterNormalWidth) * 0.5f;
			} else {
				alphabetBlock.x = width - selectorPaddingStart - (maxLetterWidth - alphabetBlock.letterNormalWidth) * 0.5f - alphabetBlock.letterNormalWidth;
			}
		}
		// The horizontal reach of the moving letters is the gap between the selector padding and
		// the indicator start. The same value is used as the vertical influence range.
		letterTouchMaxDistance = letterIndicatorStart - selectorPaddingStart;
		letterTouchVerticalDistance = letterTouchMaxDistance;
	}

	private float getTextHeightOffset(Paint textPaint) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The text height is the text size minus half the extra font-metric space. Size 30 with a
		// top-to-bottom span of 40 gives dy 5 and a result of 25.
		float dy = (fm.bottom - fm.top - textPaint.getTextSize()) * 0.5f;
		float textHeightY = -dy;
		textHeightY += textPaint.getTextSize();
		return textHeightY;
	}

	private float toDeltaTime(long time, long duration) {
		float value = time * 1f / duration;
		return value;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// A hidden selector still draws while its hide animation runs.
		if (!showSelector && !isShowSelectorAnimation) return;
		if (letterSelectorListener != null && !letterSelectorListener.enabledDrawLetters()) return;
		letterSelectorMeasure();
		LetterAnimationStatus animationStatus = this.animationStatus;
		float valueLetterMove = 1f;
		boolean finshLetterMoveAnimation = true;
		float valueIndicator = 1f;
		boolean finishIndicatorAnimation = true;
		// The indicator fades in 80% of the letter animation time.
		float indicatorDuration = duration * 0.8f;
		// While touchIndicatorEnable holds the indicator up, the fade is not advanced. It starts
		// once the posted runnable clears the flag.
		if (!touchIndicatorEnable && animationStatus.indicator) {
			long time = SystemClock.uptimeMillis() - animationStatus.indicatorTime;
			if (time < indicatorDuration) {
				valueIndicator = toDeltaTime(time, (long) indicatorDuration);
				finishIndicatorAnimation = false;
				animationStatus.indicatorValue = valueIndicator;
				// After release the same progress runs backwards, giving a fade-out.
				if (!touching) valueIndicator = 1f - valueIndicator;
			} else {
				animationStatus.indicator = false;
			}
		}

		if (animationStatus.letterMove) {
			long time = SystemClock.uptimeMillis() - animationStatus.letterMoveTime;
			if (time < duration) {
				valueLetterMove = toDeltaTime(time, duration);
				finshLetterMoveAnimation = false;
				animationStatus.letterMoveValue = valueLetterMove;
				if (!touching) valueLetterMove = 1f - valueLetterMove;
				valueLetterMove = animationInterpolator.getInterpolation(valueLetterMove);
			} else {
				animationStatus.letterMove = false;
				// Only once the release animation has fully played are the touch distances
				// cleared, so the letters settle back to their rest positions.
				if (!touching) clearLetterTouchDistance();
			}
		}

		drawLetters(canvas, valueLetterMove, finshLetterMoveAnimation);
		drawLetterIndicator(canvas, valueIndicator, finishIndicatorAnimation);

		// Keeps scheduling frames while a touch or either animation is active. Animation progress
		// is computed from uptime in draw.
		if (touching || animationStatus.indicator || animationStatus.letterMove) invalidateClip();
	}

	private void drawLetterIndicator(Canvas canvas, float deltaTime, boolean animFinish) {
		if (touchBlock != null && (touching || touchIndicatorEnable || !animFinish)) {
			float cy = touchY;

			// The indicator follows the finger but is clamped between the first and last letters.
			// This applies only when there are more than two.
			if (letterBlocks.length > 2) {
				float textHeight = precLetterHeight;
				float minCy = letterBlocks[0].y + textHeight * 0.5f;
				float maxCy = letterBlocks[letterBlocks.length - 1].y + textHeight * 0.5f;
				if (cy < minCy) cy = minCy;
				if (cy > maxCy) cy = maxCy;
			}

			int letterAlpha = 255;
			// The indicator text and circle fade together. The circle is kept slightly more
			// transparent, at 0.93 of the text alpha.
			if (!animFinish) letterAlpha = toAlpha(deltaTime);
			indicatorLetterPaint.setAlpha(letterAlpha);
			indicatorPaint.setAlpha((int) (letterAlpha * 0.93f));
			float textHeight = precLetterIndicatorHeight;
			float txtMeasure = txtAnimationPaint.measureText(touchBlock.letter);
			float txtX = -txtMeasure * 0.5f;
			float cx = 0f;
			if (isLeft) {
				// The indicator centre lies SCALE_FACTOR of the way from the padding toward
				// letterIndicatorStart. It is mirrored from the right edge when not on the left.
				float dx = selectorPaddingStart + (letterIndicatorStart - selectorPaddingStart) * SCALE_FACTOR;
				txtX += dx;
				cx = dx;
			} else {
				float dx = selectorPaddingStart + (letterIndicatorStart - selectorPaddingStart) * SCALE_FACTOR;
				cx = width - dx;
				txtX += cx;
			}
			if (letterIndicatorBitmapEnable) {
				int size = letterIndicatorBitmapSize;
				int sizeHalf = size >> 1;
				RectF tmpRect = this.tmpRect;
				tmpRect.set(cx - sizeHalf, cy - sizeHalf, cx + sizeHalf, cy + sizeHalf);
				canvas.drawBitmap(letterIndicatorBitmap, null, tmpRect, indicatorPaint);
			} else {
				canvas.drawCircle(cx, cy, letterIndicatorRadius, indicatorPaint);
			}
			canvas.drawText(touchBlock.letter, txtX, cy + textHeight * 0.5f, indicatorLetterPaint);
		}
	}

	private void drawLetters(Canvas canvas, float deltaTime, boolean animFinish) {
		float textHeight = precLetterHeight;
		int size = letterBlocks.length;
		int ox = letterOx;
		float verticalMaxDistance = letterTouchVerticalDistance;
		float letterMaxDistance = letterTouchMaxDistance;
		for (int i = 0; i < size; i++) {
			LetterBlock block = letterBlocks[i];
			if (block.targetTouchMove) {
				float targetTouchDistance = block.targetTouchDistance;
				float fontScale = block.targetTouchScale;
				float fontAlpha = 0f;
				float scale;
				if (!animFinish) {
					targetTouchDistance = targetTouchDistance * deltaTime;
					fontScale = fontScale * deltaTime;
					fontAlpha = fontScale;
					fontAlpha = 1f - fontAlpha;
				} else {
					fontAlpha = 1f - block.targetTouchScale;
				}

				// The font size, text height and alpha are all driven by the same closeness scale.
				// The letter is drawn with txtMaxPaint scaled down, not at a changed text size.
				float txtSize = letterSize + (letterMaxSize - letterSize) * fontScale;
				float textHeightNew;
				float deltaFontY;
				scale = txtSize / letterMaxSize;
				txtMaxPaint.setAlpha(toAlpha(fontAlpha));
				textHeightNew = precLetterHeight + (precLetterMaxHeight - precLetterHeight) * fontScale;
				deltaFontY = 0.5f * (textHeightNew - textHeight);
				// targetTouchDistance holds closeness (max minus distance), so dy recovers the
				// real distance. This maps distance 0..max onto 0..PI/2.
				float dy = Math.abs(verticalMaxDistance - targetTouchDistance);
				double radian = (Math.PI / 2) * dy / verticalMaxDistance;
				float sinValue = (float) Math.sin(radian);
				float r = 0;
				// At dy == 0 the finger sits exactly on the letter. A fixed radius replaces the
				// division by a zero sine.
				if (sinValue == 0) {
					r = letterMaxDistance * SCALE_FACTOR;
				} else {
					r = dy * SCALE_FACTOR_2 / sinValue;
				}
				float cosValue = (float) Math.cos(radian);
				// Equals SCALE_FACTOR_2 * dy / tan(radian). The offset is 0 at the edge of the
				// range (cos is 0) and grows toward the finger.
				float newValue = r * cosValue;
				float dx = isLeft ? newValue : -newValue;
				// Save and restore limit the translate and scale to this one letter.
				int count = canvas.save();
				canvas.translate(ox + block.x + dx, block.y + textHeightNew - deltaFontY);
				canvas.scale(scale, scale);
				canvas.drawText(block.letter, 0, 0, txtMaxPaint);
				canvas.restoreToCount(count);
			} else if (selectedLetterColorEnable && !touching && (block.letter.equalsIgnoreCase(selectedLetter)
					|| (selectedLetters != null && selectedLetters.contains(block.letter)))) { // 选中状态，变色
				canvas.drawText(block.letter, ox + block.x, block.y + textHeight, selectedLetterPaint);
			} else {
				canvas.drawText(block.letter, ox + block.x, block.y + textHeight, txtPaint);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isSelectorDisable()) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (touchEnable(ev.getX(), ev.getY())) {
					// Claims the gesture on a down inside the touch strip, so parents and children
					// do not get the following moves.
					requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean touchEnable(float x, float y) {
		// Unless top and bottom clicks are enabled, a down in the top or bottom padding is
		// ignored. Horizontally, only the touchFrameStart strip on the selector's side counts.
		if (!topAndBottomClickableEnable && (y < selectorPaddingTop || y > height - selectorPaddingBottom)) return false;
		if (isLeft) {
			if (x <= touchFrameStart) return true;
		} else {
			if (x >= width - touchFrameStart) return true;
		}
		return false;
	}

	private boolean isSelectorDisable() {
		return (!showSelector || letterBlocks == null || letterBlocks.length == 0 || (letterSelectorListener != null && !letterSelectorListener.enabledDrawLetters()));
	}

	boolean touching = false; // whether touching the alphabet.
	boolean touchMoving = false; // whether moving fingers.
	boolean touchFirstCall = false; // fingers down, callback touch event

	boolean touchIndicatorEnable = false; // show touch indicator
	long touchTime; // time of the touch down event.
	long touchMove;

	static final float PI_2HALF = (float) (Math.PI / 2);
	static final float SCALE_FACTOR = 0.76394373f;
	static final float SCALE_FACTOR_2 = 1.2f;

	float downX; // fingers down x
	float downY; // fingers down y
	float touchX; // x on touching
	float touchY; // y on touching

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (isSelectorDisable()) {
			// If the selector becomes disabled in the middle of a touch, the touch is ended so the
			// letters and the listener do not stay in the pressed state.
			if (touching) handleTouchUpLetter();
			return super.onTouchEvent(event);
		}

		touchX = x;
		touchY = y;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (!touchEnable(x, y)) {
					// Returning false on down means this view receives no further events of the
					// gesture.
					return false;
				}
				requestDisallowInterceptTouchEvent(true);
				touchMoving = false;
				touchFirstCall = false;
				touchTime = SystemClock.uptimeMillis();
				touchMove = -1;
				downX = x;
				downY = y;
				handleTouchDownLetter(y, LETTER_TOUCH_ACTION_DOWN);
			}
			break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				handleTouchUpLetter();
			}
			break;

			case MotionEvent.ACTION_MOVE: {
				// A move that began outside any block starts the touch once the finger enters one.
				// It is reported as LETTER_TOUCH_MOVE, not DOWN.
				if (!touching) {
					handleTouchDownLetter(y, LETTER_TOUCH_MOVE);
				} else {
					// In slot mode, the letters start moving only after the finger travels beyond
					// the system touch slop on either axis.
					if (touchSlotEnable && !touchMoving) {
						if (Math.abs(y - downY) > touchSlot ||
								Math.abs(x - downX) > touchSlot) {
							touchMoving = true;
						}
					}
					if (touchSlotEnable && !touchMoving) break;
					handleTouchMoveLetter(y, LETTER_TOUCH_MOVE);
					break;
				}

			}
		}

		invalidateClip();
		return true;
	}

	private void invalidateClip() {
		// Redraws only the strip on the selector's side, wide enough for the indicator circle or
		// bitmap.
		int maxHalf = Math.round(Math.max(letterIndicatorRadius, letterIndicatorBitmapSize * 0.5f));
		if (isLeft) {
			invalidate(0, 0, letterIndicatorStart + maxHalf, height);
		} else {
			invalidate(width - letterIndicatorStart - maxHalf, 0, width, height);
		}
	}


	/**
	 * Ends the minimum display period and starts the indicator fade-out.
	 */
	private Runnable touchIndicatorRunnable = new Runnable() {
		@Override
		public void run() {
			touchIndicatorEnable = false;
			animationStatus.startIndicator();
			invalidateClip();
		}
	};

	private void handleTouchUpLetter() {
		long deltaTime = SystemClock.uptimeMillis() - touchTime;
		if (touching) {
			if (deltaTime < letterIndicatorMinDurationTime) {
				touchIndicatorEnable = true;
				// Keeps the indicator up for at least letterIndicatorMinDurationTime after touch
				// down. With 1000 ms and a 300 ms tap, the fade-out runnable is posted 700 ms
				// later.
				getHandler().postDelayed(touchIndicatorRunnable, letterIndicatorMinDurationTime - deltaTime);
			}else {
				animationStatus.startIndicator();
			}
		}
		// The up callback always carries a null letter and index 0. It also fires on cancel and
		// when the selector is disabled mid-touch.
		if (letterSelectorListener != null) letterSelectorListener.onTouchLetter(null, 0, LETTER_TOUCH_ACTION_UP);
		animationStatus.startLetterTouchUp();
		int size = letterBlocks.length;
		for (int i = 0; i < size; i++) {
			LetterBlock block = letterBlocks[i];
			block.unpressed();
		}
		touching = false;
	}

	private void clearLetterTouchDistance() {
		int size = letterBlocks.length;
		for (int i = 0; i < size; i++) {
			LetterBlock block = letterBlocks[i];
			// Adding 1 puts every block past the range, so all blocks return to the unmoved state.
			block.updateTouchDistanceValue(letterTouchVerticalDistance + 1f);
		}
	}

	private void handleTouchDownLetter(float y, int touchType) {
		LetterBlock itouchBlock = handleTouchLetter(y, touchType);
		if (itouchBlock != null) {
			touchBlock = itouchBlock;
			touching = true;
			touchIndicatorEnable = false;
			// A new touch cancels any pending fade so the indicator stays visible.
			getHandler().removeCallbacks(touchIndicatorRunnable);
			animationStatus.startIndicator();
			// Without slot mode, the letters react at once on down instead of waiting for
			// movement.
			if (!touchSlotEnable) {
				updateTouchDistance();
			}
		}
	}

	private void updateTouchDistance() {
		float textHeight = precLetterHeight;
		float textHeightHalf = textHeight * 0.5f;
		float touchY = this.touchY;
		int size = letterBlocks.length;
		for (int i = 0; i < size; i++) {
			LetterBlock block = letterBlocks[i];
			block.updateTouchDistanceValue(touchY - block.y - textHeightHalf);
		}
		animationStatus.startLetterTouchMove();
	}

	private void handleTouchMoveLetter(float y, int touchType) {
		LetterBlock itouchBlock = handleTouchLetter(y, touchType);
		if (itouchBlock != null) touchBlock = itouchBlock;
		updateTouchDistance();
	}

	private LetterBlock handleTouchLetter(float y, int touchType) {
		LetterBlock itouchBlock = null;
		int size = letterBlocks.length;
		for (int i = 0; i < size; i++) {
			LetterBlock block = letterBlocks[i];
			if (block.inTouch(y)) {
				itouchBlock = block;
				callTouchLetter(block, touchType);
			} else if (touching && i == 0 && block.isTouchTop(y)) {
				itouchBlock = block;
				callTouchLetter(block, touchType);
			} else if (touching && i == size - 1 && block.isTouchBottom(y)) {
				itouchBlock = block;
				callTouchLetter(block, touchType);
			} else {
				block.unpressed();
			}
		}
		return itouchBlock;
	}

	private void callTouchLetter(LetterBlock block, int touchType) {
		// After the first callback of a gesture, a block that is already pressed is not reported
		// again. Only a change of letter notifies the listener.
		if (letterSelectorListener != null && !(touchFirstCall && block.pressed)) {
			letterSelectorListener.onTouchLetter(String.valueOf(block.letter), block.index, touchType);
			touchFirstCall = true;
		}
		block.pressed();
	}

	public class LetterBlock {
		public static final int STATUS_NONE = 1;
		public static final int STATUS_SELECTED = 1 << 1;
		public static final int STATUS_UNSELECTED = 1 << 2;

		public int index; // the letter index.
		public String letter; // content of letter block.

		public float x; // x position of letter block.
		public float y; // y position of letter block.
		public float yTouchStart; // y start position of touch letter block.
		public float yTouchEnd; // y end position of touch letter block.

		public float letterNormalWidth; // letter normal width.
		public float letterNormalWidthHalf; // letter normal half width.

		public float fontSize; // letter font size.

		public boolean pressed = false; // letter pressed.

		public float targetTouchDistance = 0f; // the value of distance between fingers and letter.
		public float targetTouchScale = 1f; // scale big or small at touch letter.
		public boolean targetTouchMove = false; // whether letter should move.

		/**
		 * Bounds are inclusive.
		 */
		public boolean inTouch(float ty) {
			return ty >= yTouchStart && ty <= yTouchEnd;
		}

		public boolean isTouchTop(float ty) {
			return ty < yTouchStart;
		}

		public boolean isTouchBottom(float ty) {
			return ty > yTouchEnd;
		}

		/**
		 * Returns true only when the state actually changes.
		 */
		public boolean pressed() {
			if (pressed) return false;
			pressed = true;
			return true;
		}

		public boolean unpressed() {
			if (!pressed) return false;
			pressed = false;
			return true;
		}

		public void updateTouchDistanceValue(float touchDistance) {
			// Converts distance to closeness inside the vertical range. Range 100 and distance 30
			// give closeness 70 and scale 0.7. At or beyond the range the block stops moving and
			// its size resets.
			float absTouchDistance = Math.abs(touchDistance);
			if (absTouchDistance >= letterTouchVerticalDistance) {
				targetTouchMove = false;
				targetTouchScale = 1f;
				targetTouchDistance = 0f;
			} else {
				absTouchDistance = letterTouchVerticalDistance - absTouchDistance;
				targetTouchMove = true;
				targetTouchDistance = absTouchDistance;
				targetTouchScale = targetTouchDistance / letterTouchVerticalDistance;
			}
		}

	}


	@Override
	public void setTypeface(Typeface typeface) {
		if (txtPaint != null) {
			txtPaint.setTypeface(typeface);
		}
		if (txtMaxPaint != null) {
			txtMaxPaint.setTypeface(typeface);
		}
		if (txtAnimationPaint != null) {
			txtAnimationPaint.setTypeface(typeface);
		}
		if (indicatorPaint != null) {
			indicatorPaint.setTypeface(typeface);
		}
		if (indicatorLetterPaint != null) {
			indicatorLetterPaint.setTypeface(typeface);
		}
		if (selectedLetterPaint != null) {
			selectedLetterPaint.setTypeface(typeface);
		}
	}

	public static final String mHeart = "\u2661";
}
