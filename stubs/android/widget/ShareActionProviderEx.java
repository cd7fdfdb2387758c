/*
 * Stand-in for the phone platform's share provider. It lists the activities Android's package
 * manager offers for the share intent, weighted by how often each was chosen before (kept in the
 * app's shared preferences) and sorted by that weight. activitySelected only records a choice:
 * the chooser or menu that reported it has already started the activity.
 */
package android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareActionProviderEx {
    private static final String HISTORY = "share_history";

    private final Context mContext;
    private Intent mShareIntent;

    public ShareActionProviderEx(Context context) {
        mContext = context;
    }

    public void setShareIntent(Intent intent) {
        mShareIntent = intent;
    }

    public LinkedHashMap<ResolveInfo, Float> getSortedListAndWeight() {
        LinkedHashMap<ResolveInfo, Float> result = new LinkedHashMap<>();
        if (mShareIntent == null) {
            return result;
        }
        final SharedPreferences history = history();
        List<ResolveInfo> targets = new ArrayList<>(
                mContext.getPackageManager().queryIntentActivities(mShareIntent, 0));
        // stable sort: equal weights keep the package manager's order
        Collections.sort(targets, (a, b) -> Float.compare(
                history.getFloat(b.activityInfo.name, 0f), history.getFloat(a.activityInfo.name, 0f)));
        for (ResolveInfo info : targets) {
            result.put(info, history.getFloat(info.activityInfo.name, 0f));
        }
        return result;
    }

    /** Records that the activity with this class name was chosen. */
    public void activitySelected(String activityName) {
        if (activityName == null) {
            return;
        }
        SharedPreferences history = history();
        history.edit().putFloat(activityName, history.getFloat(activityName, 0f) + 1f).apply();
    }

    private SharedPreferences history() {
        return mContext.getSharedPreferences(HISTORY, Context.MODE_PRIVATE);
    }
}
