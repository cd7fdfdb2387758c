/*
 * Stand-in for the phone platform's LGContext, the entry to its extra system services.
 * Only "smartcover" is served (a SmartCoverManager of a plain device); other names give null.
 */
package com.lge.systemservice.core;

import android.content.Context;

public class LGContext {
    private final Context mContext;

    public LGContext(Context context) {
        mContext = context;
    }

    public Object getLGSystemService(String name) {
        if ("smartcover".equals(name)) {
            return new SmartCoverManager(mContext);
        }
        return null;
    }
}
