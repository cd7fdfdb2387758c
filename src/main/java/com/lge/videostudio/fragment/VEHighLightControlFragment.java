/*
 * Shows the progress of a highlight-video export and, when it finishes, offers ways to share the
 * saved file. The host calls updateHighlightProgress with a percent while encoding runs, then
 * calls updateHighlightDone. That method switches the screen to its finished state, refreshes the
 * VESNSManager list and invalidates the options menu. onCreateOptionsMenu then adds up to three
 * share targets, a "more" item with id 1 that opens a chooser, and a custom action bar showing the
 * file size and duration. The done flag, path, duration and last percent survive recreation
 * through the saved-instance Bundle, and mOutState keeps the last saved Bundle so that later
 * updates are written into it. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, passes chooser selections to the SNS manager.
 */
package com.lge.videostudio.fragment;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VEHighLightControlFragment extends VEBaseFragment {
    public static final String TAG = "VEHighLightControlFragment";

    public static final String TAG_FAKE_MODE_DIALOG_FRAGMENT = "FakeModeDialogFragment";
    private ImageView mTopBackground;
    private RelativeLayout mParentLayout;
    private Button mCancelButton;
    private Button mExitButton;
    private TextView mHighLightPercentText;
    private TextView mSizeTextView;
    private TextView mTimeTextView;
    private ProgressBar mHighlightProgress;
    private LinearLayout mHighlightProgressLayout;
    private LinearLayout mActionbarCustom;

    /**
     * Created in onCreate and used until the fragment ends; it supplies the sorted share apps and
     * records which app was chosen.
     */
    private VESNSManager mSNSManager;

    /**
     * Output file path used for the size label and share intents; getActionBarCustomView can
     * replace it with the callback's path.
     */
    private String mSavePath;
    private int mHighlightDuration;

    /**
     * Time of the last progress update that was applied, used to limit updates to at most one per
     * 100 ms.
     */
    private long mPastTimeMillis = 0;
    private boolean mIsHighlightDone = false;
    /**
     * Only filled from the "highlight_progress" key on restore; it is redrawn once before the
     * activity finishes.
     */
    private int mPercent = 0;

    /**
     * The Bundle last given to onSaveInstanceState, kept so later progress and done updates can be
     * written into it.
     */
    private Bundle mOutState;
    private BroadcastReceiver mShareAppReceiver;
    private View.OnClickListener mButtonClickListener;

    public VEHighLightControlFragment() {

    }


    /**
     * Maps the index to a duration in ms: 3 gives 15000, 4 gives 30000, 5 gives 60000, and any
     * other value gives 15000; index 4, for example, later shows as 00:30. When the system
     * recreates the fragment it uses the no-argument constructor, and these fields then come from
     * the Bundle in onCreate.
     */
    public VEHighLightControlFragment(String saved_path, int selected_index) {
        VLog.i(TAG, "path = " + saved_path);
        mSavePath = saved_path;

        VLog.i(TAG, "encodingMode = " + selected_index);
        switch (selected_index) {
        case 3:
            mHighlightDuration = 15000;
            break;
        case 4:
            mHighlightDuration = 30000;
            break;
        case 5:
            mHighlightDuration = 60000;
            break;
        default:
            mHighlightDuration = 15000;
            break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        VLog.d(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VEConstants.sFakeModeCheckEnable = true;

        mSNSManager = new VESNSManager(getActivity());

        setHasOptionsMenu(true);
        // The keys match those written in onSaveInstanceState and updateHighlightProgress.
        if (savedInstanceState != null) {
            mIsHighlightDone = savedInstanceState.getBoolean("highlight_done");
            mSavePath = savedInstanceState.getString("save_path");
            mHighlightDuration = savedInstanceState.getInt("highlight_duration");
            mPercent = savedInstanceState.getInt("highlight_progress");
        }
        // Registered once per onCreate and paired with the unregister call in onDestroy.
        registerReciever();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_highlight, container, false);
        if (view instanceof ViewGroup) {
            findViews((ViewGroup) view);
            setViews(view);
            // A restored finished state is applied straight to the fresh views.
            if (mIsHighlightDone) {
                updateHighlightDone();
            }

            // re-start by configuration changed during making
            if (savedInstanceState != null && !mIsHighlightDone) {
                VLog.i(TAG, "re-start by configuration changed during making");
                updateHighlightProgress(mPercent);
                mHighlightProgress.invalidate();
                getActivity().finish();
            }
        }
        return view;
    }

    private void findViews(ViewGroup view) {
        mCancelButton = (Button) view.findViewById(R.id.highlight_area_cancel);
        mExitButton = (Button) view.findViewById(R.id.highlight_area_exit);
        mHighLightPercentText = (TextView) view.findViewById(R.id.highlight_percent_text);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mHighLightPercentText, R.style.ve_percent_t);
        }

        mHighlightProgress = (ProgressBar) view.findViewById(R.id.highlight_progress);
        mHighlightProgressLayout = (LinearLayout) view.findViewById(R.id.highlight_progress_layout);
        mParentLayout = (RelativeLayout) view.findViewById(R.id.highlight_parent_layout);
        mTopBackground = (ImageView) view.findViewById(R.id.highlight_background_top);
    }

    private void setViews(View view) {
        // The maximum of 100 lets a percent value be passed straight to setProgress.
        mHighLightPercentText.setText(String.format("%d%%", 0));
        mHighlightProgress.setMax(100);
        mHighlightProgressLayout.setVisibility(View.VISIBLE);

        mButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.highlight_area_cancel:
                    // The cancel button is ignored while the callback reports that no encoding is
                    // running, which covers both before start and after completion.
                    if (VEHighLightControlFragment.this.mCallback.isEncoding() == false) {
                        VLog.d(TAG, "If encoding not started or already done, block cancel");
                        return;
                    }
                    // Order of steps: hide the button, drop the share list, report the cancel,
                    // then go back to MODE_FUNCTION; a failed log intent is caught so it cannot
                    // stop these steps.
                    VEHighLightControlFragment.this.mCancelButton.setVisibility(View.INVISIBLE);
                    VEHighLightControlFragment.this.mSNSManager.clearSortedSNSList();
                    VEHighLightControlFragment.this.mCallback.onHighLightCanceled();
                    VEHighLightControlFragment.this.mCallback.onFragmentSwitch(VEConstants.MODE_FUNCTION);
                    try {
                        MltUtil.sendIntent(getActivity().getApplicationContext(),
                                "VideoStudio_Highlight_Cancel");
                    } catch (Exception e1) {
                        VLog.e(TAG, "mlt log error");
                    }
                    break;
                case R.id.highlight_area_exit:
                    try {
                        MltUtil.sendIntent(getActivity().getApplicationContext(),
                                "VideoStudio_Highlight_Close");
                    } catch (Exception e1) {
                        VLog.e(TAG, "mlt log error");
                    }
                    // The exit button ends the whole host activity, not just this fragment.
                    getActivity().finish();
                    break;
                }
            }
        };

        mExitButton.setOnClickListener(mButtonClickListener);
        mCancelButton.setOnClickListener(mButtonClickListener);
    }

    private void registerReciever() {
        VLog.d(TAG, "register share app receiver");
        // Only the share-app select action is handled; the chosen component's class name is
        // recorded so the share ordering reflects it.
        mShareAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = "com.lge.videostudio.ACTION_SHARE_APP_SELECT";
                if (action.equals(intent.getAction())) {
                    VLog.d(TAG, "share app selected in chooser dialog");
                    ComponentName name = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                    String activityName = name.getClassName();
                    mSNSManager.activitySelected(activityName);
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.videostudio.ACTION_SHARE_APP_SELECT");
        getActivity().registerReceiver(mShareAppReceiver, filter);
    }

    private void unregisterReceiver() {
        // Guards against a receiver that was never created.
        if (mShareAppReceiver != null) {
            VLog.d(TAG, "unregister share app receiver");
            getActivity().unregisterReceiver(mShareAppReceiver);
        }
    }

    public void clearSortedSNSList() {
        mSNSManager.clearSortedSNSList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLog.d(TAG);
        setActionBarCustomLayout();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only notch displays change the top strip; in portrait outside multi-window it is sized
        // to the status bar height, and otherwise it is hidden.
        if (VENotchDisplayUtils.NOTCH_DISPLAY != true) {
            return;
        }

        if (getActivity() != null && !getActivity().isInMultiWindowMode()
                && VENotchDisplayUtils.getDefaultDisplayRotation() == Surface.ROTATION_0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopBackground.getLayoutParams();
            params.height = VENotchDisplayUtils.getStatusBarHeight(VEHighLightControlFragment.this.getActivity());
            mTopBackground.setLayoutParams(params);
            mTopBackground.setVisibility(View.VISIBLE);
        } else {
            mTopBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // With no manager or an empty list, no items and no custom action bar are added; cancel
        // clears the list, and updateHighlightDone refreshes it before invalidating the menu.
        if (mSNSManager == null || mSNSManager.getSortedSNSList().isEmpty()) {
            return;
        }
        VLog.i(TAG, "sorted list is not empty");

        mSNSManager.updateSortedSNSList();

        // Counts only the items actually added, which caps the share targets at three.
        int index = 0;

        for (VESNSManager.SNSData data : mSNSManager.getSortedSNSList()) {
            if (index >= 3) {
                break;
            }

            String name = data.getName();

            // Skips an entry whose name equals the title of an item already in the menu.
            boolean continue_flag = false;
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().equals(name)) {
                    VLog.i(TAG, "continue = " + name);
                    continue_flag = true;
                    break;
                }
            }
            if (continue_flag) {
                continue;
            }

            MenuItem item = menu.add(String.format(getString(R.string.talkback_navigate_to), name));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item.setIcon(VEUtils.getScaledAppIconDrawable(getActivity(), data.getIcon()));

            // Each item carries a SEND intent for mSavePath limited to that app's package; the
            // activity_name extra is read back in onOptionsItemSelected.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, VEUtils.getUriFromFilePath(getActivity().getContentResolver(),
                    mSavePath));
            intent.setPackage(data.getPackageName());
            intent.putExtra("package_name", data.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("activity_name", data.getActivityName());
            item.setIntent(intent);

            ++index;
        }

        // Item id 1 marks "more"; items added by title alone get id 0, so onOptionsItemSelected
        // treats every other id as a share item.
        MenuItem item = menu.add(0, 1, 0, String.format(getActivity().getString(
                R.string.more)
                + getActivity().getString(R.string.sp_button_NORMAL)));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_vs_title_more);

        // The custom view replaces the title, and its layout is then adjusted for the current
        // window size.
        View actionBarView = getActionBarCustomView();
        ActionBar actionbar = getActivity().getActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(actionBarView);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_vs, null));
        actionbar.setElevation(0);
        actionbar.show();
        setActionBarCustomLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A share item only records the chosen activity and logs it here; the item's own intent
        // carries the share.
        if (item.getItemId() != 1) {
            String reciever = item.getIntent().getStringExtra("activity_name");
            mSNSManager.activitySelected(reciever);
            try {
                MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Highlight_Share",
                        reciever);
            } catch (Exception e) {
                VLog.e(TAG, "mlt log error");
            }
        } else {
            showShareDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records a selection made from outside, the same way a share item does.
     */
    public void fakeModeActivitySelected(String reciever) {
        mSNSManager.activitySelected(reciever);
    }

    /**
     * Called from onConfigurationChanged and at the end of onCreateOptionsMenu; it returns early
     * while the custom views have not been inflated yet. In a minimized freeform width the size
     * and time are stacked vertically and centred, and otherwise they sit side by side with
     * margins around the size.
     */
    private void setActionBarCustomLayout() {
        if (VENotchDisplayUtils.NOTCH_DISPLAY == true) {
            if (getActivity() != null && !getActivity().isInMultiWindowMode()
                    && VENotchDisplayUtils.getDefaultDisplayRotation() == Surface.ROTATION_0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopBackground.getLayoutParams();
                params.height = VENotchDisplayUtils.getStatusBarHeight(VEHighLightControlFragment.this.getActivity());
                mTopBackground.setLayoutParams(params);
                mTopBackground.setVisibility(View.VISIBLE);
            } else {
                mTopBackground.setVisibility(View.GONE);
            }
        }

        if (VEUtils.isMinimizedFreeform_Width(getContext())) {
            if (mActionbarCustom == null || mSizeTextView == null || mTimeTextView == null) {
                return;
            }
            mActionbarCustom.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSizeTextView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mSizeTextView.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) mTimeTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mTimeTextView.setLayoutParams(params);
        } else {
            if (mActionbarCustom == null || mSizeTextView == null) {
                return;
            }
            mActionbarCustom.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSizeTextView.getLayoutParams();
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.highlight_actionbar_text_margin), 0,
                    getResources().getDimensionPixelSize(R.dimen.highlight_actionbar_text_margin), 0);
            mSizeTextView.setLayoutParams(params);
        }
    }

    protected int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize attribute to a resource id, then reads that dimension
        // in pixels.
        getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        actionBarHeight = getContext().getResources().getDimensionPixelSize(typedValue.resourceId);
        VLog.d(TAG, "getActionBarHeight = " + actionBarHeight);
        return actionBarHeight;
    }

    public View getActionBarCustomView() {
        // Inflates a new view on every call, replacing the stored references that
        // setActionBarCustomLayout adjusts.
        mActionbarCustom = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.actionbar_custom, null);
        mSizeTextView = (TextView) mActionbarCustom.findViewById(R.id.actionbar_text_size);
        mTimeTextView = (TextView) mActionbarCustom.findViewById(R.id.actionbar_text_time);

        File file = new File(mSavePath);
        // bytes to megabytes
        float fileSize = file.length() / 1048576.0F;

        // The size is rounded to one decimal before the check. A 40000-byte file gives 0.038,
        // which formats as "0.0" and counts as 0; if the file name is also "Quick Video Editor",
        // the callback's path is read and adopted when it is non-null.
        if (Float.parseFloat(String.format(Locale.US, "%.1f", fileSize)) <= 0
                && "Quick Video Editor".equalsIgnoreCase(file.getName())) {
            String refreshPath = mCallback.getSavePath();
            if (refreshPath != null) {
                VLog.d(TAG, "refreshPath : " + refreshPath);
                File refreshFile = new File(refreshPath);
                fileSize = refreshFile.length() / 1048576.0F;
                mSavePath = refreshPath;
            }
        }

        String mb = getActivity().getString(R.string.megabyteShort);
        // Sizes under 1 MB keep one decimal, so 0.5 shows as "0.5"; larger sizes are truncated, so
        // 12.9 shows as "12".
        if (fileSize < 1) {
            mSizeTextView.setText(String.format("%.1f%s", fileSize, mb));
        } else {
            mSizeTextView.setText(String.format("%d%s", (int) fileSize, mb));
        }

        mTimeTextView.setText(VEUtils.getFormattedTime("%02d:%02d", mHighlightDuration));
        if (VEUtils.isTalkbackOn(getActivity().getApplicationContext())) {
            // Spoken text is built from whole minutes plus the seconds left over. For 60000 ms
            // this gives minutes 1 and seconds 0, so only the minute part is added; for 30000 ms
            // only "30" and the second label are added.
            int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(mHighlightDuration) - TimeUnit.MINUTES
                    .toSeconds(TimeUnit.MILLISECONDS.toMinutes(mHighlightDuration)));
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mHighlightDuration);
            StringBuffer time = new StringBuffer();
            String second = getResources().getString(R.string.sp_SECOND_NORMAL);
            String minute = getResources().getString(R.string.timer_minute);

            if (minutes > 0) {
                time.append(String.format(Locale.getDefault(), "%d", minutes));
                time.append(minute);
            }
            if (seconds != 0) {
                time.append(String.format(Locale.getDefault(), "%d", seconds));
                time.append(second);
            }
            mTimeTextView.setContentDescription(time);
        }

        return mActionbarCustom;
    }

    public void showShareDialog() {
        VLog.d(TAG);
        // Over QOS, the system chooser is used with the EnableSmartShare extra; any exception
        // falls back to the manager's chooser, which the other branch uses directly.
        if (VEUtils.isOverQOS()) {
            VLog.d(TAG, "Over QOS");
            Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*");
            intent.putExtra("EnableSmartShare", true);
            try {
                intent.putExtra(Intent.EXTRA_STREAM,
                        VEUtils.getUriFromFilePath(getContext().getContentResolver(), mSavePath));
                startActivity(Intent.createChooser(intent,
                        getResources().getString(R.string.sp_sharevia_NORMAL)));
            } catch (Exception e) {
                e.printStackTrace();
                VLog.e(TAG, "Exception, follow old scenario");
                startActivity(mSNSManager.getChooserIntent(mSavePath));
            }
        } else {
            startActivity(mSNSManager.getChooserIntent(mSavePath));
        }
    }

    @Override
    public void onResume() {
        // Invalidating the menu on every resume rebuilds the share items from the current list.
        getActivity().invalidateOptionsMenu();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // "highlight_progress" is not written here; updateHighlightProgress puts it into the
        // stored Bundle.
        outState.putBoolean("highlight_done", mIsHighlightDone);
        outState.putString("save_path", mSavePath);
        outState.putInt("highlight_duration", mHighlightDuration);
        mOutState = outState;
        super.onSaveInstanceState(mOutState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    public void updateHighlightProgress(final int percent) {
        // Applies an update only if more than 100 ms have passed since the last one: calls at 0,
        // 50 and 150 ms draw the first and the third. A dropped value is not replayed later.
        if (mPastTimeMillis + 100 < System.currentTimeMillis()) {
            VLog.i(TAG, "percent = " + percent);
            mPastTimeMillis = System.currentTimeMillis();
            if (null != mHighLightPercentText) {
                mHighLightPercentText.setText(String.format("%d%%", percent));
            }
            if (null != mHighlightProgress) {
                mHighlightProgress.setProgress(percent);
            }

            // Puts the percent into the last saved Bundle so the restore code can redraw it.
            if (null != mOutState) {
                mOutState.putInt("highlight_progress", percent);
            }
        }
    }

    public void updateHighlightDone() {
        VLog.i(TAG);

        // Called by the host, possibly after the fragment has been detached, where getResources
        // and getActivity would fail.
        if (!isAdded()) {
            VLog.i(TAG, "fragment is removed from activity");
            return;
        }

        mIsHighlightDone = true;
        mHighlightProgressLayout.setVisibility(View.GONE);
        mParentLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent, null));

        mCancelButton.setVisibility(View.GONE);
        mExitButton.setVisibility(View.VISIBLE);


        // The list is refreshed before invalidating so that onCreateOptionsMenu finds entries and
        // builds the share items.
        mSNSManager.updateSortedSNSList();

        getActivity().invalidateOptionsMenu();

        mTopBackground.setVisibility(View.VISIBLE);

        // Writes the finished state into the stored Bundle and passes it through the superclass
        // save again.
        if (null != mOutState) {
            mOutState.putBoolean("highlight_done", mIsHighlightDone);
            mOutState.putInt("highlight_duration", mHighlightDuration);
            super.onSaveInstanceState(mOutState);
        }
    }

    /**
     * Overrides the index-based duration; the new value shows the next time the custom action bar
     * view is built.
     */
    public void setHighlightDuration(int time) {
        mHighlightDuration = time;
    }
}
