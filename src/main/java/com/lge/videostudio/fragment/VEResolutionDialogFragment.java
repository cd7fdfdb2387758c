/*
 * Builds a single-choice dialog that lists export resolutions, each with an estimated output size,
 * followed by the clip's original resolution. A 480p, 720p, 1080p or 2160p row is added only when
 * the shorter side of the original clip is larger than that tier, and the Original row is always
 * added last. mResolutaionIndexArr maps each list row to a resolution index (4 for 480p down to 0
 * for Original), and that index is what a tap reports through mCallback.onResolutionSelected. The
 * edit data and the selected index are saved and read back across recreation. Without edit data,
 * the method returns mDialog as it already stands.
 */
package com.lge.videostudio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.BidiFormatter;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEResolutionDialogFragment extends VEBaseDialogFragment {
    private static final String TAG = "VEResolutionDialogFragment";

    private VEEditData mEditData;
    private String[] mResolutionArray;
    /**
     * Holds a resolution index, not a list row: 0 Original, 1 2160p, 2 1080p, 3 720p, 4 480p.
     */
    private int mSelectedIndex;
    /**
     * Parallel to mResolutionArray, so the entry at row i is the resolution index shown in row i.
     */
    private ArrayList<Integer> mResolutaionIndexArr;

    /**
     * Used when the framework recreates the fragment; the edit data then comes from the saved
     * state.
     */
    public VEResolutionDialogFragment() {
    }

    public VEResolutionDialogFragment(VEEditData veEditData) {
        mEditData = veEditData;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mEditData = savedInstanceState.getParcelable("editData");
            mSelectedIndex = savedInstanceState.getInt("resolution_selected_index");
        }

        if (mEditData != null) {
            // Whenever edit data is present, this replaces any index restored from the saved state
            // with the one stored in the trim bar info.
            mSelectedIndex = mEditData.getTrimBarInfo().getSelectedResolution();
            int totaltime = mEditData.getTrimBarInfo().getProjectTime();
            ArrayList<String> arrList = new ArrayList<>();
            mResolutaionIndexArr = new ArrayList<>();
            // position of the currently selected resolution within the list
            int selectedPosition = 0;

            int width = mEditData.getClipInfo().getOriginalClipWidth();
            int height = mEditData.getClipInfo().getOriginalClipHeight();
            int resolution = width * height;
            int bitrate = mEditData.getClipInfo().getFirstClipBitrate();
            // The comparison is strict. A 1280x720 clip has a shorter side of 720, so it gets only
            // the 480p row plus Original.
            if(Math.min(width,height) > 480) { // 480p case
                int _480p_wid = 480;
                int _480p_heit = 480;

                // Picks target dimensions that keep the source shape and orientation. A square
                // source gives 480x480, an exact 2:1 source gives 960x480 or 480x960, and any
                // other shape gives 720x480 or 480x720.
                if (width == height) {
                    _480p_wid = 480;
                    _480p_heit = 480;
                } else if (Math.min(width, height) * 2 == Math.max(width, height)) {
                    if (width > height) {
                        _480p_wid = 960;
                        _480p_heit = 480;
                    } else {
                        _480p_wid = 480;
                        _480p_heit = 960;
                    }
                } else {
                    if (width > height) {
                        _480p_wid = 720;
                        _480p_heit = 480;
                    } else {
                        _480p_wid = 480;
                        _480p_heit = 720;
                    }
                }

                // Scales the source bitrate by the ratio of target pixels to source pixels, caps
                // it at 2097152, and adds a fixed 131072. Example: a 1920x1080 source at 16000000
                // with a 720x480 target gives a ratio of 345600/2073600 ≈ 0.167. That scales to
                // about 2666666, which is capped to 2097152, and adding 131072 gives 2228224.
                double ratio = (double) (_480p_wid * _480p_heit) / resolution;
                int _480p_bitrate = Math.min(2097152, (int) (bitrate * ratio)) + 128 * 1024;
                // Turns the project time and the estimated bitrate into the megabyte figure shown
                // in the row.
                int _480p_endsize = VEUtils.getEstimateSizeMByte(totaltime, _480p_bitrate);

                StringBuilder sb = new StringBuilder();
                // In a right-to-left context, the row starts with a U+200F right-to-left mark and
                // uses the RTL format string, so the numbers line up correctly.
                if (BidiFormatter.getInstance().isRtlContext()) {
                    sb.append("\u200f")
                            .append(String.format(getString(R.string.resolution_string_format_rtl), _480p_wid, _480p_heit, _480p_endsize, getString(R.string.megabyteShort)));
                } else {
                    sb.append(String.format(getString(R.string.resolution_string_format), _480p_wid, _480p_heit, _480p_endsize, getString(R.string.megabyteShort)));
                }
                arrList.add(sb.toString());
                mResolutaionIndexArr.add(4);
                // Each index is added once, so indexOf returns the row that was just appended.
                if (mSelectedIndex == 4) {
                    selectedPosition = mResolutaionIndexArr.indexOf(4);
                }
            }

            // Same steps as the 480p tier, with 720-based targets and a cap of 6291456.
            if (Math.min(width, height) > 720) { // 720p case
                int _720p_wid = 720;
                int _720p_heit = 720;

                if (width == height) {
                    _720p_wid = 720;
                    _720p_heit = 720;
                } else if (Math.min(width, height) * 2 == Math.max(width, height)) {
                    if (width > height) {
                        _720p_wid = 1440;
                        _720p_heit = 720;
                    } else {
                        _720p_wid = 720;
                        _720p_heit = 1440;
                    }
                } else {
                    if (width > height) {
                        _720p_wid = 1280;
                        _720p_heit = 720;
                    } else {
                        _720p_wid = 720;
                        _720p_heit = 1280;
                    }
                }

                double ratio = (double) (_720p_wid * _720p_heit) / resolution;
                int _720p_bitrate = Math.min(6291456, (int) (bitrate * ratio)) + 128 * 1024;
                int _720p_endsize = VEUtils.getEstimateSizeMByte(totaltime, _720p_bitrate);

                StringBuilder sb = new StringBuilder();
                if (BidiFormatter.getInstance().isRtlContext()) {
                    sb.append("\u200f")
                            .append(String.format(getString(R.string.resolution_string_format_rtl), _720p_wid, _720p_heit, _720p_endsize, getString(R.string.megabyteShort)));
                } else {
                    sb.append(String.format(getString(R.string.resolution_string_format), _720p_wid, _720p_heit, _720p_endsize, getString(R.string.megabyteShort)));
                }
                arrList.add(sb.toString());
                mResolutaionIndexArr.add(3);
                if (mSelectedIndex == 3) {
                    selectedPosition = mResolutaionIndexArr.indexOf(3);
                }
            }

            // Same steps again, with 1080-based targets and a cap of 12582912.
            if (Math.min(width, height) > 1080) { // 1080p case
                int _1080p_wid = 1080;
                int _1080p_heit = 1080;

                if (width == height) {
                    _1080p_wid = 1080;
                    _1080p_heit = 1080;
                } else if (Math.min(width, height) * 2 == Math.max(width, height)) {
                    if (width > height) {
                        _1080p_wid = 2160;
                        _1080p_heit = 1080;
                    } else {
                        _1080p_wid = 1080;
                        _1080p_heit = 2160;
                    }
                } else {
                    if (width > height) {
                        _1080p_wid = 1920;
                        _1080p_heit = 1080;
                    } else {
                        _1080p_wid = 1080;
                        _1080p_heit = 1920;
                    }
                }

                double ratio = (double) (_1080p_wid * _1080p_heit) / resolution;
                int _1080p_bitrate = Math.min(12582912, (int) (bitrate * ratio)) + 128 * 1024;
                int _1080p_endsize = VEUtils.getEstimateSizeMByte(totaltime, _1080p_bitrate);

                StringBuilder sb = new StringBuilder();
                if (BidiFormatter.getInstance().isRtlContext()) {
                    sb.append("\u200f")
                            .append(String.format(getString(R.string.resolution_string_format_rtl), _1080p_wid, _1080p_heit, _1080p_endsize, getString(R.string.megabyteShort)));
                } else {
                    sb.append(String.format(getString(R.string.resolution_string_format), _1080p_wid, _1080p_heit, _1080p_endsize, getString(R.string.megabyteShort)));
                }
                arrList.add(sb.toString());
                mResolutaionIndexArr.add(2);
                if (mSelectedIndex == 2) {
                    selectedPosition = mResolutaionIndexArr.indexOf(2);
                }
            }

            // Same shape logic, with 2160-based targets.
            if (Math.min(width, height) > 2160) { // 2160p case
                int _2160p_wid = 2160;
                int _2160p_heit = 2160;

                if (width == height) {
                    _2160p_wid = 2160;
                    _2160p_heit = 2160;
                } else if (Math.min(width, height) * 2 == Math.max(width, height)) {
                    if (width > height) {
                        _2160p_wid = 4320;
                        _2160p_heit = 2160;
                    } else {
                        _2160p_wid = 2160;
                        _2160p_heit = 4320;
                    }
                } else {
                    if (width > height) {
                        _2160p_wid = 3840;
                        _2160p_heit = 2160;
                    } else {
                        _2160p_wid = 2160;
                        _2160p_heit = 3840;
                    }
                }

                double ratio = (double) (_2160p_wid * _2160p_heit) / resolution;
                int _2160p_bitrate = Math.min(android.R.raw.loaderror, (int) (bitrate * ratio)) + 128 * 1024;
                int _2160p_endsize = VEUtils.getEstimateSizeMByte(totaltime, _2160p_bitrate);

                StringBuilder sb = new StringBuilder();
                if (BidiFormatter.getInstance().isRtlContext()) {
                    sb.append("\u200f")
                            .append(String.format(getString(R.string.resolution_string_format_rtl), _2160p_wid, _2160p_heit, _2160p_endsize, getString(R.string.megabyteShort)));
                } else {
                    sb.append(String.format(getString(R.string.resolution_string_format), _2160p_wid, _2160p_heit, _2160p_endsize, getString(R.string.megabyteShort)));
                }
                arrList.add(sb.toString());
                mResolutaionIndexArr.add(1);
                if (mSelectedIndex == 1) {
                    selectedPosition = mResolutaionIndexArr.indexOf(1);
                }
            }

            // When the clip speed has been edited, the Original bitrate is a fixed 131072 plus the
            // source bitrate, capped by the first clip's pixel count: 12582912 below 2073600
            // pixels (1920x1080), the other cap otherwise. When the speed has not been edited, the
            // source bitrate is used unchanged.
            int original_bitrate = mEditData.getTrimBarInfo().getIsClipSpeedEdited() ?
                    (128 * 1024) + (mEditData.getClipInfo().getFirstClipWidth() * mEditData.getClipInfo().getFirstClipHeight() < 2073600
                            ? Math.min(bitrate, 12582912)
                            : Math.min(bitrate, android.R.raw.loaderror)) :
                    bitrate;
            int original_endsize = VEUtils.getEstimateSizeMByte(totaltime, original_bitrate);

            StringBuilder sb = new StringBuilder();
            // For Hebrew and Kurdish, a U+202A left-to-right embedding follows the Original label
            // and a closing U+202C ends the string, so the size figure keeps its left-to-right
            // order.
            if (VEUtils.isHebrewKurdish()) {
                StringBuilder sb_Hebrew = new StringBuilder();
                sb_Hebrew.append(getString(R.string.vs_original))
                        .append("\u202a");
                sb.append(String.format(getString(R.string.resolution_original_string_format), sb_Hebrew, original_endsize, getString(R.string.megabyteShort)))
                        .append("\u202c");
            } else {
                sb.append(String.format(getString(R.string.resolution_original_string_format), getString(R.string.vs_original), original_endsize, getString(R.string.megabyteShort)));
            }
            arrList.add(sb.toString());
            // Original is always the last row, and it maps to index 0.
            mResolutaionIndexArr.add(0);
            if (mSelectedIndex == 0) {
                selectedPosition = mResolutaionIndexArr.indexOf(0);
            }

            // setSingleChoiceItems needs an array, so the labels are copied out of the list in row
            // order.
            mResolutionArray = new String[arrList.size()];
            for (int idx = 0; idx < mResolutionArray.length; idx++) {
                mResolutionArray[idx] = arrList.get(idx);
            }

            mDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.resolution)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    }).setSingleChoiceItems(mResolutionArray, selectedPosition, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Converts the tapped row back into its resolution index before
                            // reporting it and storing it.
                            final int idx = mResolutaionIndexArr.get(which);
                            VLog.d(TAG, "selected index:" + idx);
                            mSelectedIndex = idx;

                            mCallback.onResolutionSelected(idx);

                            dismiss();
                        }
                    }).create();
        }

        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the same keys that onCreateDialog reads back after recreation.
        savedInstanceState.putParcelable("editData", mEditData);
        savedInstanceState.putInt("resolution_selected_index", mSelectedIndex);
        super.onSaveInstanceState(savedInstanceState);
    }
}
