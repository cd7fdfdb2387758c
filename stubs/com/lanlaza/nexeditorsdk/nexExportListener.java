package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

/** Stand-in for the listener of nexEngine.export(nexExportFormat, ...). */
public interface nexExportListener {
    void onExportFail(nexEngine.nexErrorCode errorCode);

    void onExportProgress(int percent);

    void onExportDone(Bitmap bitmap);
}
