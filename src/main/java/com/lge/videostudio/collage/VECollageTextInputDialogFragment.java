/*
 * Shows a Save/Cancel dialog that edits a collage title. initTextToDialog stores the starting text
 * and the title's line and letter limits. onCreateDialog builds the view from those values, and a
 * TextWatcher keeps typing within the limits while updating a letter counter. Save writes the text
 * into the nexCollageInfoTitle held as the edit field's tag. initTextToDialog must run before the
 * dialog is created, because getCustomView reads mMaxLine, mMaxText and mInputString only once,
 * when it builds the view.
 */
package com.lge.videostudio.collage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HelperTextLayout;
import android.widget.LinearLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexCollageInfoTitle;

public class VECollageTextInputDialogFragment extends VECollageBaseDialogFragment{

    public static final String TAG = VECollageTextInputDialogFragment.class.getSimpleName();
    EditText mInputEditText;
    /**
     * Starting text; when null the field starts empty and the counter first appears on the first
     * change.
     */
    String mInputString;
    nexCollageInfoTitle mCollageInfo;
    private InputMethodManager mImm;
    private HelperTextLayout mHelperLayout;
    /**
     * The defaults of one line and 20 letters apply only when initTextToDialog has not replaced
     * them with the title's own limits.
     */
    private int mMaxLine = 1;
    private int mMaxText = 20;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources resources = getActivity().getResources();
        String cancel = resources.getString(R.string.cancel);
        String save = resources.getString(R.string.save);
        // Built before the dialog so the edit field and helper layout exist by the time the
        // builder takes the view.
        View view = getCustomView();
        mDialog = new AlertDialog.Builder(getActivity())
                .setNegativeButton(cancel,mOnNegativeDialogOnClickListener)
                .setPositiveButton(save,mOnPositiveDialogOnClickListener )
                .setView(view)
                .create();
        // Outside touches are ignored, so the dialog closes only through its buttons or a cancel
        // such as the back key.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setTitle(getResources().getString(R.string.Memo));
        // Opens the keyboard together with the dialog and pans the window instead of resizing it.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                                             WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Kept for the watcher, which restarts input after it removes an over-limit character.
        mImm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        return mDialog;
    }

        /**
         * Inflates the popup frame, places the app's text-input layout in its content area, sets
         * up the edit field from the stored limits and starting text, and prepares the helper
         * counter. The returned view is the outer frame.
         */
        public View getCustomView() {
        VLog.d(TAG);
        // popup frame layout from the device framework resources
        View view = getActivity().getLayoutInflater().inflate(33751061, null);
        LinearLayout content = (LinearLayout) view.findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(content.getContext());
        View dialog = inflater.inflate(R.layout.general_popup_text_input, content, false);
        View title = dialog.findViewById(android.R.id.text1);
        // The layout's own title line is hidden because the dialog title is set through setTitle
        // instead.
        title.setVisibility(View.GONE);
        mInputEditText = (EditText) dialog.findViewById(android.R.id.edit);
        // Marks the counter as being at the limit when the starting text already fills it, e.g. 20
        // letters with a limit of 20.
        boolean bEditState = false;
        if (mInputEditText != null) {
            mInputEditText.setMaxLines(mMaxLine);
            // One line gives a single-line plain text field. More lines allow line breaks and ask
            // the keyboard not to show an Enter action.
            if(mMaxLine == 1) {
                mInputEditText.setSingleLine(true);
                mInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                mInputEditText.setSingleLine(false);
                mInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            }

            mInputEditText.setHorizontallyScrolling(true);
            mInputEditText.setPrivateImeOptions("com.lge.android.editmode.noContent");
            if (mInputString != null) {
                mInputEditText.setText(mInputString);
                mInputEditText.requestFocus();
                // Selecting all lets the first keystroke replace the existing title.
                mInputEditText.selectAll();
                if (mInputString.length() >= mMaxText) {
                    bEditState = true;
                }
            }
            // Added after setText so that placing the starting text does not run the limit check.
            mInputEditText.addTextChangedListener(mTextWatcher);

            if (mCollageInfo != null) {
                // The Save button writes to this tag, not to the field.
                mInputEditText.setTag(mCollageInfo);
            }
        }

        // Clears the frame's top and bottom padding and keeps its start and end padding.
        view.setPaddingRelative(view.getPaddingStart(), 0, view.getPaddingEnd(), 0);
        content.addView(dialog);


        // helper text shows the letter counter and the limit error
        ViewGroup rootView = (ViewGroup) view;
        // The helper layout is searched for inside the frame's first child.
        View child = rootView.getChildAt(0);
        mHelperLayout = (HelperTextLayout) child.findViewById(R.id.helper_text_layout);
        mHelperLayout.setErrorEnabled(true);
        mHelperLayout.setCounterEnabled(true);

        // Applies the watcher's counter and error logic once to the starting text.
        if(mInputString != null) {
            mHelperLayout.setCounter(getResources().getString(R.string.sp_helper_counter_text, mInputString.length(), mMaxText), bEditState );
            if (mInputString.length() >= mMaxText) {
                mHelperLayout.setError(getResources().getString(R.string.sp_NoMoreLetters_NORMAL));
            } else {
                mHelperLayout.setError(null);
            }
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        VLog.i(TAG, "Dialog canceled : Back key");
        super.onCancel(dialog);
    }

    public void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus back in the field each time the fragment resumes. mInputEditText is assigned
        // when the dialog view is built.
        mInputEditText.requestFocus();
    }

    /**
     * Cancel does nothing beyond closing the dialog, so the title stays unchanged.
     */
    DialogInterface.OnClickListener mOnNegativeDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    DialogInterface.OnClickListener mOnPositiveDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            VLog.d(TAG, "Collage text dialog ok clicked");
            // Reads the title from the field's tag, so a tag set by setInputEditTextTag replaces
            // the one from initTextToDialog. With no tag, the typed text is discarded.
            nexCollageInfoTitle info = (nexCollageInfoTitle) mInputEditText.getTag();
            if (info != null) {
                info.setTitle(mInputEditText.getText().toString());
            }
        }
    };
    /**
     * collageInfoTitle must not be null, since its limits are read right away. Call this before
     * the dialog is created so the limits and text take effect.
     */
    public void initTextToDialog(String inputString, nexCollageInfoTitle collageInfoTitle) {
        mInputString = inputString;
        mCollageInfo = collageInfoTitle;

        mMaxLine = mCollageInfo.getTitleMaxLines();
        mMaxText = mCollageInfo.getTitleMaxLength();

        VLog.d(TAG, "mMaxLine : " + mMaxLine +"  mMaxText : " + mMaxText);
    }

    /**
     * Changes which title Save writes to. Before the view is built there is no field, so the call
     * does nothing.
     */
    public void setInputEditTextTag(nexCollageInfoTitle title) {
        VLog.d(TAG);
        if (mInputEditText != null) {
            mInputEditText.setTag(title);
        }
    }


    // Updates the helper counter and removes input beyond the line or letter limit
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int newtext, int lengthBefore, int lengthAfter) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            // Within both limits only the counter changes. At exactly mMaxText, the counter
            // switches to its limit state and shows the no-more-letters error.
            if(mInputEditText.getLineCount() <= mMaxLine && charSequence.toString().length() <= mMaxText)
            {
                if(charSequence.toString().length() == mMaxText)
                {
                    mHelperLayout.setCounter(getResources().getString(R.string.sp_helper_counter_text, charSequence.toString().length(), mMaxText), true);
                    mHelperLayout.setError(getResources().getString(R.string.sp_NoMoreLetters_NORMAL));
                }
                else
                {
                    mHelperLayout.setCounter(getResources().getString(R.string.sp_helper_counter_text, charSequence.toString().length(), mMaxText), false );
                    mHelperLayout.setError(null);
                }
            }
            else
            {
                // Over either limit, a delete key press removes the character before the cursor,
                // which fires onTextChanged again with the shorter text. For example, with a limit
                // of 20, a 21st letter gives length 21, the delete brings it back to 20, and the
                // counter shows 20 of 20 with the error. A paste that overshoots is trimmed one
                // character per pass, and restartInput resets the keyboard's state for the field.
                mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL) );
                mImm.restartInput(mInputEditText);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };
}
