/*
 * Opens the editor on one external-storage video per tap, stepping through the device's videos in
 * turn. A tap on the text view starts an asynchronous MediaStore query through QueryHandler. When
 * the cursor arrives, onQueryComplete picks the row at the static position sCurPos, launches
 * VEMainActivity with that video's content URI and advances the position. mQueryInProgress is set
 * before the query and cleared at the end of onQueryComplete, so taps made while a query is
 * pending start nothing.
 */
package com.lge.videostudio.player;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.main.VEMainActivity;
import com.lge.videostudio.util.VLog;

/**
 * monkey test activity
 */

public class Monkey extends Activity {
    private static final String TAG = "Monkey";

    private AsyncQueryHandler mQueryHandler = null;
    private TextView tv = null;
    /**
     * True from requestQuery until onQueryComplete finishes, so repeated taps do not stack
     * queries.
     */
    private boolean mQueryInProgress;

    /**
     * Static, so the next row to open carries over across instances of this activity in the same
     * process; it wraps to 0 when it reaches the row count.
     */
    public static int sCurPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monkey_main);

        tv = (TextView) findViewById(R.id.monkey_textview);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mQueryInProgress){
                    requestQuery(Monkey.this);
                }
            }
        });
    }

    public void requestQuery(Context c) {
        mQueryInProgress = true;
        mQueryHandler = new QueryHandler(c.getContentResolver());

        try {
            mQueryHandler.startQuery(0, null,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            VLog.e(TAG, "startQuery Error.");
        }
    }

    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Example with 3 videos: sCurPos 3 is out of range, so it resets to 0, row 0 is
                // opened and sCurPos becomes 1.
                if (sCurPos < cursor.getCount()) {
                    // keep it;
                } else {
                    sCurPos = 0;
                }
                cursor.moveToPosition(sCurPos);

                VLog.d(TAG, "onQueryComplete : token is " + token);
                VLog.d(TAG, "curPos is " + sCurPos);
                VLog.d(TAG, "cursor.getColumnNames().toString() "
                        + cursor.getColumnNames().toString());
                VLog.d(TAG, "cursor.getColumnName(0) " + cursor.getColumnName(0));
                VLog.d(TAG, "cursor.getCount()" + cursor.getCount());
                VLog.d(TAG, "cursor.getColumnCount()" + cursor.getColumnCount());

                int nIdx = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                VLog.d(TAG, "nIdx is " + nIdx);
                int nId = 0;
                try {
                    nId = cursor.getInt(nIdx);
                    VLog.d(TAG, "nId: " + nId);
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }

                // Builds the item URI by appending the _ID to the collection URI; this is the form
                // VEMainActivity receives as intent data.
                Uri videoItemUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(nId));
                Intent intent = new Intent(Monkey.this, VEMainActivity.class);
                intent.setData(videoItemUri);
                startActivity(intent);

                sCurPos++;

            }

            // Closes the cursor whenever one was returned, including an empty result where nothing
            // is launched, then reopens the tap gate.
            if (cursor != null) {
                cursor.close();
            }

            mQueryInProgress = false;
        }
    }

}
