package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;

/**
 * Wraps PromptDialog.Builder. One input layout is inflated on first need and shared by all input,
 * error and counter setters.
 */
public class InputDialog {

  public interface OnInputListener {
    void onInput(EditText et);
  }

  public interface OnInputNumListener {
    void onInputNum(EditText et, TextView tv);
  }

  private Context mContext;
  private PromptDialog.Builder mBuilder;
  private EditText mEditText;
  private TextView mErrorText;
  private int mNormalColor;
  private int mErrorColor;
  private View mInputView;
  private View mDividerView;
  private TextView mNumText;
  private final int DELAY_TIME = 500;
  private boolean mShowSoftInput;

  public interface OnPositiveButtonListener {
    void onClick(String inputText);
  }

  public InputDialog(Context context) {
    mContext = context;
    mBuilder = new PromptDialog.Builder(mContext);
    mErrorColor = ContextCompat.getColor(mContext, R.color.os_red_basic_color);
    mNormalColor = ContextCompat.getColor(mContext, R.color.os_gray_secondary_color);
  }

  public InputDialog setTitle(CharSequence title) {
    mBuilder.setTitle(title);
    return this;
  }

  public InputDialog setTitle(int resId) {
    mBuilder.setTitle(resId);
    return this;
  }

  public InputDialog setCancelable(boolean cancelable) {
    mBuilder.setCancelable(cancelable);
    return this;
  }

  public InputDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
    mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
    return this;
  }

  /**
   * set text watcher
   *
   * @param textWatcher
   */
  public void setTextWatcher(TextWatcher textWatcher) {
    // mEditText is assigned only by setInput, setInputNum or setInputText. Calling this before one
    // of them throws NullPointerException.
    mEditText.addTextChangedListener(textWatcher);
  }

  /**
   * remove text watcher
   *
   * @param textWatcher
   */
  public void removeTextWatcher(TextWatcher textWatcher) {
    // Same precondition as setTextWatcher: an input setter must have run first.
    mEditText.removeTextChangedListener(textWatcher);
  }

  /**
   * Set a custom input item to the positive button.
   *
   * @param textId   The text to display in the positive button
   * @param listener The {@link OnPositiveButtonListener} that receives the input text.
   * @return This dialog object to allow for chaining of calls to set methods
   */
  public InputDialog setGetInputPositiveButton(CharSequence textId,
      final OnPositiveButtonListener listener) {
    mBuilder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
          listener.onClick(mEditText.getText().toString());
        }
      }
    });
    return this;
  }

  /**
   * Set a custom input item to the positive button.
   *
   * @param textId   The resource id of the text to display in the positive button
   * @param listener The {@link OnPositiveButtonListener} that receives the input text.
   * @return This dialog object to allow for chaining of calls to set methods
   */
  public InputDialog setGetInputPositiveButton(int textId, OnPositiveButtonListener listener) {
    return setGetInputPositiveButton(mContext.getText(textId), listener);
  }

  /**
   * Set a listener to be invoked when the positive button of the dialog is pressed.
   *
   * @param textId   The text to display in the positive button
   * @param listener The {@link DialogInterface.OnClickListener} to use.
   * @return This dialog object to allow for chaining of calls to set methods
   */
  public InputDialog setPositiveButton(CharSequence textId,
      final DialogInterface.OnClickListener listener) {
    mBuilder.setPositiveButton(textId, listener);
    return this;
  }

  /**
   * Set a listener to be invoked when the positive button of the dialog is pressed.
   *
   * @param textId   The resource id of the text to display in the positive button
   * @param listener The {@link DialogInterface.OnClickListener} to use.
   * @return This dialog object to allow for chaining of calls to set methods
   */
  public InputDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
    return setPositiveButton(mContext.getText(textId), listener);
  }

  /**
   * Set a listener to be invoked when the negative button of the dialog is pressed.
   *
   * @param textId   The text to display in the negative button
   * @param listener The {@link DialogInterface.OnClickListener} to use.
   * @return This dialog object to allow for chaining of calls to set methods
   */
  public InputDialog setNegativeButton(CharSequence textId,
      final DialogInterface.OnClickListener listener) {
    mBuilder.setNegativeButton(textId, listener);
    return this;
  }

  public InputDialog setError(int resId) {
    if (mInputView == null) {
      addInputView();
    }
    // Unlike setError(CharSequence), this always shows the error text and always gives the divider
    // the error color.
    mErrorText = mInputView.findViewById(R.id.error_text);
    mErrorText.setText(mContext.getResources().getString(resId));
    mErrorText.setVisibility(View.VISIBLE);
    mDividerView.setBackgroundColor(mErrorColor);
    return this;
  }

  public InputDialog setError(CharSequence error) {
    if (mInputView == null) {
      addInputView();
    }
    mErrorText = mInputView.findViewById(R.id.error_text);
    mErrorText.setText(error);
    // A null or empty error clears the error state: the text is hidden and the divider returns to
    // the normal color.
    if (TextUtils.isEmpty(error)) {
      mErrorText.setVisibility(View.GONE);
      mDividerView.setBackgroundColor(mNormalColor);
    } else {
      mErrorText.setVisibility(View.VISIBLE);
      mDividerView.setBackgroundColor(mErrorColor);
    }
    return this;
  }

  public InputDialog setInputText(int inputTextId) {
    if (mInputView == null) {
      addInputView();
    }
    mEditText = mInputView.findViewById(R.id.input_edit_text);
    mEditText.setText(mContext.getResources().getString(inputTextId));
    return this;
  }

  public InputDialog setInputText(String inputText) {
    if (mInputView == null) {
      addInputView();
    }
    mEditText = mInputView.findViewById(R.id.input_edit_text);
    mEditText.setText(inputText);
    return this;
  }

  /**
   * Set a listener to be invoked when the negative button of the dialog is pressed.
   *
   * @param textId   The resource id of the text to display in the negative button
   * @param listener The {@link DialogInterface.OnClickListener} to use.
   * @return This dialog object to allow for chaining of calls to set methods
   */
  public InputDialog setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
    return setNegativeButton(mContext.getText(textId), listener);
  }

  public InputDialog setInput(OnInputListener listener) {
    return setInput(null, null, listener);
  }

  /**
   * Set the input view
   *
   * @param inputText    default text
   * @param hint         input hint
   * @param inputListener onInput interface
   * @return this dialog
   */
  public InputDialog setInput(CharSequence inputText, CharSequence hint,
      OnInputListener inputListener) {
    if (mInputView == null) {
      addInputView();
    }
    mEditText = mInputView.findViewById(R.id.input_edit_text);
    mEditText.setText(inputText);
    mEditText.setHint(hint);
    if (inputListener != null) {
      inputListener.onInput(mEditText);
    }
    return this;
  }

  /**
   * Set the input view include num
   *
   * @param inputText       default text
   * @param hint            input hint
   * @param maxNum          max num
   * @param inputNumListener onInputNum interface
   * @return this dialog
   */
  public InputDialog setInputNum(CharSequence inputText, CharSequence hint, int maxNum,
      OnInputNumListener inputNumListener) {
    if (mInputView == null) {
      addInputView();
    }
    mEditText = mInputView.findViewById(R.id.input_edit_text);
    mEditText.setText(inputText);
    mEditText.setHint(hint);
    mNumText = mInputView.findViewById(R.id.num_text);
    // With maxNum 0 the counter is hidden and no length filter is applied.
    if (maxNum == 0) {
      mNumText.setVisibility(View.GONE);
    } else {
      mNumText.setVisibility(View.VISIBLE);
      // The LengthFilter also caps anything typed later, not just the initial text.
      mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
    }
    // inputText must not be null. The counter reads "length/max". Text that is not shorter than
    // maxNum is cut to maxNum characters: "abcdef" with maxNum 4 shows "abcd" and "4/4". With
    // maxNum 0 the text is kept as given.
    if (maxNum == 0 || inputText.toString().length() < maxNum) {
      mEditText.setText(inputText);
      mNumText.setText(String.format("%d", inputText.toString().length()) + "/" + String
          .format("%d", maxNum));
    } else {
      mNumText.setText(String.format("%d", maxNum) + "/" + String.format("%d", maxNum));
      mEditText.setText(inputText.toString().substring(0, maxNum));
    }
    if (inputNumListener != null) {
      inputNumListener.onInputNum(mEditText, mNumText);
    }
    return this;
  }

  /**
   * Inflated without a parent. mDividerView exists only after this call, which is why every setter
   * checks mInputView first.
   */
  private void addInputView() {
    mInputView = LayoutInflater.from(mContext).inflate(R.layout.os_input_dialog_layout, null);
    mBuilder.setView(mInputView);
    mDividerView = mInputView.findViewById(R.id.divider_view);
  }

  public InputDialog setShowSoftInput(boolean showSoftInput) {
    mShowSoftInput = showSoftInput;
    return this;
  }

  /**
   * The keyboard is requested only if setShowSoftInput(true) was called and an input setter has
   * created mEditText.
   */
  public PromptDialog create() {
    PromptDialog dialog = mBuilder.create();
    // Pan mode moves the window for the keyboard instead of resizing it.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    if (mShowSoftInput && mEditText != null) {
      mEditText.requestFocus();
      // Places the cursor after any preset text.
      if (mEditText.getText().length() != 0) {
        mEditText.setSelection(mEditText.getText().length());
      }
      // new Handler() binds to the calling thread's Looper, so create() must run on a looper
      // thread. The 500 ms delay means that, from show(), the request comes after the dialog has
      // been shown.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          InputMethodManager imm = (InputMethodManager) mContext
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(mEditText, 0);
        }
      }, DELAY_TIME);
    }
    return dialog;
  }

  public PromptDialog show() {
    PromptDialog dialog = create();
    dialog.show();
    return dialog;
  }

  public Button getButton(int witch) {
    return mBuilder.dialog.getButton(witch);
  }

  public EditText getmEditText() {
    return mEditText;
  }

  public TextView getmErrorText() {
    return mErrorText;
  }
}
