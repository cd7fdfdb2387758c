/*
 * Builds a background-music trim player panel and drives a MediaPlayer over the chosen trim range,
 * with all times in milliseconds. The constructor inflates a layout with a play/pause button, time
 * labels and a trim seek bar. prepareMediaPlayer stores the trim start, end and play values, then
 * resetMediaPlayer creates a fresh MediaPlayer whose prepared callback copies those values into
 * the seek bar and labels and can start playback. play and pause request and abandon audio focus.
 * While playing, TimeSyncHandler polls the position every 200 ms, moves the play marker, and
 * pauses and rewinds to the selected start once the selected end is reached.
 */
package com.lge.videostudio.bgm;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * play, pause and the button do nothing until prepareMediaPlayer has created a player. stop
 * releases that player; release abandons focus and recycles the seek bar but leaves the
 * MediaPlayer to stop.
 */
public class VEBGMPlayer {
    public static final String TAG = "VEBGMPlayer";

    private Context mContext;
    private RelativeLayout mPlayerRootView;
    private ImageButton mPlayPauseButton;
    private TextView mBgmTimeTextView;
    private TextView mVideoTimeTextView;
    private TextView mTrimStartTextView;
    private TextView mTrimEndTextView;
    private TextView mBgmPlayerSoundtrackTxt;
    private TextView mBgmPlayerVideoTxt;
    private VEBGMTrimSeekBar mBgmTrimSeekBar;
    private MediaPlayer mMediaPlayer;

    /**
     * -1 means unset. onPrepared defaults this to the trim start, and the polling handler keeps it
     * at the current position.
     */
    private int mTrimPlayTime = -1;
    /**
     * -1 means unset. onPrepared replaces it with 0 when nothing was restored.
     */
    private int mTrimStartTime = -1;
    /**
     * -1 means unset. onPrepared replaces it with the track duration.
     */
    private int mTrimEndTime = -1;
    /**
     * Holds the duration read in onPrepared, or -1 before any track is prepared.
     */
    private int mTotalTime = -1;
    /**
     * When true, onPrepared calls play as soon as the track is ready.
     */
    private boolean mIsAutoPlaying;

    /**
     * Every message uses what = 0, so removeMessages(0) cancels the whole polling loop. The
     * no-argument Handler binds to the looper of the thread that builds this player.
     */
    private Handler mTimeSyncHandler = new TimeSyncHandler(this);

    /**
     * Each thumb callback hides the preview, pauses playback, updates the labels, moves the player
     * and play marker, and records the new trim bound.
     */
    private VEBGMTrimSeekBar.OnTrimSeekBarChangeListener mSeekBarListener = new VEBGMTrimSeekBar.OnTrimSeekBarChangeListener() {
        @Override
        public void onTrimSeekBarStartChanged(
                VEBGMTrimSeekBar view, int progress, int duration,
                int startThumb, int endThumb) {
            if (mBgmTrimSeekBar.isShowingPreviewHandler()) {
                mBgmTrimSeekBar.setPreviewShow(false);
            }
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                pause();
            }
            mTrimStartTextView.setText(getFormattedTime(progress));
            // Here progress becomes the new start and duration is the other bound; with progress
            // 15000 and duration 75000 the start label reads 00:15 and this label reads 01:00.
            mBgmTimeTextView.setText(getFormattedTime(duration - progress));
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(progress);
            }
            mBgmTrimSeekBar.setPlayValue(progress);
            mTrimStartTime = progress;

            // endThumb == 1 sends the trim logging intent (0 for the start thumb, 1 for the end).
            // Any exception is only logged, so the trim update above still stands.
            if (endThumb == 1) {
                try {
                    MltUtil.sendIntent(mContext.getApplicationContext(), "VideoStudio_BGM_Trim", 0);
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }
            }
        }

        @Override
        public void onTrimSeekBarPlayChanged(
                VEBGMTrimSeekBar view, int progress, int fromuser) {
            // fromuser values 0 and 2 leave the player where it is; any other value seeks it to
            // progress.
            if(fromuser != 0 && fromuser != 2 && mMediaPlayer != null) {
                mMediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onTrimSeekBarEndChanged(
                VEBGMTrimSeekBar view, int duration, int progress,
                int startThumb, int endThumb) {
            if (mBgmTrimSeekBar.isShowingPreviewHandler()) {
                mBgmTrimSeekBar.setPreviewShow(false);
            }
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                pause();
            }
            mTrimEndTextView.setText(getFormattedTime(progress));
            // Parameter order differs from the start callback: progress becomes the end time and
            // duration is where player and marker go. With duration 10000 and progress 70000 this
            // label reads 01:00.
            mBgmTimeTextView.setText(getFormattedTime(progress - duration));
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(duration);
            }
            mBgmTrimSeekBar.setPlayValue(duration);
            mTrimEndTime = progress;

            if (endThumb == 1) {
                try {
                    MltUtil.sendIntent(mContext.getApplicationContext(), "VideoStudio_BGM_Trim", 1);
                } catch (Exception e) {
                    VLog.e(TAG, "mlt log error");
                }
            }
        }

        @Override
        public void onTrimSeekBarRangeChanged(
                VEBGMTrimSeekBar view, int minVal, int maxVal, int fromuser) {
            // Only fromuser == 2 is handled. Both bounds move together, and the player rewinds to
            // the new start.
            if(fromuser == 2) {
                if (mBgmTrimSeekBar.isShowingPreviewHandler()) {
                    mBgmTrimSeekBar.setPreviewShow(false);
                }
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    pause();
                }
                mTrimStartTextView.setText(getFormattedTime(minVal));
                mTrimEndTextView.setText(getFormattedTime(maxVal));
                mBgmTimeTextView.setText(getFormattedTime(maxVal - minVal));
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(minVal);
                }
                mBgmTrimSeekBar.setPlayValue(minVal);
                mTrimStartTime = minVal;
                mTrimEndTime = maxVal;
            }
        }

        @Override
        public void onTrimSeekBarRangeTouched(int position) {
            VLog.d(TAG, "onTrimSeekBarRangeTouched.pos:" + position);
            // A tap inside the range seeks only while playing; when paused, the player position is
            // left alone.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(position);
            }
        }
    };

    private AudioFocusRequest mAudioFocusRequest;
    private AudioManager mAudioManager;
    /**
     * Permanent and transient focus loss pause playback. Gain and duck only log, so playback does
     * not resume by itself after a loss; pause has already abandoned focus anyway.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            VLog.v(TAG, "AUDIOFOCUS_GAIN");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            VLog.v(TAG, " AudioFocus: received AUDIOFOCUS_LOSS");
                            pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            VLog.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            VLog.v(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                            pause();
                            break;
                        default:
                            VLog.e(TAG, "Unknown audio focus change code");
                    }
                }
            };

    private AudioAttributes mAudioAttributes;

    /**
     * videoTime is in milliseconds and is shown in the video-time label. The layout is inflated
     * with no parent, so the caller must attach getPlayerView() itself.
     */
    public VEBGMPlayer(Context context, int videoTime) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayerRootView = (RelativeLayout)inflater.inflate(R.layout.bgm_player_layout, null);

        mPlayPauseButton = (ImageButton)mPlayerRootView.findViewById(R.id.bgm_play_pause_button);

        mBgmTimeTextView= (TextView)mPlayerRootView.findViewById(R.id.bgm_time_textview);
        // Tablets get a separate text style, applied the same way to all six labels.
        if(VESettings.IS_DEVICE_TABLET){
            TextViewCompat.setTextAppearance(mBgmTimeTextView, R.style.bgm_player_text_style_t);
        }
        mVideoTimeTextView = (TextView)mPlayerRootView.findViewById(R.id.video_time_textview);
        if(VESettings.IS_DEVICE_TABLET){
            TextViewCompat.setTextAppearance(mVideoTimeTextView, R.style.bgm_player_text_style_t);
        }
        mVideoTimeTextView.setText(getFormattedTime(videoTime));
        mVideoTimeTextView.setContentDescription(getTimeContentDescription(videoTime));
        mTrimStartTextView = (TextView)mPlayerRootView.findViewById(R.id.start_time_textview);
        if(VESettings.IS_DEVICE_TABLET){
            TextViewCompat.setTextAppearance(mTrimStartTextView, R.style.bgm_player_text_style_t);
        }
        mTrimEndTextView = (TextView)mPlayerRootView.findViewById(R.id.end_time_textview);
        if(VESettings.IS_DEVICE_TABLET){
            TextViewCompat.setTextAppearance(mTrimEndTextView, R.style.bgm_player_text_style_t);
        }

        mBgmTrimSeekBar = (VEBGMTrimSeekBar)mPlayerRootView.findViewById(R.id.bgm_trim_seekbar);
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        mAudioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Delayed gain is accepted, but play starts only on AUDIOFOCUS_REQUEST_GRANTED. A delayed
        // result leaves playback stopped, and the later AUDIOFOCUS_GAIN callback only logs.
        mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(mAudioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(mAudioFocusListener)
                .build();

        mBgmTrimSeekBar.setOnTrimSeekBarChangeListener(mSeekBarListener);

        // Toggles on the player's current state. Before prepareMediaPlayer the player is null and
        // the click does nothing.
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMediaPlayer != null) {
                    if(mMediaPlayer.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                }
            }
        });

        mBgmPlayerSoundtrackTxt = (TextView)mPlayerRootView.findViewById(R.id.bgm_player_sound_track_txt);
        if(VESettings.IS_DEVICE_TABLET){
            TextViewCompat.setTextAppearance(mBgmPlayerSoundtrackTxt, R.style.bgm_player_text_style_t);
        }
        mBgmPlayerVideoTxt = (TextView)mPlayerRootView.findViewById(R.id.bgm_player_video_txt);
        if(VESettings.IS_DEVICE_TABLET){
            TextViewCompat.setTextAppearance(mBgmPlayerVideoTxt, R.style.bgm_player_text_style_t);
        }

    }

    public ViewGroup getPlayerView() {
        return mPlayerRootView;
    }

    /**
     * Starts only if audio focus is granted, then restarts polling. The removeMessages call before
     * the new 200 ms message keeps a second loop from running when play is called twice.
     */
    public void play() {
        if(mMediaPlayer != null) {
            // Starts as FAILED so that, without an AudioManager, the check below skips playback.
            int audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            if (mAudioManager != null && mAudioFocusListener != null) {
                audioFocusResult = mAudioManager.requestAudioFocus(mAudioFocusRequest);
            }
            VLog.d(TAG, "audio focus result:" + audioFocusResult);
            if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mBgmTrimSeekBar.setPreviewShow(true);
                mMediaPlayer.start();
                setPlayPauseButton(true);
                mTimeSyncHandler.removeMessages(0);
                mTimeSyncHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    }

    /**
     * Focus is abandoned even when nothing is playing, and the button always goes back to the play
     * icon. Pending polls are not cancelled here; the next tick sees the player stopped and does
     * not reschedule, so the loop ends itself.
     */
    public void pause() {
        if(mMediaPlayer != null) {
            if (mAudioManager != null && mAudioFocusListener != null) {
                mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
            }
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            setPlayPauseButton(false);
        }
    }

    /**
     * Polling is cancelled first so no tick touches the player after release. Afterwards
     * mMediaPlayer is null and play and pause do nothing until prepareMediaPlayer runs again.
     */
    public void stop() {
        VLog.d(TAG, "MediaPlayer stop");
        mTimeSyncHandler.removeMessages(0);
        if(mMediaPlayer != null) {
            if (mAudioManager != null && mAudioFocusListener != null) {
                mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
                VLog.d(TAG, "audioFocusAbandon : ");
            }

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setPlayPauseButton(boolean isPlay) {
        if(mPlayPauseButton != null) {
            mPlayPauseButton.setImageResource(
                    isPlay ? R.drawable.vs_list_pause_tint : R.drawable.vs_list_play_tint);
            mPlayPauseButton.setContentDescription(
                    isPlay ? mContext.getResources().getString(R.string.pause)
                            : mContext.getResources().getString(R.string.play));
        }
    }

    /**
     * Polling is cancelled only when the seek bar exists. The MediaPlayer itself stays alive; stop
     * releases it.
     */
    public void release() {
        if (mAudioManager != null && mAudioFocusListener != null) {
            mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
            VLog.d(TAG, "audioFocusAbandon : ");
        }
        if(mBgmTrimSeekBar != null) {
            mBgmTrimSeekBar.doRecycle();
            mTimeSyncHandler.removeMessages(0);
        }
    }

    /**
     * Discards any current player, clearing the seek bar to 100, and installs a fresh one with
     * listeners. prepareMediaPlayer sets the trim fields before calling this, so onPrepared can
     * restore them.
     */
    public void resetMediaPlayer() {
        VLog.d(TAG);
        mTimeSyncHandler.removeMessages(0);
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mBgmTrimSeekBar.clear(100);
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VLog.e(TAG, "onError : " + what);
                // Returning false reports the error as unhandled, which makes MediaPlayer also
                // call the completion listener. That pauses and rewinds to the trim start.
                return false;
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                VLog.e(TAG, "onPrepared");
                // Resets the seek bar to the real track length before any saved bounds are
                // reapplied.
                mBgmTrimSeekBar.clear(mMediaPlayer.getDuration());

                // A saved start means a saved selection is being restored. Example: start 5000
                // with end and play -1 on a 180000 ms track gives play 5000, end 180000, a seek to
                // 5000 and a length label of 02:55.
                if(mTrimStartTime != -1) {
                    if(mTrimPlayTime == -1) {
                        mTrimPlayTime = mTrimStartTime; //set default value
                    }
                    VLog.d(TAG, "start:" + mTrimStartTime);
                    VLog.d(TAG, "play:" + mTrimPlayTime);
                    VLog.d(TAG, "end:" + mTrimEndTime);

                    mBgmTrimSeekBar.setStartValue(mTrimStartTime);
                    mBgmTrimSeekBar.setPlayValue(mTrimPlayTime);
                    mMediaPlayer.seekTo(mTrimPlayTime);
                } else { //init
                    mTrimStartTime = 0;
                }
                if(mTrimEndTime != -1) {
                    mBgmTrimSeekBar.setEndValue(mTrimEndTime);
                } else {
                    mTrimEndTime = mMediaPlayer.getDuration();
                }

                mTotalTime = mMediaPlayer.getDuration();

                mBgmTimeTextView.setText(getFormattedTime(mTrimEndTime - mTrimStartTime));
                mBgmTimeTextView.setContentDescription( getTimeContentDescription(mTrimEndTime - mTrimStartTime));
                mTrimStartTextView.setText(getFormattedTime(mTrimStartTime));
                mTrimStartTextView.setContentDescription( getTimeContentDescription(mTrimStartTime));
                mTrimEndTextView.setText(getFormattedTime(mTrimEndTime));
                mTrimEndTextView.setContentDescription( getTimeContentDescription(mTrimEndTime));

                // Runs after the labels are set, so a focus refusal in play still leaves a fully
                // set-up but paused panel.
                if(mIsAutoPlaying) {
                    play();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                VLog.e(TAG, "onCompletion");
                // The polling handler usually stops at the selected end first. This covers
                // playback that runs to the real end of the track.
                pause();
                if(mTrimStartTime != -1) {
                    mediaPlayer.seekTo(mTrimStartTime);
                    if(mBgmTrimSeekBar != null) {
                        mBgmTrimSeekBar.setPlayValue(mTrimStartTime);
                    }
                }
            }
        });
    }

    /**
     * i_start, i_end and i_play are milliseconds, or -1 for unset, and are stored before the reset
     * so onPrepared sees them. If the preload path is empty and i_url is null, nothing changes at
     * all.
     */
    public void prepareMediaPlayer(final String i_url, final String i_preloadUrl,
                                   final boolean i_bAutoPlay, final int i_start, final int i_end, final int i_play) {
        VLog.d(TAG, "path:" + i_url + ", preloadPath:" + i_preloadUrl);
        // A non-empty preload path takes priority and is opened as an app asset. Otherwise i_url
        // goes straight to setDataSource as a path or URI.
        if(i_preloadUrl != null && i_preloadUrl.length() > 0) {
            mTrimStartTime = i_start;
            mTrimEndTime = i_end;
            mTrimPlayTime = i_play;
            mIsAutoPlaying = i_bAutoPlay;
            resetMediaPlayer();
            try {
                AssetFileDescriptor afd = mContext.getAssets().openFd(i_preloadUrl);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed right after setDataSource, which leaves the player
                // holding the stream.
                afd.close();
                mMediaPlayer.prepare();
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(i_url != null) {
            mTrimStartTime = i_start;
            mTrimEndTime = i_end;
            mTrimPlayTime = i_play;
            mIsAutoPlaying = i_bAutoPlay;
            resetMediaPlayer();
            try {
                mMediaPlayer.setDataSource(i_url);
                mMediaPlayer.prepare();
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes left over after hours, and seconds left over after
     * whole minutes. 3725000 gives 01:02:05; 95000 has no hour, so it gives 01:35.
     */
    private String getFormattedTime(final int i_time) {
        final int hour = (int) TimeUnit.MILLISECONDS.toHours(i_time);
        final int min = (int)(TimeUnit.MILLISECONDS.toMinutes(i_time) - TimeUnit.HOURS.toMinutes(hour));
        final int sec = (int)(TimeUnit.MILLISECONDS.toSeconds(i_time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(i_time)));

        if(hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            return String.format("%02d:%02d", min, sec);
        }
    }

    public int getStartTime() {
        return mTrimStartTime;
    }

    public int getEndTime() {
        return mTrimEndTime;
    }

    /**
     * Updated by polling and reset to the start at the range end; dragging thumbs does not change
     * it.
     */
    public int getPlayTime() {
        return  mTrimPlayTime;
    }

    /**
     * Builds the spoken form with the same split, skipping zero units. 3725000 gives 1, the hour
     * word, 2, the minute word, 5, the second word; 0 gives an empty string.
     */
    private String getTimeContentDescription(final int i_time) {
        final int hour = (int) TimeUnit.MILLISECONDS.toHours(i_time);
        final int min = (int)(TimeUnit.MILLISECONDS.toMinutes(i_time) - TimeUnit.HOURS.toMinutes(hour));
        final int sec = (int)(TimeUnit.MILLISECONDS.toSeconds(i_time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(i_time)));

        StringBuffer sb = new StringBuffer();
        String hourStr = mContext.getResources().getString(R.string.dialog_file_info_hour);
        String minStr = mContext.getResources().getString(R.string.timer_minute);
        String secStr = mContext.getResources().getString(R.string.sp_SECOND_NORMAL);
        if (hour != 0) {
            sb.append(String.format(Locale.getDefault(), "%d", hour));
            sb.append(hourStr);
        }
        if (min != 0) {
            sb.append(String.format(Locale.getDefault(), "%d", min));
            sb.append(minStr);
        }
        if (sec != 0) {
            sb.append(String.format(Locale.getDefault(), "%d", sec));
            sb.append(secStr);
        }

        return sb.toString();
    }

    /**
     * Reads -1 until a track is prepared. The setter overwrites the value from onPrepared.
     */
    public int getmTotalTime() {
        return mTotalTime;
    }

    public void setmTotalTime(int mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    /**
     * Holds the player weakly so queued messages do not keep it alive; once it is collected, a
     * tick only logs.
     */
    private static final class TimeSyncHandler extends Handler {
        WeakReference<VEBGMPlayer> playerRef;

        TimeSyncHandler(VEBGMPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VEBGMPlayer vbp = playerRef.get();
            if (vbp != null) {
                if(vbp.mMediaPlayer != null && vbp.mBgmTrimSeekBar != null) {
                    if(vbp.mMediaPlayer.isPlaying()) {
                        int current = vbp.mMediaPlayer.getCurrentPosition();

                        // Compares against the seek bar's selected end, not mTrimEndTime, so the
                        // bar's thumbs decide where playback stops. Because polling runs every 200
                        // ms, playback can pass the end by up to about that much.
                        if(current < vbp.mBgmTrimSeekBar.getSelectedEndValue()) {
                            vbp.mBgmTrimSeekBar.setPlayValue(current);
                            vbp.mTrimPlayTime = current;
                            // Reschedules only while inside the range, so pausing or reaching the
                            // end ends the loop.
                            sendEmptyMessageDelayed(0, 200);
                        } else {
                            // pause also abandons focus. Then the player, the saved play time and
                            // the marker all go back to the selected start, so the next play
                            // repeats the range.
                            vbp.pause();
                            vbp.mMediaPlayer.seekTo(vbp.mBgmTrimSeekBar.getSelectedStartValue());
                            vbp.mTrimPlayTime = vbp.mBgmTrimSeekBar.getSelectedStartValue();
                            vbp.mBgmTrimSeekBar.setPlayValue(vbp.mBgmTrimSeekBar.getSelectedStartValue());
                        }
                    }
                }
            } else {
                VLog.d(TAG, "vbp null");
            }
        }
    }
}
