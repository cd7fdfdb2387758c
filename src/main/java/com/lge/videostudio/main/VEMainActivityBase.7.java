package com.lge.videostudio.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.VELoadingProgressDialog;
import com.lge.videostudio.engine.VEClipManager;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VECreateMovieGridFragment;
import com.lge.videostudio.fragment.VEEncodingProgressFragment;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.fragment.VEPreviewFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VETrimControlFragment;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import java.util.ArrayList;

public class VEMainActivityBase extends FragmentActivity {

    protected VECreateMovieGridFragment mCreateMovieFragment = null;
    protected VEExtendedSpeedControlFragment mExtendedSpeedControlFragment = null;
    protected VEEncodingProgressFragment mEncodingProgressFragment = null;
    protected VEPreviewFragment mPreviewFragment = null;
    protected VETrimControlFragment mTrimControlFragment = null;
    protected VESlomoPlayFragment mSlomoPlayFragment = null;

    protected VEEngine mEngine = null;
    protected VEEditData mEditData = null;
    protected VEEncodingServiceManager mEncodingServiceManager = null;
    protected VEEditData mFirstInitBackupEditData = null;
    
    protected View mLoadingView = null;
    protected boolean mIsActivityStopped = false;
    protected boolean mIsTrimming = false;
    
    protected int mEncodingStopReason = 0;
    
    protected boolean mHighLightDone = false;
    protected boolean mIsSnapShot = true;
    protected boolean mIsActivityStarted = false;
    protected Uri mResultUri = null;
    protected boolean mBGMSelected = false;
    protected boolean mFontSelected = false;
    protected boolean mIsInMultiWindowMode = false;
    protected Handler mSystemUiVisibilityHandler = new SystemUIVisibilityHandler(this);
    protected Handler mCleanViewTimerHandler = new CleanViewTimerHandler(this);
    protected VELoadingProgressDialog mThemeLoadingProgressDialog = null;

    /**
     * to calculate realtime timer position.
     */

    protected int changeTimeToPosition(int t){
        // Maps a real elapsed time t to a position in the clip when up to two speed segments
        // apply. Speeds 3, 6, 12, 25, 50, 200 and 400 scale by 1/32, 1/16, 1/8, 1/4, 1/2, 2 and 4.
        // Any other speed leaves t unchanged.
        int pos = 0;
        int speed1StartPos = mEditData.getSpeedBarInfo().getSpeed1StartPos();
        int speed1EndPos = mEditData.getSpeedBarInfo().getSpeed1EndPos();
        int speed1 = mEditData.getSpeedBarInfo().getSpeed1();
        int speed2StartPos = mEditData.getSpeedBarInfo().getSpeed2StartPos();
        int speed2EndPos = mEditData.getSpeedBarInfo().getSpeed2EndPos();
        int speed2 = mEditData.getSpeedBarInfo().getSpeed2();
        // A speed-2 bound of -1 means unset. Both bounds become the total clip time, so the second
        // segment can never start before the end.
        if (speed2StartPos == -1) {
            speed2StartPos = mEngine.getTotalClipTime();
        }
        if (speed2EndPos == -1) {
            speed2EndPos = mEngine.getTotalClipTime();
        }
        // speed bar only applies when no theme is set.
        if (!"com.lge.theme.none".equals(mEditData.getStyleInfo().getAssetID())) {
            return t;
        }
        // At or before the first segment start, t is returned as is.
        if (t > speed1StartPos) {
            if (speed1 == 12) {
                // Integer math multiplies before dividing, so the result is d - floor(7d/8), not
                // floor(d/8). For d = 10 this gives 2, not 1.
                pos = (t - speed1StartPos) - ((t - speed1StartPos) * 7) / 8;
            } else if (speed1 == 25) {
                pos = (t - speed1StartPos) - ((t - speed1StartPos) * 3) / 4;
            } else if (speed1 == 50) {
                pos = ((t - speed1StartPos) - ((t - speed1StartPos) / 2));
            } else if (speed1 == 200) {
                pos = ((t - speed1StartPos) + (t - speed1StartPos));
            } else if (speed1 == 400) {
                pos = ((t - speed1StartPos) + (t - speed1StartPos) * 3);
            } else if (speed1 == 6) {
                pos = (t - speed1StartPos) - ((t - speed1StartPos) * 15) / 16;
            } else if (speed1 == 3) {
                pos = (t - speed1StartPos) - ((t - speed1StartPos) * 31) / 32;
            } else {
                pos = (t - speed1StartPos);
            }
            // Here the scaled position has run past the segment end. t is shifted by the time
            // gained or lost across the whole segment. At speed 12 a segment of length L takes 8L
            // to play, so 7L is subtracted. At speed 200 it takes L/2, so L/2 is added.
            if (speed1StartPos + pos > speed1EndPos) {
                if (speed1 == 12) {
                    // Example: start 1000, end 2000, speed 12. For t = 5000, pos = 4000 - 3500 =
                    // 500, so 1500 is returned. For t = 10000, pos = 1125 and 2125 is past the
                    // end, so t = 10000 - 7000 = 3000.
                    t = t + (-(((speed1EndPos - speed1StartPos) * 7)));
                } else if (speed1 == 25) {
                    t = t + (-(((speed1EndPos - speed1StartPos) * 3)));
                } else if (speed1 == 50) {
                    t = t + (-((speed1EndPos - speed1StartPos)));
                } else if (speed1 == 200) {
                    t = t + ((speed1EndPos - speed1StartPos) / 2);
                } else if (speed1 == 400) {
                    t = t + ((speed1EndPos - speed1StartPos) * 3) / 4;
                } else if (speed1 == 6) {
                    t = t + (-((speed1EndPos - speed1StartPos) * 15));
                } else if (speed1 == 3) {
                    t = t + (-((speed1EndPos - speed1StartPos) * 31));
                }
                // The second segment is checked only when t has passed the whole first segment. It
                // uses the already shifted t, so its bounds are compared in the same units as the
                // first segment's end.
                if (t > speed2StartPos) {
                    if (speed2 == 12) {
                        pos = (t - speed2StartPos) - ((t - speed2StartPos) * 7) / 8;
                    } else if (speed2 == 25) {
                        pos = (t - speed2StartPos) - ((t - speed2StartPos) * 3) / 4;
                    } else if (speed2 == 50) {
                        pos = ((t - speed2StartPos) - ((t - speed2StartPos) / 2));
                    } else if (speed2 == 200) {
                        pos = ((t - speed2StartPos) + (t - speed2StartPos));
                    } else if (speed2 == 400) {
                        pos = ((t - speed2StartPos) + (t - speed2StartPos) * 3);
                    } else if (speed2 == 6) {
                        pos = (t - speed2StartPos) - ((t - speed2StartPos) * 15) / 16;
                    } else if (speed2 == 3) {
                        pos = (t - speed2StartPos) - ((t - speed2StartPos) * 31) / 32;
                    } else {
                        pos = (t - speed2StartPos);
                    }
                    // Past the second segment, t keeps its shift. Inside it, t becomes the scaled
                    // position.
                    if (speed2StartPos + pos > speed2EndPos) {
                        if (speed2 == 12) {
                            t = t + (-(((speed2EndPos - speed2StartPos) * 7)));
                        } else if (speed2 == 25) {
                            t = t + (-(((speed2EndPos - speed2StartPos) * 3)));
                        } else if (speed2 == 50) {
                            t = t + (-((speed2EndPos - speed2StartPos)));
                        } else if (speed2 == 200) {
                            t = t + ((speed2EndPos - speed2StartPos) / 2);
                        } else if (speed2 == 400) {
                            t = t + ((speed2EndPos - speed2StartPos) * 3) / 4;
                        } else if (speed2 == 6) {
                            t = t + (-((speed2EndPos - speed2StartPos) * 15));
                        } else if (speed2 == 3) {
                            t = t + (-((speed2EndPos - speed2StartPos) * 31));
                        }
                    } else {
                        t = speed2StartPos + pos;
                    }
                }
            } else {
                t = speed1StartPos + pos;
            }
        }
        return t;
    }
    
    public void slomoThumbnailLoadingDone() {
        // commitAllowingStateLoss lets the dialog be removed even after the state has been saved.
        if (mThemeLoadingProgressDialog != null && mThemeLoadingProgressDialog.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mThemeLoadingProgressDialog);
            ft.commitAllowingStateLoss();
        }
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            VLog.d("VEMainActivityBase", "Circle progressbar Done!");
            mLoadingView.setVisibility(View.GONE);

            // The flag limits this auto-resume to once per launch. Playback resumes only if the
            // activity has started.
            if (!mEditData.getClipInfo().getIsStartOnceWhenLaunchingApp()) {
                mEditData.getClipInfo().setIsStartOnceWhenLaunchingApp(true);
                if (mIsActivityStarted) {
                    mEngine.videoResume();
                    // Clear any pending clean-view message first so only one 3000 ms timer is
                    // queued.
                    mCleanViewTimerHandler.removeMessages(0);
                    mCleanViewTimerHandler.sendEmptyMessageDelayed(0,
                            3000L);
                }
            }
        }
        if (mPreviewFragment != null) {
            mPreviewFragment.setVisiblity(View.VISIBLE);
        }
    }

    protected void refreshAddButtonForCreateMovie() {
        // The add button shows only when both mode values are 2 and fewer than 50 clips exist. If
        // the engine or fragment is null in that branch, the button is left as it is.
        if (mEditData.getCurrentMode() == 2
                && mEditData.getMakeVideoInfo().getMakeVideoMode() == 2) {
            if (mEngine != null && mCreateMovieFragment != null) {
                VEClipManager clipManager = mEngine.getClipManager();
                if (clipManager != null && clipManager.getClipCount() >= 50) {
                    mCreateMovieFragment.setAddButtonVisibilty(View.GONE);
                } else {
                    mCreateMovieFragment.setAddButtonVisibilty(View.VISIBLE);
                }
            }
        } else {
            if(mCreateMovieFragment != null) {
                mCreateMovieFragment.setAddButtonVisibilty(View.GONE);
            }
        }
    }
    
    protected void setResultIntent(int resultCode,Uri uri) {
        VLog.i("VEMainActivityBase");
        Intent intent = new Intent();
        // Copies the launching intent's "save_path" extra. This is null if the caller did not send
        // one.
        intent.putExtra("style_only_result", getIntent().getStringExtra("save_path"));
        // The URI goes both in an extra and in the intent data.
        intent.putExtra("result_uri", uri);
        intent.setData(uri);
        setResult(resultCode, intent);
    }
    
    public void updateUiAfterEncoding(){
        VLog.i("VEMainActivityBase");
        // The work is posted to the UI thread because it touches fragments and finishes the
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEncodingProgressFragment.updateProgress(100);
                mEncodingProgressFragment.dismissDialog();
                if (mEditData.getMakeVideoInfo().getMakeVideoMode() == 1) {
                    VToast.show(getBaseContext(), getString(R.string.ve_saved_to, "Memories"));
                } else {
                    VToast.show(getBaseContext(), getString(R.string.ve_saved_to, "Quick Video Editor"));
                }
                // The result must be set before finish() so the caller receives it.
                setResultIntent(Activity.RESULT_OK,mResultUri);
                finish();
            }
        });
    }
    
    //reset engine state by init status
    protected void resetEngineState(ArrayList<String> draftUrlList) {
        // Passes the current edit data as the first-init data. In make video mode 1 that keeps the
        // current edit data in place.
        resetEngineState(draftUrlList, mEditData);
    }
    
    protected void resetEngineState(ArrayList<String> draftUrlList, VEEditData firstInitEditData) {
        mIsTrimming = false;
        getActionBar().hide();
        // Playback stops before mEditData is replaced.
        mEngine.videoStop();
        if (firstInitEditData != null) {
            // Mode 1 keeps mEditData. Modes 5, 7 and 2 get fresh data in the same mode, and
            // anything else falls back to mode 0. In all of these cases the make video info from
            // firstInitEditData is carried over.
            if (firstInitEditData.getMakeVideoInfo().getMakeVideoMode() == 1) {
                // keep the current edit data
            } else if(firstInitEditData.getCurrentMode() == 5) {
                mEditData = new VEEditData();
                mEditData.setCurrentMode(5);
            }else if(firstInitEditData.getCurrentMode() == 7) {
                mEditData = new VEEditData();
                mEditData.setCurrentMode(7);
            } else if(firstInitEditData.getCurrentMode() == 2) {
                mEditData = new VEEditData();
                mEditData.setCurrentMode(2);
            } else {
                mEditData = new VEEditData();
                mEditData.setCurrentMode(0);
            }
            mEditData.setmMakeVideoInfo(firstInitEditData.getMakeVideoInfo());
        } else {
            // With no first-init data, the session starts fresh with the no-theme name in mode 0.
            mEditData = new VEEditData();
            mEditData.getStyleInfo().setThemeName(getResources().getString(R.string.sp_NOTheme_NORMAL));
            mEditData.setCurrentMode(0);
        }
        mEngine.removeCineEffects();
        mIsActivityStopped = false;

        // New URIs must be set before startInitialize so initialization uses them. A null list
        // keeps the engine's current URIs.
        if (draftUrlList != null) {
            mEngine.resetUri(draftUrlList);
        }
        mEngine.startInitialize(mEditData);
    }
    
    protected void setSystemUiFullScreen(final int visibility) {
        int delay = 0;
        int fullScreen = 0;
        // In multi-window mode the requested visibility is ignored. Value 1 is sent after 100 ms
        // instead of 300 ms.
        if (mIsInMultiWindowMode) {
            delay = 100;
            fullScreen = 1;
        } else {
            delay = 300;
            fullScreen = visibility;
        }
        
        VLog.d("VEMainActivityBase", "fullscreen : " + fullScreen);
        // Dropping the pending message means only the latest request takes effect. The value
        // travels in arg1.
        mSystemUiVisibilityHandler.removeMessages(0);
        Message systemUiMessage = mSystemUiVisibilityHandler.obtainMessage(0, fullScreen, 0);
        mSystemUiVisibilityHandler.sendMessageDelayed(systemUiMessage, delay);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the names the values are stored under. Reading the values back needs the
        // same strings.
        outState.putParcelable("EditData", mEditData);
        outState.putParcelable("first_init_backup_editData", mFirstInitBackupEditData);
        outState.putBoolean("isActivityStopped", mIsActivityStopped);
        outState.putBoolean("FinishInit", mEngine.GetFinishInitializeState());
        outState.putParcelable("clipManager", mEngine.getClipManager());
        outState.putBoolean("highlight_done", mHighLightDone);
        outState.putBoolean("enter_from_snapshot", mIsSnapShot);
        outState.putParcelable("result_uri", mResultUri);
        outState.putBoolean("selectBGM", mBGMSelected);
        outState.putBoolean("selectFont", mFontSelected);
        outState.putBoolean("is_trimming", mIsTrimming);

        // The superclass is called after the fields are written.
        super.onSaveInstanceState(outState);
    }
    
    protected void trimThumbnailBarReadyToDraw() {
        VLog.d("VEMainActivityBase");
        mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbs) {
                // Mode 7 fills the extended speed control, mode 5 the slomo player, and other
                // modes except 4 the trim control. A fragment that is null is skipped.
                if (mEditData.getCurrentMode() == 7) {
                    if (mExtendedSpeedControlFragment != null) {
                        mExtendedSpeedControlFragment.setThumbnails(thumbs,
                            mEngine.getTrimedTime());
                        int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                        // The trim bar is disabled for clip type 1 and for clips with a duration
                        // of 1000 or less.
                        if (mEngine.getClipManager().getClipData(selectedIndex).getClipType() == 1) {
                            mExtendedSpeedControlFragment.setTrimBarEnabled(false);
                        } else {
                            if (mEngine.getClipManager().getClipData(selectedIndex).getDuration() <= 1000) {
                                mExtendedSpeedControlFragment.setTrimBarEnabled(false);
                            } else {
                                mExtendedSpeedControlFragment.setTrimBarEnabled(true);
                            }
                        }
                    }
                } else if (mEditData.getCurrentMode() == 5) {
                    if (mSlomoPlayFragment != null) {
                        mSlomoPlayFragment.setThumbnails(thumbs, mEngine.getTrimedTime());
                        int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                        if (mEngine.getClipManager().getClipData(selectedIndex).getClipType() == 1) {
                            mSlomoPlayFragment.setTrimBarEnabled(false);
                        } else {
                            if (mEngine.getClipManager().getClipData(selectedIndex).getDuration() <= 1000) {
                                mSlomoPlayFragment.setTrimBarEnabled(false);
                            } else {
                                mSlomoPlayFragment.setTrimBarEnabled(true);
                            }
                        }
                    }
                } else if (mEditData.getCurrentMode() != 4
                        && mTrimControlFragment != null) {
                    mTrimControlFragment.setThumbnails(thumbs, mEngine.getTrimedTime());

                    int selectedIndex = mEditData.getMakeVideoInfo().getSelectedIndex();
                    if (mEngine.getClipManager().getClipData(selectedIndex).getClipType() == 1) {
                        mTrimControlFragment.setTrimBarEnabled(false);
                    } else {
                        if (mEngine.getClipManager().getClipData(selectedIndex).getDuration() <= 1000) {
                            mTrimControlFragment.setTrimBarEnabled(false);
                        } else {
                            mTrimControlFragment.setTrimBarEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager t) {
                VLog.d("VEMainActivityBase", "onThumbnailLoadFailed");
            }
        });
    }
    
    protected void highLightCanceled() {
        // The engine is stopped only while the encoding service is bound. The stop reason is set
        // before the stop calls.
        if (mEncodingServiceManager.isBound()) {
            mEncodingStopReason = 1;
            mEngine.stopMakingHighlight();
            mEngine.stopEncoding();
            VToast.show(this, R.string.vs_canceled);
             mEncodingServiceManager.unbindFromService();
        }
        // The cancel result with "fail" is set whether or not the service was bound.
        mHighLightDone = false;
        Intent intent = new Intent();
        intent.putExtra("style_only_result", "fail");
        setResult(RESULT_CANCELED, intent);
        setSystemUiFullScreen(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
