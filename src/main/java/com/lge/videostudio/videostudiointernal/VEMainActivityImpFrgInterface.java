/*
 * Routes fragment callbacks for the video trim screen into the editing engine and the shared trim
 * state. Touches on the trim seek bar arrive per thumb and per motion action. DOWN preloads a
 * thumbnail window. MOVE stores the new positions in mEditData's trim bar info, seeks the engine
 * and shows the live time. UP commits the positions and reloads thumbnails. The long-press flag
 * set here changes how the move handlers treat pending thumbnail loads. The save, cancel,
 * center-trim and play buttons check storage, bind the encoding service or reset the trim info,
 * all through the same mEngine, mEditData and the two attached fragments.
 */
package com.lge.videostudio.videostudiointernal;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.lge.videostudio.R;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.videostudiointernal.engine.VEEngine;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailData;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailsManager;
import com.lge.videostudio.videostudiointernal.fragment.VEBaseFragment;
import com.lge.videostudio.videostudiointernal.fragment.VEPreviewFragment;
import com.lge.videostudio.videostudiointernal.fragment.VEStorageFullDialogFragment;
import com.lge.videostudio.videostudiointernal.fragment.VETrimControlFragment;
import com.lge.videostudio.videostudiointernal.fragment.VETrimLimitFragment;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VETrimSeekBar;

import java.io.File;
import java.util.ArrayList;

/**
 * VEMainActivityImpFrgInterface (using FragmentCommunicationInterface)
 * FragmentCommunicationInterface enable exchange message, event between each fragment.
 */
public class VEMainActivityImpFrgInterface extends VEMainActivityBase
        implements VEBaseFragment.FragmentCommunicationInterface {

    private static final String TAG = "VEMainActivityImpFrgInterface";

    /**
     * True while a trim bar thumb is long-pressed and expanded. Move handlers read it to keep the
     * long-press thumbnail load running, and load callbacks read it to drop results that arrive
     * after release.
     */
    private boolean mIsTrimBarLongPressed = false;

    @Override
    protected void onStop() {
        super.onStop();
        // The time overlay is hidden when the activity stops so it does not stay on screen from an
        // unfinished drag.
        if (mPreviewFragment != null) {
            mPreviewFragment.setTimeInfoVisibility(View.GONE);
        }
    }

    @Override
    public void onTrimSeekbarStartChanged(int trimedStart, int trimedEnd,
                                          int action, float vibrate, boolean hasEncoderLimit) {

        // Anything other than UP (DOWN, MOVE and other actions) is handled as part of a drag. UP
        // goes to the commit branch below.
        if (action != MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_DOWN) {
                int totalTime = mEditData.getTrimBarInfo().getTrimmedDuration();
                // preload thumbnails of a 10 second window around the touched position
                if (totalTime > 10000) {
                    int front = mEditData.getTrimBarInfo().getFrontTrimPos();
                    int rear = mEditData.getTrimBarInfo().getRearTrimPos();
                    // Places the 10 s window so the touch sits at the same relative spot as it
                    // holds in the clip. For example, front=0, total=60000 and a touch at 30000
                    // give ratio 5000 and a window of 25000 to 35000. The 10000L multiplier keeps
                    // the product in long, because (pos - front) * 10000 passes the int range once
                    // the offset exceeds about 214 s.
                    int ratio = (int) (((trimedStart - front) * 10000L) / totalTime);
                    int fromPos = trimedStart - ratio;
                    int toPos = fromPos + 10000;
                    // If the window falls outside front..rear, it is shifted back inside while
                    // keeping its 10 s length.
                    if (fromPos < front) {
                        toPos = toPos - (fromPos - front);
                        fromPos = front;
                    } else if (toPos > rear) {
                        fromPos = fromPos - (toPos - rear);
                        toPos = rear;
                    }
                    // Starts loading 2 s earlier than the window. The 2 s lead is clamped at 0,
                    // not at front. In the example above the load range becomes 23000 to 35000.
                    fromPos = fromPos - 2000;
                    fromPos = Math.max(0, fromPos);
                    mEngine.loadStartThumbnails(fromPos, toPos);
                }
            } else {
                // Pauses playback during a drag so the preview follows the thumb rather than the
                // player.
                mEngine.videoPause();
                mTrimControlFragment.setTrimPreviewShow(false, true);
                // A long press has its own thumbnail load in flight (see
                // onTrimSeekbarLongPressed), so that load is cancelled only when no long press is
                // active.
                if (!mIsTrimBarLongPressed) {
                    mEngine.cancelLoadThumbnail();
                }

                mEditData.getTrimBarInfo().setTrimStartPos(trimedStart);
                mEditData.getTrimBarInfo().setTrimEndPos(trimedEnd);
                mTrimControlFragment.setTrimPlayPos(trimedStart);
                int trimdur = trimedEnd - trimedStart;
                if (trimdur > 1000) {
                    setTrimMode(true);
                }

                // This if/else runs last and so decides the trim mode. Trim mode is on only when
                // the selection is shorter than the whole trimmed duration.
                if (trimdur < mEditData.getTrimBarInfo().getTrimmedDuration()) {
                    setTrimMode(true);
                } else {
                    setTrimMode(false);
                }

                // Delete stays disabled unless at least 1 s would be cut. For example, total 20000
                // and selection 19500 leave 500, so the button is disabled.
                if ((mEditData.getTrimBarInfo().getTrimmedDuration() - trimdur) < 1000) {
                    mTrimControlFragment.setDeleteButtonEnabled(false);
                } else {
                    mTrimControlFragment.setDeleteButtonEnabled(true);
                }

                // With an encoder limit the preview seeks exactly. Otherwise it uses the IDR-only
                // seek.
                if (hasEncoderLimit) {
                    mEngine.videoSeek(trimedStart);
                } else {
                    mEngine.videoSeekIDROnly(trimedStart);
                }

                mTrimControlFragment.setPlayButtonVisible(View.INVISIBLE);
                mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
                // Shows the time as an offset from the front trim position, so the first frame of
                // the trimmed clip reads as zero.
                mPreviewFragment.setTimeInfo(
                        changePositionToTime(trimedStart)
                                - changePositionToTime(mEditData.getTrimBarInfo().getFrontTrimPos()),
                        hasEncoderLimit);
            }
            // Runs for DOWN as well as MOVE, so the estimate refreshes on first touch. The false
            // argument marks it as a live value during the drag.
            int totalDur = changePositionToTime(trimedEnd) - changePositionToTime(trimedStart);

            mTrimControlFragment.updateTrimEstimate(totalDur, false);
        } else {
            // The fragment's start thumb and play thumb are set from the stored start position,
            // and the play position in the trim info follows it.
            mTrimControlFragment.setTrimStartPos(mEditData.getTrimBarInfo().getTrimStartPos());
            mTrimControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());
            mEditData.getTrimBarInfo().setTrimPlayPos(mEditData.getTrimBarInfo().getTrimStartPos());

            mEngine.cancelLoadThumbnail();

            if (hasEncoderLimit) {
                mEngine.videoSeek(mEditData.getTrimBarInfo().getTrimStartPos());
            } else {
                mEngine.videoSeekIDROnly(mEditData.getTrimBarInfo().getTrimStartPos());
            }

            // Main thumbnails are requested only when the trim fragment reports it needs them. The
            // callback fills the bar using the engine's current trimmed time.
            if (mTrimControlFragment.isNeedThumbnailLoading()) {
                mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {

                    @Override
                    public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                        mTrimControlFragment.setThumbnails(thumbnails,
                                mEngine.getTrimmedTime());
                    }

                    @Override
                    public void onThumbnailLoadFailed() {
                        VInternalLog.d(TAG, "onThumbnailLoadFailed");
                    }
                });
            }

            // Preloads thumbnails for the newly committed start..end range.
            mEngine.loadTrimmedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos(), mEditData
                    .getTrimBarInfo().getTrimEndPos());

            int totalDur = changePositionToTime(mEditData.getTrimBarInfo().getTrimEndPos())
                    - changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos());

            // The true argument passes the committed estimate, unlike the false used during the
            // drag. The play button comes back and the drag preview closes.
            mTrimControlFragment.updateTrimEstimate(totalDur, true);
            mPreviewFragment.setTimeInfoVisibility(View.GONE);
            mTrimControlFragment.setPlayButtonVisible(View.VISIBLE);
            mTrimControlFragment.setTrimPreviewShow(false, false);
        }
    }

    /**
     * Same flow as the start-thumb handler, but it acts on the end thumb: it loads end thumbnails
     * and seeks to the end position. Here DOWN only preloads and does not refresh the trim
     * estimate.
     */
    @Override
    public void onTrimSeekbarEndChanged(int trimedStart, int trimedEnd, int action, float vibrate,
                                        boolean hasEncoderLimit) {

        if (action == MotionEvent.ACTION_DOWN) {
            int totalTime = mEditData.getTrimBarInfo().getTrimmedDuration();
            // preload thumbnails of a 10 second window around the touched position
            if (totalTime > 10000) {
                int front = mEditData.getTrimBarInfo().getFrontTrimPos();
                int rear = mEditData.getTrimBarInfo().getRearTrimPos();
                // Same window placement as for the start thumb, measured from the touched end
                // position.
                int ratio = (int) (((trimedEnd - front) * 10000L) / totalTime);
                int fromPos = trimedEnd - ratio;
                int toPos = fromPos + 10000;
                if (fromPos < front) {
                    toPos = toPos - (fromPos - front);
                    fromPos = front;
                } else if (toPos > rear) {
                    fromPos = fromPos - (toPos - rear);
                    toPos = rear;
                }
                fromPos = fromPos - 2000;
                fromPos = Math.max(0, fromPos);
                mEngine.loadEndThumbnails(fromPos, toPos);
            }
        } else if (action != MotionEvent.ACTION_UP) {
            mEngine.videoPause();
            mTrimControlFragment.setTrimPreviewShow(false, true);
            if (!mIsTrimBarLongPressed) {
                mEngine.cancelLoadThumbnail();
            }

            mEditData.getTrimBarInfo().setTrimStartPos(trimedStart);
            mEditData.getTrimBarInfo().setTrimEndPos(trimedEnd);
            // While the end thumb is dragged, the play marker and the seek follow the end
            // position, so the preview shows the last frame of the selection.
            mTrimControlFragment.setTrimPlayPos(trimedEnd);
            VInternalLog.d(TAG,
                    "start:" + trimedStart + ",end:" + trimedEnd + ",total:"
                            + mEditData.getTrimBarInfo().getTrimmedDuration());
            int trimdur = trimedEnd - trimedStart;
            if (trimdur > 1000) {
                setTrimMode(true);
            }

            if (trimdur < mEditData.getTrimBarInfo().getTrimmedDuration()) {
                setTrimMode(true);
            } else {
                setTrimMode(false);
            }

            if ((mEditData.getTrimBarInfo().getTrimmedDuration() - trimdur) < 1000) {
                mTrimControlFragment.setDeleteButtonEnabled(false);
            } else {
                mTrimControlFragment.setDeleteButtonEnabled(true);
            }

            if (hasEncoderLimit) {
                mEngine.videoSeek(trimedEnd);
            } else {
                mEngine.videoSeekIDROnly(trimedEnd);
            }

            mTrimControlFragment.setPlayButtonVisible(View.INVISIBLE);
            mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
            mPreviewFragment.setTimeInfo(
                    changePositionToTime(trimedEnd)
                            - changePositionToTime(mEditData.getTrimBarInfo().getFrontTrimPos()),
                    hasEncoderLimit);

            int totalDur = changePositionToTime(trimedEnd) - changePositionToTime(trimedStart);

            mTrimControlFragment.updateTrimEstimate(totalDur, false);

        } else {
            // On release the end thumb is committed and the play position moves to the end
            // position, not to the start.
            mTrimControlFragment.setTrimEndPos(mEditData.getTrimBarInfo().getTrimEndPos());
            mTrimControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimEndPos());
            mEditData.getTrimBarInfo().setTrimPlayPos(mEditData.getTrimBarInfo().getTrimEndPos());

            mEngine.cancelLoadThumbnail();

            if (hasEncoderLimit) {
                mEngine.videoSeek(mEditData.getTrimBarInfo().getTrimEndPos());
            } else {
                mEngine.videoSeekIDROnly(mEditData.getTrimBarInfo().getTrimEndPos());
            }

            if (mTrimControlFragment.isNeedThumbnailLoading()) {
                mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {

                    @Override
                    public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                        mTrimControlFragment.setThumbnails(thumbnails,
                                mEngine.getTrimmedTime());
                    }

                    @Override
                    public void onThumbnailLoadFailed() {
                        VInternalLog.d(TAG, "onThumbnailLoadFailed");
                    }
                });
            }

            mEngine.loadTrimmedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos(), mEditData
                    .getTrimBarInfo().getTrimEndPos());
            int totalDur = changePositionToTime(mEditData.getTrimBarInfo().getTrimEndPos())
                    - changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos());

            mTrimControlFragment.updateTrimEstimate(totalDur, true);
            mPreviewFragment.setTimeInfoVisibility(View.GONE);
            mTrimControlFragment.setPlayButtonVisible(View.VISIBLE);
            mTrimControlFragment.setTrimPreviewShow(false, false);
        }

    }

    /**
     * Handles the play-position thumb. Unlike the two trim thumbs, it never changes the start, end
     * or trim mode and does not pause playback while moving.
     */
    @Override
    public void onTrimSeekbarPlayChanged(int trimPlayPos, int action, float vibrate, boolean hasEncoderLimit) {
        if (action == MotionEvent.ACTION_DOWN) {
            int totalTime = mEditData.getTrimBarInfo().getTrimmedDuration();
            // preload thumbnails of a 10 second window around the touched position
            if (totalTime > 10000) {
                int front = mEditData.getTrimBarInfo().getFrontTrimPos();
                int rear = mEditData.getTrimBarInfo().getRearTrimPos();
                int ratio = (int) (((trimPlayPos - front) * 10000L) / totalTime);
                int fromPos = trimPlayPos - ratio;
                int toPos = fromPos + 10000;
                if (fromPos < front) {
                    toPos = toPos - (fromPos - front);
                    fromPos = front;
                } else if (toPos > rear) {
                    fromPos = fromPos - (toPos - rear);
                    toPos = rear;
                }
                fromPos = fromPos - 2000;
                fromPos = Math.max(0, fromPos);
                mEngine.loadPlayThumbnails(fromPos, toPos);
            }
        } else if (action != MotionEvent.ACTION_UP) {
            // During a move only the play position in the trim info is stored. On UP the engine
            // seeks again to that stored value, so the final position comes from the last move
            // event.
            if (!mIsTrimBarLongPressed) {
                mEngine.cancelLoadThumbnail();
            }
            mEditData.getTrimBarInfo().setTrimPlayPos(trimPlayPos);
            if (hasEncoderLimit) {
                mEngine.videoSeek(trimPlayPos);
            } else {
                mEngine.videoSeekIDROnly(trimPlayPos);
            }

            mTrimControlFragment.setPlayButtonVisible(View.INVISIBLE);
            mPreviewFragment.setTimeInfoVisibility(View.VISIBLE);
            mPreviewFragment.setTimeInfo(
                    changePositionToTime(trimPlayPos)
                            - changePositionToTime(mEditData.getTrimBarInfo().getFrontTrimPos()),
                    hasEncoderLimit);
        }
        if (action == MotionEvent.ACTION_UP) {
            if (hasEncoderLimit) {
                mEngine.videoSeek(mEditData.getTrimBarInfo().getTrimPlayPos());
            } else {
                mEngine.videoSeekIDROnly(mEditData.getTrimBarInfo().getTrimPlayPos());
            }
            // Release hides the time overlay and restores the play button, matching the start and
            // end handlers.
            mPreviewFragment.setTimeInfoVisibility(View.GONE);
            mTrimControlFragment.setPlayButtonVisible(View.VISIBLE);
        }
    }

    /**
     * Moves the whole selection together. Events are ignored unless trim mode is on, and DOWN is
     * also ignored.
     */
    @Override
    public void onTrimSeekbarRangeChanged(int trimedStart, int trimedEnd, int action, float vibrate) {
        if (mIsTrimming) {
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    // The second flag is true while moving and false on UP. Other actions take the
                    // moving path.
                    mTrimControlFragment.setTrimPreviewShow(false, true);
                } else {
                    mTrimControlFragment.setTrimPreviewShow(false, false);
                }
                mEngine.videoPause();
                mEditData.getTrimBarInfo().setTrimStartPos(trimedStart);
                mEditData.getTrimBarInfo().setTrimEndPos(trimedEnd);
                mTrimControlFragment.setTrimPlayPos(trimedStart);
                // Range drags always use the IDR-only seek, whatever the encoder limit.
                mEngine.videoSeekIDROnly(trimedStart);
                // Only MOVE cancels thumbnail loads and only UP reloads them. Other actions do
                // neither but still refresh the estimate.
                if (action == MotionEvent.ACTION_MOVE) {
                    mEngine.cancelLoadThumbnail();
                } else if (action == MotionEvent.ACTION_UP) {
                    mEngine.loadTrimmedThumbnails(mEditData.getTrimBarInfo().getTrimStartPos(),
                            mEditData.getTrimBarInfo().getTrimEndPos());
                }
                int totalDur = changePositionToTime(trimedEnd)
                        - changePositionToTime(trimedStart);

                mTrimControlFragment.updateTrimEstimate(totalDur, false);
            }
        }
    }

    /**
     * Acts only when the long-press state actually changes, so repeated reports of the same state
     * do nothing.
     */
    @Override
    public void onTrimSeekbarLongPressed(final boolean isLongPressed, final VETrimSeekBar.Thumb thumb,
                                         final int pos, boolean hasEncoderLimit) {
        if (mIsTrimBarLongPressed != isLongPressed) {
            mIsTrimBarLongPressed = isLongPressed;
            if (mIsTrimBarLongPressed) {
                // With an encoder limit, the same 10 s window (plus 2 s lead) as on DOWN is loaded
                // for the pressed thumb. Without one, playback is paused instead.
                if (hasEncoderLimit) {
                    final int totalTime = mEditData.getTrimBarInfo().getTrimmedDuration();
                    int front = mEditData.getTrimBarInfo().getFrontTrimPos();
                    int rear = mEditData.getTrimBarInfo().getRearTrimPos();
                    int ratio = (int) (((pos - front) * 10000L) / totalTime);
                    int fromPos = pos - ratio;
                    int toPos = fromPos + 10000;
                    if (fromPos < front) {
                        toPos = toPos - (fromPos - front);
                        fromPos = front;
                    } else if (toPos > rear) {
                        fromPos = fromPos - (toPos - rear);
                        toPos = rear;
                    }
                    fromPos = fromPos - 2000;
                    fromPos = Math.max(0, fromPos);
                    if (VETrimSeekBar.Thumb.START.equals(thumb)) {
                        mEngine.loadStartThumbnails(fromPos, toPos);
                    } else if (VETrimSeekBar.Thumb.END.equals(thumb)) {
                        mEngine.loadEndThumbnails(fromPos, toPos);
                    } else if (VETrimSeekBar.Thumb.PLAY.equals(thumb)) {
                        mEngine.loadPlayThumbnails(fromPos, toPos);
                    }
                } else {
                    mEngine.videoPause();
                }
                // Requests the thumbnail set matching the pressed thumb. Each callback expands the
                // bar only if the press is still held when loading finishes, so a late result
                // after release does not reopen it.
                if (VETrimSeekBar.Thumb.START.equals(thumb)) {
                    mEngine.getStartThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {

                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                            if (mIsTrimBarLongPressed) {
                                mTrimControlFragment.setTrimPreviewShow(false, true);
                                mTrimControlFragment.setExpand(isLongPressed, pos,
                                        thumbnails, thumb, mEngine.getTrimmedTime());
                            }
                        }

                        @Override
                        public void onThumbnailLoadFailed() {
                            VInternalLog.d(TAG, "onThumbnailLoadFailed");
                        }
                    });
                } else if (VETrimSeekBar.Thumb.END.equals(thumb)) {
                    mEngine.getEndThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {

                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                            if (mIsTrimBarLongPressed) {
                                mTrimControlFragment.setTrimPreviewShow(false, true);
                                mTrimControlFragment.setExpand(isLongPressed, pos,
                                        thumbnails, thumb, mEngine.getTrimmedTime());
                            }

                        }

                        @Override
                        public void onThumbnailLoadFailed() {
                            VInternalLog.d(TAG, "onThumbnailLoadFailed");
                        }
                    });
                } else if (VETrimSeekBar.Thumb.PLAY.equals(thumb)) {
                    mEngine.getPlayThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {

                        @Override
                        public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                            // The play-thumb callback expands without calling setTrimPreviewShow,
                            // unlike the start and end callbacks.
                            if (mIsTrimBarLongPressed) {
                                mTrimControlFragment.setExpand(isLongPressed, pos,
                                        thumbnails, thumb, mEngine.getTrimmedTime());
                            }

                        }

                        @Override
                        public void onThumbnailLoadFailed() {
                            VInternalLog.d(TAG, "onThumbnailLoadFailed");
                        }
                    });
                }
            } else {
                // On release, both getters are called with null listeners and the bar is collapsed
                // with no thumbnails and no thumb.
                mEngine.getEndThumbnails(null);
                mEngine.getStartThumbnails(null);
                mTrimControlFragment.setExpand(isLongPressed, pos, null, null,
                        mEngine.getTrimmedTime());
            }
        }
    }

    /**
     * A tap on the selected range opens the trim preview and moves the play position there with
     * the IDR-only seek.
     */
    @Override
    public void onTrimSeekbarRangeTouched(int pos) {
        mTrimControlFragment.setTrimPreviewShow(true, false);
        // The time label is pushed only when the engine is not playing.
        if (!(VEEngine.PLAY_STATE.PLAY.equals(mEngine.getState()))) {
            mTrimControlFragment.notifyTimeChange(pos);
        }
        mEditData.getTrimBarInfo().setTrimPlayPos(pos);
        mEngine.videoSeekIDROnly(pos);
    }

    @Override
    public void onPreviewClicked(boolean userInitiated) {
        VInternalLog.d(TAG, "mEngine.getState() :" + mEngine.getState());
        // Toggles the clean view on every preview tap. The usage log is sent only for
        // user-initiated taps.
        if (mTrimControlFragment != null) {
            mTrimControlFragment.toggleCleanView();
        }

        if (userInitiated) {
            // Any failure while sending the log is caught and logged, so it cannot break the tap
            // handling.
            try {
                MltUtil.sendIntent(getApplicationContext(), "VideoStudio_Play_By_User");
            } catch (Exception e) {
                VInternalLog.e(TAG, "mlt log error");
            }
        }
    }

    @Override
    public void onSaveClicked() {
        VInternalLog.i(TAG, "mEngine.isSaving() = " + mEngine.isSaving());
        // check save path
        String contentPath = mVEContent.getContentPath().get(0);

        // A "save_path" intent extra, when present, replaces the clip's first content path as the
        // save location.
        Intent intent = getIntent();
        String saveDir = intent.getStringExtra("save_path");
        if (saveDir != null) {
            contentPath = saveDir;
        }

        // Does nothing while a save is already running or when no path is known.
        if (mEngine.isSaving() || contentPath == null) {
            VInternalLog.i(TAG, "mEngine.isSaving() = " + mEngine.isSaving()
                    + ", contentPath = " + contentPath);
            return;
        }
        // The output duration is the selected range converted to time. It and the video bitrate
        // give the estimated file size.
        int estimatedTime = changePositionToTime(mEditData.getTrimBarInfo()
                .getTrimEndPos())
                - changePositionToTime(mEditData.getTrimBarInfo().getTrimStartPos());
        long estSize = VEUtils.getEstimateSize(
                estimatedTime,
                mEditData.getVideoInfo().getVideoBitrate());

        // Adds a 10485760-byte (10 MiB) margin before the storage check.
        estSize += 10485760L;

        // If there is room, the encode starts: the stop reason is reset, playback paused, and the
        // encoding service bound with mode 0 and this task's id. The progress dialog is shown only
        // if it is not already added, so a second tap cannot show it twice.
        if (VEUtils.isDefaultStorageAvailable(this, contentPath, estSize)) {
            mEncodingStopReason = 0;
            mEngine.videoPause();
            mEncodingServiceManager.setDefaultSavePath(null);
            mEncodingServiceManager.bindToService(
                    0,
                    getTaskId());
            if (!mEncodingProgressFragment.isAdded()) {
                mEncodingProgressFragment.show(getSupportFragmentManager(),
                        "EncodingProgressFragment");
            }
        } else {
            // If there is no room, a secondary-storage path is resolved into mSecondaryPath before
            // the storage-full dialog opens with type 0.
            mSecondaryPath = VEUtils.getPathInSecondaryStorage(this, getIntent(),
                    contentPath, estSize, null);
            showStorageFullDialog(contentPath, 0);
        }
    }

    @Override
    public void onCancelClicked(int type) {
        // Type 1 opens the leave-editing confirmation. Type 0 discards the current trim selection.
        // Other values are ignored.
        switch (type) {
            case 1:
                if (!mEditCancelDialogFragment.isAdded()) {
                    mEditCancelDialogFragment.show(getSupportFragmentManager(),
                            "EditCancelDialogFragment");
                }
                try {
                    MltUtil.sendIntent(getApplicationContext(),
                            "VideoStudio_Cancel_Activity");
                } catch (Exception e) {
                    VInternalLog.e(TAG, "mlt log error");
                }
                break;
            case 0:
                mEngine.videoPause();
                // Resets the selection and the play position to the full front..rear span and
                // leaves trim mode.
                mEditData.getTrimBarInfo().setTrimStartPos(mEditData
                        .getTrimBarInfo().getFrontTrimPos());
                mEditData.getTrimBarInfo().setTrimPlayPos(mEditData
                        .getTrimBarInfo().getFrontTrimPos());
                mEditData.getTrimBarInfo().setTrimEndPos(mEditData
                        .getTrimBarInfo().getRearTrimPos());
                mIsTrimming = false;
                // The estimate is shown for the whole trimmed duration. The exact seek then
                // returns the preview to the front position.
                mTrimControlFragment.updateTrimEstimate(
                        changePositionToTime(mEditData.getTrimBarInfo()
                                .getTrimmedDuration()), true);
                mEngine.videoSeek(mEditData.getTrimBarInfo().getFrontTrimPos());
                try {
                    MltUtil.sendIntent(getApplicationContext(),
                            "VideoStudio_Trim_Cancel");
                } catch (Exception e) {
                    VInternalLog.e(TAG, "mlt log error");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTrimOKClicked() {

        // Applies the current selection as the new trimmed clip. Playback is paused and the clip
        // is marked edited before the bar is rebuilt.
        mEngine.videoPause();
        mEditData.getTrimBarInfo().setIsClipTrimEdited(true);
        mTrimControlFragment.refreshButtonEnabled();
        mTrimControlFragment.setTrimPreviewShow(false, false);

        // Start and end are captured before any changes. After videoTrim, the trim info is written
        // back from these values and the play position is set to the start.
        final int trimStart = mEditData.getTrimBarInfo().getTrimStartPos();
        final int trimEnd = mEditData.getTrimBarInfo().getTrimEndPos();
        VInternalLog.d(TAG, "trimStart:" + trimStart);
        VInternalLog.d(TAG, "trimEnd:" + trimEnd);

        mTrimControlFragment.removeAllThumbnail();

        // the thumbnail information will be cleared
        mTrimControlFragment.setTrimBarClear(new int[] {
                trimStart, trimEnd
        });

        int duration = trimEnd - trimStart;

        // Selections of 1 s or less disable the trim bar. For example, 8000..8900 is 900 and
        // disables it.
        if (duration <= 1000) {
            mTrimControlFragment.setTrimBarEnabled(false);
        }
        setTrimMode(false);
        mEngine.videoTrim();

        mEditData.getTrimBarInfo().setTrimStartPos(trimStart);
        mEditData.getTrimBarInfo().setTrimEndPos(trimEnd);
        mEditData.getTrimBarInfo().setTrimPlayPos(trimStart);
        mEditData.getTrimBarInfo().setTrim(trimStart, trimEnd);

        int totalTime = changePositionToTime(duration);

        mTrimControlFragment.updateTotalEstimate(totalTime, true);
        mTrimControlFragment.updateTrimEstimate(totalTime, true);
        // Loading can take up to three attempts. The first failure cancels, reloads trimmed
        // thumbnails from start minus 2 s to end, and asks again. The second failure falls back to
        // the main thumbnails, and a third failure is only logged.
        mEngine.getTrimmedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {

            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                mTrimControlFragment.setThumbnails(thumbnails, new int[] {
                        trimStart, trimEnd
                });
            }

            @Override
            public void onThumbnailLoadFailed() {
                // Load again and retry once
                VInternalLog.d(TAG, "onThumbnailLoadFailed");
                VInternalLog.d(TAG, "onThumbnailLoadFailed. retry");
                mEngine.cancelLoadThumbnail();
                mEngine.loadTrimmedThumbnails(
                        mEditData.getTrimBarInfo().getTrimStartPos()
                                - 2000,
                        mEditData.getTrimBarInfo().getTrimEndPos());

                mEngine.getTrimmedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {

                    @Override
                    public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                        VInternalLog.d(TAG, "retry success");
                        mTrimControlFragment.setThumbnails(thumbnails,
                                mEngine.getTrimmedTime());
                    }

                    @Override
                    public void onThumbnailLoadFailed() {
                        VInternalLog.d(TAG, "retry failed. just use main thumbnail");
                        mEngine.getMainThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {

                            @Override
                            public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                                mTrimControlFragment.setThumbnails(thumbnails,
                                        mEngine.getTrimmedTime());

                            }

                            @Override
                            public void onThumbnailLoadFailed() {
                                VInternalLog.d(TAG, "onThumbnailLoadFailed");
                            }
                        });
                    }
                });

            }
        });

        // This seek runs right after the first thumbnail request is registered, without waiting
        // for its result.
        mEngine.videoSeek(trimStart);
    }

    @Override
    public void onTrimThumbnailBarReadyToDraw() {
        trimThumbnailBarReadyToDraw();
    }

    @Override
    public void onPlayPauseButtonClicked() {
        // Paused and stopped both count as not playing, so the click resumes. Any other state
        // pauses.
        boolean state = VEEngine.PLAY_STATE.PAUSE.equals(mEngine.getState()) || VEEngine.PLAY_STATE.STOP.equals(mEngine.getState());
        if (state) {
            if (mTrimControlFragment != null) {
                // If the play position has reached or passed the end of the selection, playback
                // restarts from the selection start.
                if (mEditData.getTrimBarInfo().getTrimPlayPos() >= mEditData
                        .getTrimBarInfo().getTrimEndPos()) {
                    mEngine.videoSeek(mEditData.getTrimBarInfo().getTrimStartPos());
                    mTrimControlFragment.setTrimPlayPos(mEditData.getTrimBarInfo()
                            .getTrimStartPos());
                    mTrimControlFragment.setTrimPreviewShow(true, false);
                } else {
                    mTrimControlFragment.setTrimPreviewShow(true, false);
                }
                // When no trim fragment is attached, the click only resumes playback.
                mEngine.videoResume();
                mTrimControlFragment.setFocus(0);
            } else {
                mEngine.videoResume();
            }
        } else {
            mEngine.videoPause();
        }
        try {
            // The logged event matches the action taken: play when the engine was paused or
            // stopped, pause otherwise.
            MltUtil.sendIntent(getApplicationContext(),
                    state ? "VideoStudio_Play_By_User"
                            : "VideoStudio_Pause_By_User");
        } catch (Exception e) {
            VInternalLog.e(TAG, "mlt log error");
        }
    }

    @Override
    public void onTrimCenterButtonClicked() {
        mEngine.videoPause();
        // Estimates the size of what remains after cutting the selected middle out: trimmed
        // duration minus (end - start), in MB at the video bitrate. For example, 60000 total with
        // a 20000 selection estimates 40000 ms.
        int trimmedSize = VEUtils.getEstimateSizeMByte(mEditData.getTrimBarInfo()
                .getTrimmedDuration()
                - (mEditData.getTrimBarInfo().getTrimEndPos() - mEditData
                        .getTrimBarInfo().getTrimStartPos()), mEditData
                .getVideoInfo().getVideoBitrate());
        File cacheDir = getCacheDir();
        long free = VEUtils.getFreeSizeInStorage(this, cacheDir.getAbsolutePath());
        // Free space in the cache directory's storage, converted from bytes to MB by dividing by
        // 1024 twice.
        int freeMByte = (int) (free / 1024 / 1024);
        VInternalLog.d(TAG, "estMB:" + trimmedSize + ",free:" + freeMByte);
        // Center trim needs the estimate plus 100 MB free.
        if (freeMByte > trimmedSize + 100) {
            mEncodingStopReason = 0;
            // The progress dialog is shown only when centerTrim returns true, and only if it is
            // not already added.
            if (mEngine.centerTrim()) {
                if (!mCenterTrimEncodingProgressFragment.isAdded()) {
                    mCenterTrimEncodingProgressFragment.show(getSupportFragmentManager(),
                            "CenterTrimEncodingProgressFragment");
                }
            }
        } else {
            // When space is short, a storage-full dialog opens with the internal-storage message.
            String message = getResources().getString(R.string.vs_storage_internal);
            VEStorageFullDialogFragment dialog = new VEStorageFullDialogFragment(this,
                    0, message, null, 0);
            dialog.show(getSupportFragmentManager(), "StorageFullDialogFragment");
        }
    }

    @Override
    public void onFragmentAttached(VEBaseFragment fragment) {
        // Keeps a reference to each attached fragment by type. Both trim fragment types are stored
        // in mTrimControlFragment, so the trim handlers address whichever of them attached last.
        if (fragment instanceof VEPreviewFragment) {
            VInternalLog.d(TAG, "VEPreviewFragment attached");
            mPreviewFragment = (VEPreviewFragment) fragment;
            if (mEngine != null) {
                VInternalLog.d(TAG, "setPreview onFragmentAttached");
            }
        } else if (fragment instanceof VETrimControlFragment) {
            VInternalLog.d(TAG, "VETrimControlFragment attached");
            mTrimControlFragment = (VETrimControlFragment) fragment;
        } else if (fragment instanceof VETrimLimitFragment) {
            VInternalLog.d(TAG, "VETrimLimitFragment attached");
            mTrimControlFragment = (VETrimLimitFragment) fragment;
        }
    }

    @Override
    public void onPreviewSurfaceCreated(SurfaceHolder holder) {
        // Records that the preview surface exists, then runs the base loadingCheck again.
        mIsSurfaceCreated = true;
        loadingCheck();
    }

    @Override
    public void onLimitTrimSaveClicked() {
        VInternalLog.i(TAG, "mEngine.isSaving() = " + mEngine.isSaving());
        // With an original URI, the output goes to a "Gallery" folder under external storage.
        // Otherwise the path is chosen as in onSaveClicked.
        Uri originalUri = mVEContent.getOriginalUri();
        if (originalUri != null) {
            if (!(mEngine.isSaving())) {
                // videoTrim runs before the storage check, so the trim is applied even when the
                // storage-full dialog follows. The size estimate uses the engine's total time plus
                // 10 MiB.
                mEngine.videoTrim();
                long estimatedSize = VEUtils.getEstimateSize(mEngine.getTotalTime(),
                        mEditData.getVideoInfo().getVideoBitrate());
                estimatedSize += 10485760L;
                StringBuilder builder = new StringBuilder(Environment
                        .getExternalStorageDirectory().getAbsolutePath());
                builder.append(File.separator);
                builder.append("Gallery");
                builder.append(File.separator);
                File defaultDir = new File(builder.toString());
                // Creates only the last folder level with mkdir. The result is only logged, and
                // the storage check runs either way.
                if (!defaultDir.exists()) {
                    VInternalLog.i(TAG, "make default directory:" + defaultDir.getAbsolutePath());
                    boolean result = defaultDir.mkdir();
                    VInternalLog.d(TAG, "mkdir:" + result);
                }
                if (VEUtils.isDefaultStorageAvailable(this,
                        builder.toString(), estimatedSize)) {
                    mEncodingStopReason = 0;
                    mEngine.videoPause();

                    String videoFormat = null;
                    // The format is "3gp" only in limit mode with a requested output format of
                    // "3gp" (case-insensitive). Otherwise it stays null.
                    if (mEditData.getRequestInfo().isLimitMode()
                            && "3gp".equalsIgnoreCase(
                                    mEditData.getRequestInfo().getOutputFileFormat())) {
                        videoFormat = new String("3gp");
                    }

                    mEncodingServiceManager.setDefaultSavePath(videoFormat);
                    // Binds the encoding service with mode 2, unlike the 0 used by onSaveClicked.
                    mEncodingServiceManager.bindToService(
                            2,
                            getTaskId());
                    if (!mEncodingProgressFragment.isAdded()) {
                        mEncodingProgressFragment.show(getSupportFragmentManager(),
                                "EncodingProgressFragment");
                    }
                } else {
                    String videoFormat = null;
                    if (mEditData.getRequestInfo().isLimitMode()
                            && "3gp".equalsIgnoreCase(
                                    mEditData.getRequestInfo().getOutputFileFormat())) {
                        videoFormat = new String("3gp");
                    }

                    // On low space, the secondary-storage lookup receives the same format choice
                    // before the storage-full dialog opens with type 2.
                    mSecondaryPath = VEUtils.getPathInSecondaryStorage(this,
                            getIntent(),
                            builder.toString(),
                            estimatedSize,
                            videoFormat);
                    showStorageFullDialog(builder.toString(), 2);
                }
            } else {
                VInternalLog.i(TAG, "mEngine.isSaving() = " + mEngine.isSaving());
            }
        } else {
            String contentPath = mVEContent.getContentPath().get(0);

            Intent intent = getIntent();
            String saveDir = intent.getStringExtra("save_path");
            if (saveDir != null) {
                contentPath = saveDir;
            }

            // Same flow as the URI branch, but using the content path or the "save_path" extra.
            // Nothing happens while a save is running or when the path is null.
            if (!(mEngine.isSaving()) && contentPath != null) {
                mEngine.videoTrim();
                long estimatedSize = VEUtils.getEstimateSize(mEngine.getTotalTime(),
                        mEditData.getVideoInfo().getVideoBitrate());
                estimatedSize += 10485760L;
                if (VEUtils.isDefaultStorageAvailable(this,
                        contentPath, estimatedSize)) {
                    mEncodingStopReason = 0;
                    mEngine.videoPause();
                    String videoFormat = null;
                    if (mEditData.getRequestInfo().isLimitMode()
                            && "3gp".equalsIgnoreCase(mEditData.getRequestInfo()
                                    .getOutputFileFormat())) {
                        videoFormat = new String("3gp");
                    }

                    mEncodingServiceManager.setDefaultSavePath(videoFormat);
                    mEncodingServiceManager.bindToService(
                            2,
                            getTaskId());
                    if (!mEncodingProgressFragment.isAdded()) {
                        mEncodingProgressFragment.show(getSupportFragmentManager(),
                                "EncodingProgressFragment");
                    }
                } else {
                    String videoFormat = null;
                    if (mEditData.getRequestInfo().isLimitMode()
                            && "3gp".equalsIgnoreCase(
                                    mEditData.getRequestInfo().getOutputFileFormat())) {
                        videoFormat = new String("3gp");
                    }

                    mSecondaryPath = VEUtils.getPathInSecondaryStorage(this,
                            getIntent(),
                            contentPath,
                            estimatedSize,
                            videoFormat);
                    showStorageFullDialog(contentPath,
                            2);
                }
            } else {
                VInternalLog.i(TAG, "mEngine.isSaving() = " + mEngine.isSaving()
                        + ", contentPath = " + contentPath);
            }
        }
    }

    @Override
    public void onResolutionSelectButtonClicked() {
        if (mResolutionDialogFragment != null) {
            mResolutionDialogFragment.setEditData(mEditData);
            mResolutionDialogFragment.show(getSupportFragmentManager(), "ResolutionDialogFragment");
        } else {
            VInternalLog.e(TAG, "mResolutionDialogFragment is null");
        }
    }

    @Override
    public void saveWithVGARsolution() {
        VInternalLog.d(TAG);
        // The base class handles the VGA choice first, then the limit-trim save flow runs.
        super.saveWithVGARsolution();
        onLimitTrimSaveClicked();
    }
}
