package com.lge.videostudio.main;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.fragment.VEHighLightControlFragment;
import com.lge.videostudio.fragment.VEPreviewFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VETrimControlFragment;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

public class VEMainActivityBase extends FragmentActivity {
	protected boolean mIsTrimming = false;
	protected VEEngine mEngine;
	protected VEEncodingServiceManager mEncodingServiceManager;
	protected VEEditData mEditData;
	protected int mEncodingStopReason = 0;
	
	protected VETrimControlFragment mTrimControlFragment;
	protected VEHighLightControlFragment mHighLightControlFragment;
	protected VESlomoPlayFragment mSlomoPlayFragment;
	protected VEExtendedSpeedControlFragment mExtendedSpeedControlFragment;
	protected VEPreviewFragment mPreviewFragment = null;

	protected String mSecondaryPath = null;

	protected boolean mBGMSelected = false;
	protected boolean mFontSelected = false;
	
	protected VEContent mVEContent;

	protected void makeHighlight(int mode) {
		// Modes 3, 4 and 5 ask for 15, 30 and 60 seconds in milliseconds; any other mode keeps
		// 15000.
		int videoDuration = 15000;

		VLog.i("VEMainActivityBase");
		// Save buttons are hidden before the path check, so they stay hidden even on the early
		// return.
		changeSaveBtnAreaVisibility(View.GONE);

		String filePath = mVEContent.getContentPathIndex(0);
		if (filePath == null) {
			VLog.i("VEMainActivityBase", "content path is null");
			return;
		} else {
			switch (mode) {
			case 3:
				videoDuration = 15000;
				break;
			case 4:
				videoDuration = 30000;
				break;
			case 5:
				videoDuration = 60000;
				break;
			default:
				break;
			}
		}

		// Estimated output size plus a 10 MB margin
		long estimateSize = VEUtils.getEstimateSize(videoDuration, mEngine.getFirstClipBitrate()) + 10485760L;
		if (VEUtils.isDefaultStorageAvailable(VEMainActivityBase.this, estimateSize)) {
			// Highlight encoding starts only from mode 0; otherwise nothing happens apart from
			// resetting the selection flags below.
			if (mEditData.getCurrentMode() == 0) {
				FragmentManager mFragmentMgr = getSupportFragmentManager();
				FragmentTransaction ft = mFragmentMgr.beginTransaction();

				// The save path is reset first so the fragment receives the default location.
				mEncodingServiceManager.setDefaultSavePath(0);
				mHighLightControlFragment = new VEHighLightControlFragment(mEncodingServiceManager.getSavePath(), mode);
				ft.replace(R.id.control_fragment_area, mHighLightControlFragment, "HighLightControlFragment");
				ft.commitAllowingStateLoss();

				mEditData.setCurrentMode(3);

				if (mPreviewFragment != null) {
					mPreviewFragment.setPlayButtonVisibility(View.GONE);
					mPreviewFragment.setLayoutWeight(getResources().getConfiguration());
				}

				mEncodingStopReason = 0;
				// Playback is stopped before the encoding service is bound.
				mEngine.videoStop();
				mEncodingServiceManager.bindToService(mode, getTaskId());
			}
		} else {
			// Secondary storage is only looked up for outputs below 4 GB
			if (estimateSize < 4294967296L) {
				mSecondaryPath = VEUtils.getPathInSecondaryStorage(this, 0, filePath, estimateSize);
			}

			showStorageFullDialog(filePath, mode);
		}

		// Selections are cleared on both the storage-available and storage-full paths, but not
		// when the content path is null.
		mBGMSelected = false;
		mFontSelected = false;

	}
	
	protected void setTrimMode(boolean mode) {
		// Only a change of state is forwarded; the fragment of mode 7, then mode 5, then the trim
		// fragment receives it.
		if(mIsTrimming != mode) {
			mIsTrimming = mode;
			if(mExtendedSpeedControlFragment != null && mEditData.getCurrentMode() == 7) {
				mExtendedSpeedControlFragment.setTrimMode(mIsTrimming);
			} else if(mSlomoPlayFragment != null && mEditData.getCurrentMode() == 5) {
				mSlomoPlayFragment.setTrimMode(mIsTrimming);
			} else if(mTrimControlFragment != null) {
				mTrimControlFragment.setTrimMode(mIsTrimming);
			}
		}
	}
	
	protected boolean isTrimMode() {
		boolean isTrimmode = false;
		// The trim fragment is checked first here, whatever the mode, unlike the order used by
		// setTrimMode.
		if(mTrimControlFragment != null) {
			isTrimmode = mTrimControlFragment.isTrimMode();		
		} else if(mSlomoPlayFragment != null && mEditData.getCurrentMode() == 5) {
			isTrimmode = mSlomoPlayFragment.isTrimMode();
		} else if(mExtendedSpeedControlFragment != null && mEditData.getCurrentMode() == 7) {
			isTrimmode = mExtendedSpeedControlFragment.isTrimMode();
		}
		return isTrimmode;
	}
	
	// Converts a position on the speed bar to a time, stretching or shrinking it by the speed of each segment
	protected int changePositionToTimeForExtendedSpeed(int position) {
	
		int duration = position;
		// Keeps its last value when a passed segment has an unlisted speed
		int passed = 0;
		for(int i = 0; i < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++) {
			// A segment holds the position only when start < position <= end, so a position equal
			// to start is left unscaled for that segment.
			if(position > mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start && position <= mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end) {
				int right = 0;
				int left = 0;
				if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 12) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*7;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 25) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*3;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 50) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start);
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 200) {
					// Integer division truncates, so at speed 200 an offset of 501 subtracts 250.
					left = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)/2;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 400) {
					left = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*3/4;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 6) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*15;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 3) {
					right = (position - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*31;
				}
				// An unlisted speed leaves both right and left at 0, so the position passes
				// through unscaled.
				duration += right;
				duration -= left;
			}
			// Segments ending before the position add their whole scaled length, so earlier slow
			// or fast parts shift every later time.
			if(position > mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end) {
				if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 12) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*7;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 25) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*3;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 50) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start);
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 200) {
					passed = -(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)/2;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 400) {
					passed = -(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*3/4;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 6) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*15;
				} else if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 3) {
					passed = (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start)*31;
				}
				duration += passed;
			}
		}

		return duration;
	}
}
