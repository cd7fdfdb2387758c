/*
 * Builds a short highlight video from one clip and exports it through the engine. processFast
 * stores the export settings and turns on highlight mode. processNormal then picks the usable
 * duration and fetches seek points. processUniform chooses one of three layouts: evenly spread
 * seek-point runs (doPostProcessUniform then makeOutput), evenly spaced timeline cuts, or only the
 * opening seconds. Each layout clears the engine project, adds duplicates of the clip, trims them
 * and calls save; progress and completion come back through mLGVideoEditorListener and are
 * forwarded to the LGVSListenerInterface. setProcess(false) cancels a running job, using mBAlive
 * and mBExporting to decide which stage to stop.
 */
package com.lge.videostudio.midlayer.visualsearch;

import android.content.Context;

import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorClip;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngine;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorHighlightListenerInterface;
import com.lge.videostudio.util.VLog;

public class VideoSummarizer {
    private static final String TAG = "VideoSum";
    /**
     * Clips with more pixels than this skip timeline cropping and take the opening seconds when
     * seek points are scarce.
     */
    private static final int mHDRESOLUTION = 2073600;            // 1920 x 1080
    /**
     * Extra milliseconds on top of the target length, used both for the minimum input length and
     * for the trim end in makeOutputBeginning15; a 15 s target gives 15100 ms.
     */
    private static final int OUTPUT_RESIDUAL = 100;

    private int mNumberOfIFrames = 0;
    private int mTargetSec = 0;
    private int mSecPerCut = 0;
    /**
     * Seek point times in milliseconds from getSeekPointsSync, compared directly with
     * mClipDuration; null sends processUniform to makeOutputBeginning15.
     */
    private int mClipTimeTable[];
    /**
     * Indexes into mClipTimeTable, one per target second, filled by doPostProcessUniform.
     */
    private int[] mOutputIdx;
    private LGVideoEditorEngine mEngine = null;
    private LGVideoEditorClip mClip = null;
    private LGVSListenerInterface mListener = null;
    private boolean mBProcess = false;
    /**
     * Set by processFast and cleared by a cancel or by onEncodingDone; setProcess(false) only
     * cancels while it is true.
     */
    private boolean mBAlive = false;
    /**
     * Raised just before save, so that setProcess stops the engine export rather than cancelling
     * thumbnail work.
     */
    private boolean mBExporting = false;
    private int mClipDuration = 0;
    private int mAudioDuration = 0;
    private int mVideoDuration = 0;
    private String mOutputVideoFilePath = null;
    private int mOriWidth = 0;
    private int mOriHeight = 0;
    private int mBitRate = 0;
    private long mFreeSize = 0;
    /**
     * Number of cuts makeOutput lays out, equal to mTargetSec / mSecPerCut.
     */
    private int mNumClipUniformCrop = 0;

    /**
     * mListener is always null inside the constructor because setListener cannot have run yet, so
     * a dead engine here is only logged.
     */
    public VideoSummarizer(Context context, LGVideoEditorEngine engine) {
        mEngine = engine;
        if (LGVideoEditorEngine.isEngineAlive()) {
            mEngine.setHighlightEventHandler(mLGVideoEditorListener);
        } else {
            if (mListener == null) {
                VLog.d(TAG, "mListner is null");
            } else {
                mListener.processDone(true, 2000);
                VLog.d(TAG, "Highlight mEngine dead error: 2000");
            }
        }
    }

    /**
     * Must be called before processFast or setProcess, because those paths call mListener without
     * a null check.
     */
    public void setListener(LGVSListenerInterface l) {
        mListener = l;
    }

    /**
     * Passing false while a job is alive cancels it. During export the engine save is stopped;
     * otherwise thumbnail work is cancelled and processCancel fires. Both cases report
     * processDone(true, 2001), followed by processDone(true, 2000) if the engine is dead, and then
     * clear mBAlive. Passing true only records the flag.
     */
    public void setProcess(boolean b) {
        mBProcess = b;
        if (mBProcess == false && mBAlive == true) {
            if (mBExporting == true) {
                if (LGVideoEditorEngine.isEngineAlive()) {
                    mEngine.stopAsync();
                    mListener.processDone(true, 2001);
                    mEngine.setHighlight(false);
                    VLog.d(TAG, "Highlight cancel during exporting: 2001");
                } else {
                    mListener.processDone(true, 2000);
                    VLog.d(TAG, "Highlight mEngine dead error: 2000");
                }
            } else {
                LGVideoEditorClip.cancelThumbnails();
                doCancelProcess();
                mListener.processDone(true, 2001);
                VLog.d(TAG, "Highlight cancel during thumbnail extraction: 2001");
                if (LGVideoEditorEngine.isEngineAlive()) {
                    mEngine.setHighlight(false);
                } else {
                    mListener.processDone(true, 2000);
                    VLog.d(TAG, "Highlight mEngine dead error: 2000");
                }
            }
            mBAlive = false;
        } else if (mBProcess == false && mBAlive == false) {
            VLog.d(TAG, "Close highlight!");
        }
    }

    // add fast summarize
    public int processFast(LGVideoEditorClip clip,
            int dummy1, // not used
            int dummy2, // not used
            int sec, // output length in seconds
            String outputVideoPath, int outputWidth, int outputHeight,
            int outputVideoBitRate, long freeSize) {
        // Stores the settings that save uses later and marks the job alive before delegating;
        // returns -1 if the engine is dead, otherwise the result of processNormal.
        if (LGVideoEditorEngine.isEngineAlive()) {
            mEngine.setHighlight(true);
            mOutputVideoFilePath = outputVideoPath;
            mOriWidth = outputWidth;
            mOriHeight = outputHeight;
            mBitRate = outputVideoBitRate;
            mFreeSize = freeSize;
            mBExporting = false;
            mBAlive = true;
            return processNormal(clip, dummy1, dummy2, sec);
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
            return -1;
        }
    }

    public int processNormal(LGVideoEditorClip clip,
            int dummy1, // not used
            int dummy2, // not used
            int sec) // output length in seconds
    {
        // The shorter of the audio and video tracks sets the usable length, except that an audio
        // duration of 0 means video only; for example, audio 59000 ms and video 60000 ms give
        // 59000 ms.
        mAudioDuration = clip.getAudioDuration();
        mVideoDuration = clip.getVideoDuration();

        if (mAudioDuration == 0) {
            mClipDuration = mVideoDuration;
        } else if (mAudioDuration < mVideoDuration) {
            mClipDuration = mAudioDuration;
        } else {
            mClipDuration = mVideoDuration;
        }
        VLog.d(TAG, "Total Time:" + mClipDuration + " ms");
        // getSeekPointsSync blocks, and a setProcess(false) during it clears mBAlive; comparing
        // against the value saved before the call detects that cancel and returns -1 without
        // building output.
        boolean wasAlive = mBAlive;
        mClipTimeTable = clip.getSeekPointsSync();
        if (wasAlive && !mBAlive) {
            return -1;
        }
        if (mClipTimeTable != null)
            for (int i = 0; i < mClipTimeTable.length; i++)
                VLog.d(TAG, "ClipTimeTable[" + i + "]:" + mClipTimeTable[i]);

        // The input must be at least OUTPUT_RESIDUAL longer than the target: a 15 s target needs
        // 15100 ms, otherwise the job ends with error 2000 and highlight mode off.
        if (mClipDuration < sec * 1000 + OUTPUT_RESIDUAL) {
            VLog.d(TAG, "Total Time:" + mClipDuration + " ms");

            mBProcess = false;
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight input video is smaller than 15 error: 2000");
            if (LGVideoEditorEngine.isEngineAlive()) {
                mEngine.setHighlight(false);
            } else {
                mListener.processDone(true, 2000);
                VLog.d(TAG, "Highlight mEngine dead error: 2000");
            }
            mBAlive = false;
            return -1;
        }

        VLog.d(TAG, "Input height:" + clip.getHeight() + " width:" + clip.getWidth());

        // On this path every cut is 2 seconds long.
        return processUniform(clip, dummy1, dummy2, sec, 2);
    }

    public int processUniform(LGVideoEditorClip clip,
            int dummy1, // not used
            int dummy2, // not used
            int sec, // output length in seconds
            int secCut) // seconds per cut, number of output segment = sec / secCut
    {
        mBProcess = true;
        // Working copy of the clip; each layout adds further duplicates of it to the engine
        // project.
        mClip = (LGVideoEditorClip) clip.duplicateClip();

        mTargetSec = sec;
        mSecPerCut = secCut;

        if (null == mClipTimeTable) {
            makeOutputBeginning15();
            return 1;
        }

        // Uniform selection needs at least sec + secCut seek points, for example 17 for a 15 s
        // target in 2 s cuts; otherwise clips above HD pixel count take the opening seconds and
        // smaller ones are cropped evenly along the timeline.
        if (mClipTimeTable.length < mTargetSec + mSecPerCut) {
            // too few seek points for uniform selection
            if (clip.getWidth() * clip.getHeight() > mHDRESOLUTION)
                makeOutputBeginning15();
            else
                makeOutputTimelineCrop();

            return 1;
        }

        // One index per output second; doPostProcessUniform must fill it before makeOutput reads
        // it.
        mOutputIdx = new int[mTargetSec];

        doPostProcessUniform();

        makeOutput();
        return 1;
    }

    /**
     * Fills mOutputIdx with single indexes for any remainder seconds, then with runs of mSecPerCut
     * consecutive seek point indexes spaced evenly across the seek points that fall within
     * mClipDuration.
     */
    private void doPostProcessUniform() {
        VLog.d(TAG, "doPostProcessUniform()");
        int i, j, nRegidue = 0;
        float fInterval = 0, fTmp = 0;
        VLog.d(TAG, "mTargetSec:" + mTargetSec + ",mSecPerCut:" + mSecPerCut);
        int nNumofSelectIdx = mTargetSec / mSecPerCut;
        nRegidue = mTargetSec - mSecPerCut * nNumofSelectIdx;
        mNumberOfIFrames = mClipTimeTable.length;
        // Counts only seek points inside the usable duration; the first point past mClipDuration
        // ends the count.
        for (i = 0; i < mClipTimeTable.length; i++) {
            if (mClipDuration < (mClipTimeTable[i])) {
                mNumberOfIFrames = i;
                break;
            }
        }
        // Spacing between run starts that leaves room for the last run. Example: 30 points, 2 s
        // cuts and a 15 s target give 7 runs, a remainder of 1, and an interval of (30 - 2) / 7 =
        // 4.
        fInterval = ((float) (mNumberOfIFrames - mSecPerCut) / nNumofSelectIdx);

        VLog.d(TAG, "nNumofSelectIdx:" + nNumofSelectIdx);
        VLog.d(TAG, "nRegidue:" + nRegidue);
        VLog.d(TAG, "fInterval:" + fInterval);
        VLog.d(TAG, "number of I-frame:" + mNumberOfIFrames);
        VLog.d(TAG, "time table length:" + mClipTimeTable.length);

        // Remainder seconds take indexes 0, 1, and so on, which also moves the first run start to
        // fTmp = remainder.
        for (i = 0; i < nRegidue; i++) {
            mOutputIdx[i] = i;
            fTmp++;
            VLog.i(TAG, "mOutputIdx[ " + i + "]: " + mOutputIdx[i]);
        }
        // Each run starts at fTmp rounded half up and continues with consecutive indexes; with the
        // numbers above, mOutputIdx becomes 0, 1, 2, 5, 6, 9, 10, 13, 14, 17, 18, 21, 22, 25, 26.
        for (i = (int) fTmp; i < mTargetSec; i += mSecPerCut) {
            mOutputIdx[i] = (int) Math.floor(fTmp + 0.5f);
            VLog.i(TAG, "mOutputIdx[ " + i + "]: " + mOutputIdx[i]);
            for (j = 1; j < mSecPerCut; j++) {
                mOutputIdx[i + j] = mOutputIdx[i + j - 1] + 1;
                VLog.i(TAG, "mOutputIdx[ " + i + j + "]: " + mOutputIdx[i + j]);
            }
            fTmp += fInterval;
        }

        mNumClipUniformCrop = mTargetSec / mSecPerCut;
    }

    private void doCancelProcess() {
        mListener.processCancel();
        VLog.d(TAG, "processVS cancel!!");
    }

    /**
     * Turns mOutputIdx into trimmed copies of the clip and starts the export. The first copy
     * starts at the seek point of mOutputIdx[0], and copy i for i >= 1 starts at mOutputIdx[2i +
     * 1]; in the example above these are indexes 0, 5, 9, 13, 17, 21 and 25.
     */
    private void makeOutput() {
        // selected i-frame index is in mOutputIdx[]
        // mOutputIdx is sorted
        VLog.d(TAG, "makeOutputUniform() start!");
        int nOutputLength = 0;
        if (LGVideoEditorEngine.isEngineAlive()) {
            mEngine.getProject().clearAllClips();
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
        }

        for (int ii = 0; ii < mNumClipUniformCrop; ii++) {
            if (LGVideoEditorEngine.isEngineAlive()) {
                mEngine.getProject().addClip(mClip.duplicateClip());
            } else {
                mListener.processDone(true, 2000);
                VLog.d(TAG, "Highlight mEngine dead error: 2000");
            }
        }

        // The first cut is 3100 ms, except for 30 or 60 s targets where it is 2000 ms like the
        // later cuts; a 15 s target gives 3100 + 6 * 2000 = 15100 ms.
        int trimLength = 3100;
        if (mTargetSec == 30) {
            trimLength = 2000;
        } else if (mTargetSec == 60) {
            trimLength = 2000;
        }

        VLog.d(TAG, "makeOutputUniform()");
        // If the first cut would run past mClipDuration, it ends at the clip end instead, and
        // trimLength is reduced to match.
        if (mClipTimeTable[mOutputIdx[0]] + trimLength > mClipDuration) {
            if (LGVideoEditorEngine.isEngineAlive()) {
                mEngine.getProject().getClip(0)
                        .setTrim(mClipTimeTable[mOutputIdx[0]], mClipDuration);
            } else {
                mListener.processDone(true, 2000);
                VLog.d(TAG, "Highlight mEngine dead error: 2000");
            }

            nOutputLength += mClipDuration - mClipTimeTable[mOutputIdx[0]];
            trimLength = mClipDuration - mClipTimeTable[mOutputIdx[0]];
        } else {
            if (LGVideoEditorEngine.isEngineAlive()) {
                mEngine.getProject().getClip(0).setTrim(mClipTimeTable[mOutputIdx[0]],
                        mClipTimeTable[mOutputIdx[0]] + trimLength);
            } else {
                mListener.processDone(true, 2000);
                VLog.d(TAG, "Highlight mEngine dead error: 2000");
            }
            nOutputLength += trimLength;
        }
        int nPostIdx = 3;

        VLog.d(TAG, "makeOutputUniform()");
        // Later cuts are 2000 ms each; the first one that would cross mClipDuration is trimmed to
        // the clip end and ends the loop.
        for (int i = 1; i < mNumClipUniformCrop; i++, nPostIdx += 2) {
            if (mClipTimeTable[mOutputIdx[nPostIdx]] + 2000 <= mClipDuration) {
                if (LGVideoEditorEngine.isEngineAlive()) {
                    mEngine.getProject().getClip(i)
                            .setTrim(mClipTimeTable[mOutputIdx[nPostIdx]],
                                    mClipTimeTable[mOutputIdx[nPostIdx]]
                                            + 2000);
                } else {
                    mListener.processDone(true, 2000);
                    VLog.d(TAG, "Highlight mEngine dead error: 2000");
                }
                nOutputLength += 2000;
            } else {
                if (LGVideoEditorEngine.isEngineAlive()) {
                    mEngine.getProject().getClip(i).setTrim(mClipTimeTable[mOutputIdx[nPostIdx]],
                            mClipDuration);
                } else {
                    mListener.processDone(true, 2000);
                    VLog.d(TAG, "Highlight mEngine dead error: 2000");
                }

                nOutputLength += mClipDuration - mClipTimeTable[mOutputIdx[nPostIdx]];
                break;
            }
        }

        VLog.d(TAG, "makeOutputUniform() done! Output video length: " + nOutputLength);
        // call export
        if (LGVideoEditorEngine.isEngineAlive()) {
            // save starts the export asynchronously, and its result arrives through
            // onEncodingDone.
            mBExporting = true;
            mEngine.save(mOutputVideoFilePath, mOriWidth, mOriHeight, mBitRate, mFreeSize,
                    false, -1); // export api
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
        }
    }

    /**
     * Cuts the clip into mTargetSec / 3 pieces of 3000 ms spaced evenly over mClipDuration, with
     * the first piece 100 ms longer; a 15 s target on 60000 ms gives 5 cuts at 0, 12000, 24000,
     * 36000 and 48000 ms, 15100 ms in total.
     */
    private void makeOutputTimelineCrop() {
        // Too few I-frames; crop evenly along the timeline
        VLog.d(TAG, "makeOutputTimelineCrop()");
        int nOutputLength = 0;
        int nInterval = 0;
        int nClipIdx = mTargetSec / 3;
        nInterval = (int) ((float) mClipDuration / nClipIdx);
        if (LGVideoEditorEngine.isEngineAlive()) {
            mEngine.getProject().clearAllClips();
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
        }
        for (int ii = 0; ii < nClipIdx; ii++) {
            if (LGVideoEditorEngine.isEngineAlive()) {
                mEngine.getProject().addClip(mClip.duplicateClip());
            } else {
                mListener.processDone(true, 2000);
                VLog.d(TAG, "Highlight mEngine dead error: 2000");
            }
        }
        for (int i = 0; i < nClipIdx; i++) {
            // A cut that would pass the clip end is trimmed to mClipDuration and ends the loop.
            if (nInterval * i + 3000 <= mClipDuration) {
                if (LGVideoEditorEngine.isEngineAlive()) {
                    if (i == 0) {
                        mEngine.getProject().getClip(i)
                                .setTrim(nInterval * i, nInterval * i + 3000 + 100);
                        nOutputLength += 3000 + 100;
                    } else {
                        mEngine.getProject().getClip(i)
                                .setTrim(nInterval * i, nInterval * i + 3000);
                        nOutputLength += 3000;
                    }
                } else {
                    mListener.processDone(true, 2000);
                    VLog.d(TAG, "Highlight mEngine dead error: 2000");
                }
            } else {
                if (LGVideoEditorEngine.isEngineAlive()) {
                    mEngine.getProject().getClip(i).setTrim(nInterval * i, mClipDuration);
                } else {
                    mListener.processDone(true, 2000);
                    VLog.d(TAG, "Highlight mEngine dead error: 2000");
                }

                nOutputLength += (mClipDuration - nInterval * i);
                break;
            }
        }
        VLog.d(TAG, "makeOutputTimelineCrop() done! Output video length: " + nOutputLength);
        if (LGVideoEditorEngine.isEngineAlive()) {
            mBExporting = true;
            mEngine.save(mOutputVideoFilePath, mOriWidth, mOriHeight, mBitRate, mFreeSize,
                    false, -1); // export api
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
        }
    }

    /**
     * Uses only the opening of the clip: one copy trimmed from 1 ms to mTargetSec * 1000 +
     * OUTPUT_RESIDUAL, for example 1 to 15100 ms for a 15 s target.
     */
    private void makeOutputBeginning15() {
        VLog.d(TAG, "makeOutputBeginning15()");
        if (LGVideoEditorEngine.isEngineAlive()) {
            mEngine.getProject().clearAllClips();
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
        }

        if (LGVideoEditorEngine.isEngineAlive()) {
            mEngine.getProject().addClip(mClip.duplicateClip());
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
        }

        if (LGVideoEditorEngine.isEngineAlive()) {
            mEngine.getProject().getClip(0).setTrim(1, mTargetSec * 1000 + OUTPUT_RESIDUAL);
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
        }

        VLog.d(TAG, "makeOutputBeginning15() done!");

        if (LGVideoEditorEngine.isEngineAlive()) {
            mBExporting = true;
            mEngine.save(mOutputVideoFilePath, mOriWidth, mOriHeight, mBitRate, mFreeSize,
                    false, -1);
        } else {
            mListener.processDone(true, 2000);
            VLog.d(TAG, "Highlight mEngine dead error: 2000");
        }
    }

    /**
     * Engine callbacks for the highlight export; thumbnail caching progress is ignored.
     */
    private LGVideoEditorHighlightListenerInterface mLGVideoEditorListener = new LGVideoEditorHighlightListenerInterface() {

        @Override
        public void onProgressThumbnailCaching(int progress, int max) {

        }

        @Override
        public void onEncodingDone(boolean isError, int result) {
            // Clearing mBAlive first means a later setProcess(false) only logs instead of
            // cancelling a job that has already finished.
            mBAlive = false;
            VLog.d(TAG, "Highlight Encoding Done: " + isError + "Error Code: " + result);

            if (LGVideoEditorEngine.isEngineAlive()) {
                // The engine's isError and result are passed through unchanged; highlight mode is
                // turned off afterwards.
                mListener.processDone(isError, result);
                mEngine.setHighlight(false);
            } else {
                mListener.processDone(true, 2000);
                VLog.d(TAG, "Highlight mEngine dead error: 2000");
            }
        }

        @Override
        public void onEncodingProgress(int progress) {
            VLog.d(TAG, "Highlight Encoding Progress: " + progress);
            // Export progress values are passed to the listener unchanged.
            mListener.progressUpdate(progress);
        }
    };
}
