/*
 * Builds a spoken duration from a seek time in milliseconds and announces it through the view's
 * accessibility event, using localized hour, minute and second words.
 */
package com.lge.videostudio.util;

import android.content.Context;
import android.view.View;

import com.lge.videostudio.R;

import java.util.Locale;

public class VETalkbackUtils {

    private static final int MSEC_PER_SEC = 1000;
    private static final int SEC_PER_HOUR = 3600;
    private static final int MIN_PER_HOUR = 60;

    /**
     * Example: 3,725,000 ms gives 3725 s, so hours = 1, min = 62 % 60 = 2 and sec = 5, producing
     * "1", hour, "2", minute, "5", second. Zero parts are skipped, so a time under one second
     * announces an empty string. Nothing is announced when context is null.
     */
    public static void announceSeekTime(View view, int seekTimeMillis, Context context) {
        if (context != null) {
            StringBuffer buffer = new StringBuffer();
            String hour = context.getResources().getString(R.string.dialog_file_info_hour);
            String minute = context.getResources().getString(R.string.timer_minute);
            String second = context.getResources().getString(R.string.sp_SECOND_NORMAL);
            if (seekTimeMillis != 0) {
                int totalSecond = (seekTimeMillis / MSEC_PER_SEC);
                int hours = totalSecond / SEC_PER_HOUR;
                int min = (totalSecond / MIN_PER_HOUR) % MIN_PER_HOUR;
                int sec = totalSecond % MIN_PER_HOUR;
                if (hours != 0) {
                    buffer.append(String.format(Locale.getDefault(), "%d", hours));
                    buffer.append(hour);
                }
                if (min != 0) {
                    buffer.append(String.format(Locale.getDefault(), "%d", min));
                    buffer.append(minute);
                }
                if (sec != 0) {
                    buffer.append(String.format(Locale.getDefault(), "%d", sec));
                    buffer.append(second);
                }
            }
            // The view must be non-null once context is non-null.
            view.announceForAccessibility(buffer);
        }
    }
}
