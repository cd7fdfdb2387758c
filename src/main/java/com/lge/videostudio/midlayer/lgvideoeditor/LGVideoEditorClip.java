/*
 * Wraps a native nexClip in the editor's clip interface. The path constructor asks the native
 * layer for a supported clip and drops video clips whose duration is 0 or whose seek-point
 * interval exceeds 10 * 1000. It then records a rotation in mOrientation, taken from video
 * metadata or from an image's EXIF tag. Most other methods forward to the native clip, its effect
 * objects or its video edit object, so they need a non-null clip; the static getSupportedClip
 * factories return null instead of a wrapper when the clip was rejected. Thumbnail requests wrap
 * caller listeners in native adapters that also update a static flag shared by every instance,
 * read through isThumbnailExtracting.
 */
package com.lge.videostudio.midlayer.lgvideoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lge.videostudio.main.VEMainApplication;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorClipInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorOnGetDetailThumbnailsListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorOnGetVideoClipIDR2YOnlyThumbnailsListenerInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorOnLoadVideoClipThumbnailListenerInterface;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexClip;

import java.io.IOException;

public class LGVideoEditorClip implements LGVideoEditorClipInterface {

	static final String TAG = "LGVideoEditorClip";

	public static final int LG_CLIP_TYPE_IMAGE = 1;
	public static final int LG_CLIP_TYPE_AUDIO = 3;
	public static final int LG_CLIP_TYPE_VIDEO = 4;
	/**
	 * Fallback resolution limit passed to nexClip.getSupportedClip when
	 * VEMainApplication.MAX_RESOLUTION is 0.
	 */
	private static final int MAX_HW_RESOURCE = 248832000;
	private nexClip mClip = null;
	/**
	 * Adapters for the three native thumbnail callbacks; each new request replaces the previous
	 * adapter in its field.
	 */
	private nexClip.OnLoadVideoClipThumbnailListener mKMListener = null;
	private nexClip.OnGetVideoClipDetailThumbnailsListener mKMDListener = null;
	private nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener mKMDYListener = null;

	/**
	 * Rotation in degrees for this clip: for images only 0, 90, 180 or 270, for video whatever the
	 * metadata reports, and 0 for audio or rejected clips.
	 */
	private int mOrientation = 0;
	private Context mContext;
	/**
	 * Static, so it is shared by every clip: set true when any thumbnail request starts and false
	 * once a callback reports an event other than EVENT_OK.
	 */
	private static boolean sIsThumbnail;

	/**
	 * Leaves mClip null; duplicateClip fills it in right after construction.
	 */
	public LGVideoEditorClip(Context context) {
		mContext = context;
	}

	/**
	 * Wraps an existing clip as is: no support checks, no thumbnail cache directory, and
	 * mOrientation stays 0.
	 */
	public LGVideoEditorClip(nexClip clip) {
		mClip = clip;
		return;
	}

	public LGVideoEditorClip(String filepath, boolean iscache) {
		VLog.i(TAG, "LGVideoEditorClip() ");
		// The native call returns null for files it cannot handle; the duration and seek-interval
		// checks below run only on video clips.
		mClip = nexClip.getSupportedClip(filepath, iscache,
				VEMainApplication.MAX_RESOLUTION != 0?VEMainApplication.MAX_RESOLUTION:MAX_HW_RESOURCE);
		if (mClip != null && mClip.getClipType()==LG_CLIP_TYPE_VIDEO){
			if (mClip.getVideoDuration()==0){
				VLog.d(TAG, "Video duration is 0. NOT SUPPORTED file");
				mClip = null;
			}
			try {
				int interval = mClip.getSeekPointInterval();
				// Example: a clip whose seek points are 12000 apart exceeds the 10 * 1000 limit
				// and is rejected by nulling mClip.
				if ( interval > 10 * 1000){
					VLog.d(TAG, "IDR seek interval is too long : " + interval);
					mClip = null;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		if (mClip != null) {

			// setThumbTempDir is called only when the app-wide cache path has been set.
			if( VEMainApplication.sThumbnailCachePath != null ) {
				VLog.d(TAG,"ThumbCachePath:"+VEMainApplication.sThumbnailCachePath);
				mClip.setThumbTempDir(VEMainApplication.sThumbnailCachePath);
			}

			int clipType = mClip.getClipType();
			// Video rotation comes straight from the metadata and is also pushed back to the
			// native clip with setRotateDegree.
			if (clipType == LG_CLIP_TYPE_VIDEO) {
				mOrientation = mClip.getRotateInMeta();
				mClip.setRotateDegree(mOrientation);
			}
			else if (clipType == LG_CLIP_TYPE_IMAGE){
				// EXIF rotations 90 and 270 are swapped here: ORIENTATION_ROTATE_90 gives
				// mOrientation 270 and ORIENTATION_ROTATE_270 gives 90, while 180 stays 180.
				// Unlike video, the native clip's rotate degree is not set for images.
				int exifOrientation = getExifOrientation(filepath);
				switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					mOrientation = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					mOrientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					mOrientation = 90;
					break;
				// Covers ORIENTATION_NORMAL, flipped and transposed tags, and the 0 returned when
				// the file cannot be read.
				default:
					mOrientation = 0;
					break;
				}
			}
			VLog.i(TAG, "clip orientation: " + mOrientation);
		} else {
			VLog.i(TAG, "not support clip: " + mOrientation);
		}
		return;
	}

	/**
	 * Returns the raw EXIF orientation tag, ORIENTATION_NORMAL when the tag is missing, or 0 when
	 * ExifInterface cannot open the file.
	 */
	private int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			e.printStackTrace();
			exif = null;
		}
		if (exif != null) {
			degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		}

		VLog.d(TAG,"got orientation "+degree);

		return degree;
	}

	@Override
	public nexClip getNativeClip() {
		return mClip;
	}

	void setNativeClip(nexClip clip) {
		this.mClip = clip;
		return;
	}

	@Override
	public String getClipPath() {
		VLog.i(TAG, "getClipPath() ");
		// Like the other forwarding getters, this needs a non-null native clip; a wrapper built
		// with the Context constructor has none until duplicateClip sets it.
		return mClip.getPath();
	}

	@Override
	public boolean hasAudio() {
		VLog.i(TAG, "hasAudio() ");
		return mClip.hasAudio();
	}

	@Override
	public boolean hasVideo() {
		VLog.i(TAG, "hasVideo() ");
		return mClip.hasVideo();
	}

	@Override
	public int getTotalTime() {
		VLog.i(TAG, "getTotalTime() ");
		return mClip.getTotalTime();
	}

	public int getVideoDuration(){
		return mClip.getVideoDuration();
	}

	public int getAudioDuration(){
		return mClip.getAudioDuration();
	}

	@Override
	public int getWidth() {
		VLog.i(TAG, "getWidth() ");
		return mClip.getWidth();
	}

	@Override
	public int getHeight() {
		VLog.i(TAG, "getHeight() ");
		return mClip.getHeight();
	}

	@Override
	public int getProjectStartTime() {
		VLog.i(TAG, "getProjectStartTime() ");
		return mClip.getProjectStartTime();
	}

	@Override
	public int getProjectEndTime() {
		VLog.i(TAG, "getProjectEndTime() ");
		return mClip.getProjectEndTime();
	}

	@Override
	public void setImageClipDuration(int time) {
		VLog.i(TAG, "setImageClipDuration() time: " + time);
		mClip.setImageClipDuration(time);
	}

	@Override
	public int getImageClipDuration() {
		VLog.i(TAG, "getImageClipDuration() ");
		return mClip.getImageClipDuration();
	}

	@Override
	public void setAudioOnOff(boolean isOn) {
		VLog.i(TAG, "setAudioOnOff() isOn: " + isOn);
		mClip.setAudioOnOff(isOn);
	}

	@Override
	public boolean getAudioOnOff() {
		VLog.i(TAG, "getAudioOnOff() ");
		return mClip.getAudioOnOff();
	}

	@Override
	public void setMainThumbnail(Bitmap thumb) {
		VLog.i(TAG, "setMainThumbnail() ");
		mClip.setMainThumbnail(thumb);
	}

	@Override
	public Bitmap getMainThumbnail() {
		VLog.i(TAG, "getMainThumbnail() ");
		// Uses the clip's own height as the requested size and a DIP-to-pixel scale of 1.0.
		return mClip.getMainThumbnail(getHeight(),1.0f);
	}

	@Override
	public Bitmap getMainThumbnail(float scal, float scaleDIPtoPX) {
		VLog.i(TAG, "getMainThumbnail() height: " + scal + " scaleDIPtoPX: "
				+ scaleDIPtoPX);
		return mClip.getMainThumbnail(scal, scaleDIPtoPX);
	}

	@Override
	public int[] getVideoClipTimeLineOfThumbnail() {
		VLog.i(TAG, "getVideoClipTimeLineOfThumbnail() ");
		return mClip.getVideoClipTimeLineOfThumbnail();
	}

	@Override
	public Bitmap getVideoClipTimeLineThumbnail(int index, int time, boolean option1, boolean option2) {
		VLog.i(TAG, "getVideoClipTimeLineOfThumbnail() ");
		return mClip.getVideoClipTimeLineThumbnail(index, time, option1, option2);
	}

	@Override
	public LGVideoEditorClipInterface duplicateClip() {
		VLog.i(TAG, "duplicateClip() ");
		// The copy's orientation is recomputed from the source clip's type and path rather than
		// copied from mOrientation, so an image's EXIF tag is read from the file again.
		LGVideoEditorClip clip = new LGVideoEditorClip(mContext);
		clip.mClip = nexClip.dup(mClip);

		if (mClip == null) {
			VLog.i(TAG, "not support clip: " + clip.mOrientation);
			return clip;
		}
		// Type is read from the source clip; as in the path constructor, the copy's rotate degree
		// is set only for video.
		int clipType = mClip.getClipType();
		if (clipType == LG_CLIP_TYPE_VIDEO) {
			clip.mOrientation = clip.mClip.getRotateInMeta();
			clip.mClip.setRotateDegree(clip.mOrientation);
		}
		else if (clipType == LG_CLIP_TYPE_IMAGE){
			int exifOrientation = getExifOrientation(mClip.getPath());
			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				clip.mOrientation = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				clip.mOrientation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				clip.mOrientation = 90;
				break;
			default:
				clip.mOrientation = 0;
				break;
			}
		}
		VLog.i(TAG, "clip orientation: " + clip.mOrientation);
		return clip;
	}

	@Override
	public void setEffect(String effectID) {
		VLog.i(TAG, "setEffect() effectID: " + effectID);
		// The literal "None" is skipped and leaves any current effect in place; clearEffect
		// removes one. effectID must be non-null because equals is called on it.
		if (!effectID.equals("None")) {
			mClip.getClipEffect().setEffect(effectID);
		}
	}

	@Override
	public String getEffect() {
		VLog.i(TAG, "getEffect() ");
		return mClip.getClipEffect().getId();
	}

	@Override
	public void setDuration(int time) {
		VLog.i(TAG, "setDuration() time: " + time);
		mClip.getClipEffect().setDuration(time);
	}

	@Override
	public int getDuration() {
		VLog.i(TAG, "getDuration() ");
		return mClip.getClipEffect().getDuration();
	}

	@Override
	public void clearEffect() {
		VLog.i(TAG, "clearEffect() ");
		mClip.getClipEffect().setEffectNone();
	}

	@Override
	public void setTransitionEffect(String transitionEffectID) {
		VLog.i(TAG, "setTransitionEffect() effectID: " + transitionEffectID);
		mClip.getTransitionEffect().setTransitionEffect(transitionEffectID);
	}

	@Override
	public String getTransitionEffect() {
		VLog.i(TAG, "getTransitionEffect() ");
		return mClip.getTransitionEffect().getId();
	}

	@Override
	public void setSpeed(int speeddepth) {
		VLog.i(TAG, "setSpeed() speed: " + speeddepth);
		// Speed applies only to video clips; for other types the call is ignored and getSpeed
		// returns -1.
		if (getClipType() == LG_CLIP_TYPE_VIDEO) {
			mClip.getVideoClipEdit().setSpeedControl(speeddepth);
		}
	}

	@Override
	public int getSpeed() {
		VLog.i(TAG, "getSpeed() ");
		if (getClipType() == LG_CLIP_TYPE_VIDEO) {
            return mClip.getVideoClipEdit().getSpeedControl();
		}
		return -1;
	}

	@Override
	public void setTrim(int startTime, int endTime) {
		VLog.i(TAG, "setTrim() startTime: " + startTime + " endTime: " + endTime);
		// Unlike setSpeed, no clip-type check is made before using the video edit object.
		mClip.getVideoClipEdit().setTrim(startTime, endTime);
	}

	/*
	 * ================== Video Clip Edit ====================================
	 */

	@Override
	public void loadVideoClipThumbnails(final LGVideoEditorOnLoadVideoClipThumbnailListenerInterface listener) {
		// Forwards the native result code unchanged to the caller's listener after logging it.
		mKMListener = new nexClip.OnLoadVideoClipThumbnailListener() {

            @Override
            public void onLoadThumbnailResult(int result) {
                VLog.i(TAG, "onLoadThumbnailResult: arg0: " + result);
                listener.onLoadThumbnailResult(result);
            }
		};
		mClip.loadVideoClipThumbnails(mKMListener);
	}

	@Override
	public int getTrimStartTime() {
		VLog.i(TAG, "getTrimStartTime(): ");
        return mClip.getVideoClipEdit().getStartTrimTime();
	}

	@Override
	public int getTrimEndTime() {
		VLog.i(TAG, "getTrimEndTime(): ");
        return mClip.getVideoClipEdit().getEndTrimTime();
	}

	@Override
	public void setVideoClipThumbnailSize(int width, int height) {
		// Only logs; the size is neither stored nor passed on.
		VLog.i(TAG, "setVideoClipThumbnailSize(): width: " + width + " height: " + height);
	}

	@Override
	public int getFPS() {
		VLog.i(TAG, "getFPS(): ");

		// Returns 0 for clips without a video track instead of asking the native clip for a frame
		// rate.
		if (getNativeClip().hasVideo()) {
			return getNativeClip().getFramesPerSecond();
		}
		return 0;
	}

	@Override
	public int getClipType() {
		VLog.i(TAG, "getClipType(): ");
		return getNativeClip().getClipType();
	}

    public int getOrientation() {
		return mOrientation;
	}

	/**
	 * Returns a rotated, filtered copy and recycles the input, so the caller must not use bmp
	 * afterwards.
	 */
	private Bitmap imgRotate(Bitmap bmp, int orientation) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		bmp.recycle();
		return rotated;
	}

	@Override
	public void getVideoClipDetailThumbnails(int width, int height, int startTime, int endTime, int maxCount, boolean option,
			final LGVideoEditorOnGetDetailThumbnailsListenerInterface listener) {
		// EVENT_OK keeps the shared flag set while frames keep arriving; any other event ends
		// isThumbnailExtracting.
		mKMDListener = new nexClip.OnGetVideoClipDetailThumbnailsListener() {
			@Override
			public void onGetDetailThumbnailResult(int event, Bitmap bitmap, int index, int totalCount, int timestamp) {
				VLog.i(TAG, "onGetDetailThumbnailResult(): arg0: "+event+ "arg1: "+bitmap+" arg2: "
						+index+ " arg3: "+totalCount +" arg4: " +timestamp);
				if (event == LGVideoEditorOnGetDetailThumbnailsListenerInterface.EVENT_OK) {
					sIsThumbnail = true;
				} else {
					sIsThumbnail = false;
				}
				listener.onGetDetailThumbnailResult(event, bitmap, index, totalCount, timestamp);
			}
		};

		// Set before the native request starts, so isThumbnailExtracting reports true even before
		// the first frame arrives.
		sIsThumbnail = true;

		// For 90 and 270 degrees the width and height are swapped
		switch (mOrientation) {
		case 0:
			mClip.getVideoClipDetailThumbnails(width, height, startTime, endTime, maxCount,
					0, mKMDListener);
			break;
		case 90:
			mClip.getVideoClipDetailThumbnails(height, width, startTime, endTime, maxCount,
					90, mKMDListener);
			break;
		case 180:
			mClip.getVideoClipDetailThumbnails(width, height, startTime, endTime, maxCount,
					180, mKMDListener);
			break;
		case 270:
			mClip.getVideoClipDetailThumbnails(height, width, startTime, endTime, maxCount,
					270, mKMDListener);
			break;
		default:
			mClip.getVideoClipDetailThumbnails(width, height, startTime, endTime, maxCount,
					0, mKMDListener);
			break;
		}
	}

	@Override
	public int[] getSeekPointsSync() {
		VLog.i(TAG, "getSeekPointsSync(): ");
        return mClip.getSeekPointsSync();
	}

	@Override
	public void setRotateDegree(int degree) {
		VLog.i(TAG, "setRotateDegree(): degree: " + degree);
        mClip.setRotateDegree(degree);
	}

	@Override
	public int getVideoBitrate() {
		VLog.i(TAG, "getVideoBitrate(): ");
        return mClip.getVideoBitrate();
	}

	@Override
	public int getAudioBitrate() {
		VLog.i(TAG, "getAudioBitrate(): ");
        return mClip.getAudioBitrate();
	}

	@Override
	public int getRotateInMeta() {
		VLog.i(TAG, "getRotateInMeta(): ");
        return mClip.getRotateInMeta();
	}

	@Override
	public int getSeekPointInterval() {
        return mClip.getSeekPointInterval();
	}

	public static boolean cancelThumbnails() {
		// Cancels native thumbnail work only while the engine is alive, otherwise returns false;
		// sIsThumbnail is left unchanged either way.
		if (LGVideoEditorEngine.isEngineAlive()) {
			VLog.i(TAG, "cancelThumbnails(): ");
			return nexClip.cancelThumbnails();
		}
		return false;

	}

	@Override
	public int getVideoClipIDR2YOnlyThumbnails(int width, int height, int startTime, int endTime, int maxCount,
			final LGVideoEditorOnGetVideoClipIDR2YOnlyThumbnailsListenerInterface listener) {

		// Each call replaces mKMDYListener; the adapter passes the raw byte data, index, count and
		// timestamp through unchanged.
		mKMDYListener = new nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener() {
			@Override
			public void onGetVideoClipIDR2YOnlyThumbnailsResult(int event, byte[] data, int index,
					int totalCount, int timestamp) {

				VLog.i(TAG, "onGetVideoClipIDR2YOnlyThumbnailsResult(): arg0: "+event+ "arg1: "
						+data+" arg2: " +index+ " arg3: "+totalCount +" arg4: " +timestamp);

				// Compares with the detail-listener EVENT_OK constant, so the flag follows the
				// same rule as in getVideoClipDetailThumbnails.
				if (event == LGVideoEditorOnGetDetailThumbnailsListenerInterface.EVENT_OK) {
					sIsThumbnail = true;
				} else {
					sIsThumbnail = false;
				}

				listener.onGetVideoClipIDR2YOnlyThumbnailsResult(event, data, index, totalCount, timestamp);
			}
		};

		// Raised before the request; the native call's return value is handed back to the caller
		// unchanged.
		sIsThumbnail = true;

		return mClip.getVideoClipIDR2YOnlyThumbnails(width, height, startTime, endTime, maxCount, mKMDYListener);
	}

	public boolean setClipVolume(int volume) {
		VLog.i(TAG, "setClipVolume(): volume "+volume);
		return mClip.setClipVolume(volume);
	}

	/**
	 * Always passes iscache true and returns null rather than a wrapper when the constructor
	 * rejected the clip.
	 */
	public static LGVideoEditorClip getSupportedClip(String filename) {
		VLog.i(TAG, "getSupportedClip(): path");
        LGVideoEditorClip clip = new LGVideoEditorClip(filename, true);
		return clip.mClip != null ? clip : null;
	}

	/**
	 * Same as the one-argument form but passes the caller's iscache through to the native lookup.
	 */
	public static LGVideoEditorClip getSupportedClip(String filepath, boolean iscache) {
		VLog.i(TAG, "isCache : " + iscache);
		LGVideoEditorClip clip = new LGVideoEditorClip(filepath, iscache);
		return clip.mClip != null ? clip : null;
	}

	/**
	 * Reflects the most recent request or callback on any clip, not only on this one.
	 */
	public static boolean isThumbnailExtracting() {
		VLog.i(TAG, "isThumbnailExtracting(): ");
		return sIsThumbnail;
	}
	public String getVideoCodecType() {
		VLog.i(TAG, "video codec : " + mClip.getVideoCodecType());
		return mClip.getVideoCodecType();

	}
}
