/*
 * Shows a dialog for editing either a title or an author string, chosen by the style passed to the
 * constructor, and sends the saved text to mCallback.onStyleTextUpdate. Callers set the initial
 * text, hint, typeface, widths and download flag through the setters before the dialog is built.
 * getCustomView reads the initial text and hint once, while the text watcher reads the widths and
 * typeface on every edit. The watcher measures the text in pixels and deletes characters once it
 * is wider than the allowed width, reporting this through a toast or the helper layout's error.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HelperTextLayout;
import android.widget.LinearLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;

/**
 * The style string is fixed at construction and decides title versus author handling in the dialog
 * title and in the width checks.
 */
public class VETextInputDialogFragment extends VEBaseDialogFragment {
	public static final String TAG = "VETextInputDialogFragment";
	private EditText mInputEditText;
	private String mHintString;
	private String mInputString;
	private String mStyle;
	private InputMethodManager mImm;
	private Typeface mTf;
	private int mOverlayWidth;
	/**
	 * Selects the title width rule in the watcher: true compares against mOverlayWidth, false
	 * derives a three-line limit from mStandardX.
	 */
	private boolean mIsDownloadTE = false;
	private HelperTextLayout mHelperLayout;
	/**
	 * Base width in pixels for both limits that do not use mOverlayWidth; it stays 0 if
	 * setStandardX is never called.
	 */
	private int mStandardX;

	public VETextInputDialogFragment(String style) {
		super();
		mStyle = style;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		VLog.d(TAG);
		Resources res = getActivity().getResources();
		// The Cancel string goes on the negative button and the Save string on the positive one;
		// only the positive listener sends text back.
		String positiveButtonText = res.getString(R.string.cancel);
		String negativeButtonText = res.getString(R.string.save);

		View view = getCustomView();

		mDialog = new AlertDialog.Builder(getActivity())
				.setNegativeButton(positiveButtonText,
						mOnNegativeDialogOnClickListener)
				.setPositiveButton(negativeButtonText,
						mOnPositiveDialogOnClickListener).setView(view)
				.create();
		mDialog.setCanceledOnTouchOutside(false);

		// The title resource is used when the style equals TITLE, ignoring case; any other style
		// gets the author title.
		mDialog.setTitle(mStyle.equalsIgnoreCase("TITLE") ? getResources()
				.getString(R.string.vs_title) : getResources().getString(
				R.string.vs_author));

    // Keeps the soft keyboard shown whenever the dialog window takes focus, and pans the window
    // instead of resizing it.
    mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
		// Fetched after getCustomView, so it is still null while the initial text is set; the
		// watcher that uses it is attached only after that step.
		mImm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		return mDialog;
	}

	private DialogInterface.OnClickListener mOnNegativeDialogOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	private DialogInterface.OnClickListener mOnPositiveDialogOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reads the field at click time, so the saved value is whatever the width limits left
			// in it.
			mCallback.onStyleTextUpdate(mStyle, mInputEditText.getText()
					.toString());
		}
	};

	public View getCustomView() {
		VLog.d(TAG);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// platform dialog layout providing the content container
		View view = inflater.inflate(33751061,
				null);
		LinearLayout parentLayoutContent = (LinearLayout) view
				.findViewById(android.R.id.content);
		// Inflated with the container as parent so its layout parameters resolve, but attached
		// only later by addView.
		View viewContent = LayoutInflater.from(parentLayoutContent.getContext())
				.inflate(R.layout.general_popup_text_input,
						parentLayoutContent, false);
		viewContent.findViewById(android.R.id.text1).setVisibility(View.GONE);
		mInputEditText = (EditText) viewContent.findViewById(android.R.id.edit);

		if (mInputEditText != null) {
			mInputEditText.setSingleLine(true);
			mInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mInputEditText.setHorizontallyScrolling(true);
			mInputEditText.setPrivateImeOptions("com.lge.android.editmode.noContent");

			// The hint is applied only together with initial text; with no initial text the field
			// gets no hint and nothing is preselected.
			if (mInputString != null) {
				mInputEditText.setText(mInputString);
				mInputEditText.requestFocus();
				// Selecting everything lets the first keystroke replace the prefilled text.
				mInputEditText.selectAll();
				mInputEditText.setHint(mHintString);
			}
			// Added after setText, so the initial text is not measured by the watcher.
			mInputEditText.addTextChangedListener(mTextWatcher);
		}
		// Clears the top and bottom padding while keeping the start and end padding.
		view.setPaddingRelative(view.getPaddingStart(), 0, view.getPaddingEnd(),
				0);

		parentLayoutContent.addView(viewContent);
    // Looks up the helper layout under the root's first child; its error display and character
    // counter are switched on for the watcher's messages.
    mHelperLayout = (HelperTextLayout) ((ViewGroup) view).getChildAt(0)
        .findViewById(R.id.helper_text_layout);
    mHelperLayout.setErrorEnabled(true);
		mHelperLayout.setCounterEnabled(true);
		return view;
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Measures the whole text with mTf at size 65 for titles and 35 for other styles. When
			// it exceeds the limit, the injected DEL removes the character before the cursor; that
			// edit re-enters this method, so deletion repeats until the text fits.
			if (mStyle.equalsIgnoreCase("TITLE")) {
				if(mIsDownloadTE) {
					int textWidthFloat = (int)VEUtils.getStringWidthPixel(s.toString(), 65, mTf);
					int titlePosition = mOverlayWidth;
					// The download path reports by toast and never sets or clears the helper
					// layout error.
					if (textWidthFloat > titlePosition) {
						mImm.restartInput(mInputEditText);
						mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						VToast.show(getActivity(), R.string.sp_NoMoreLetters_NORMAL);
					}
				}
        else {
					int textWidthFloat = (int)VEUtils.getStringWidthPixel(s.toString(), 65, mTf);
					// Example: mStandardX 400 gives (400 - 20) * 3 - 80 = 1060 pixels allowed.
					int titlePosition = mStandardX - 20;
					titlePosition *=3;	//Max three lines
          titlePosition -= 80;
					if (textWidthFloat > titlePosition) {
						mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						mImm.restartInput(mInputEditText);
            mHelperLayout.setError(getResources().getString(R.string.sp_NoMoreLetters_NORMAL));
					} else {
            // Clears an earlier error once the text fits again.
            mHelperLayout.setError(null);
					}
				}
			} else {
				int textWidthFloat = (int)VEUtils.getStringWidthPixel(s.toString(), 35, mTf);
				// Example: mStandardX 400 and an X margin of 30 give 400 - 30 - 20 = 350 pixels
				// allowed.
				int positionX = mStandardX - VESettings.getXMargin() - 20;
				if (textWidthFloat > positionX) {
					mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

					mImm.restartInput(mInputEditText);
					mHelperLayout.setError(getResources().getString(R.string.sp_NoMoreLetters_NORMAL));
				} else
        {
          mHelperLayout.setError(null);
        }
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Requests focus again on every resume so the field stays the input target.
		if (mInputEditText != null) {
			mInputEditText.requestFocus();
		}
	}

	@Override
	public void onAttach(Context context) {
		VLog.d(TAG, "misShown : " + mIsShown);
		// Both branches attach; when mIsShown is false the fragment dismisses itself right after,
		// allowing state loss so this can run after state was saved.
		if (mIsShown) {
			super.onAttach(context);
		} else {
			super.onAttach(context);
			dismissAllowingStateLoss();
		}
	}

	/**
	 * Must be called before the dialog is built, because getCustomView reads it only once.
	 */
	public void setInitText(String inputString) {
		mInputString = inputString;
	}

	public void setStandardX(int standardX) {
		mStandardX = standardX;
	}

	public void setTypeface(Typeface mTf) {
		this.mTf = mTf;
	}

	public void setHintText(String hintText) {
		this.mHintString = hintText;
	}

	public void setIsDownloadTE(boolean isDownloadTE) {
		this.mIsDownloadTE = isDownloadTE;
	}

	public void setOverlayWidth(int overlayWidth) {
		this.mOverlayWidth = overlayWidth;
	}
}
