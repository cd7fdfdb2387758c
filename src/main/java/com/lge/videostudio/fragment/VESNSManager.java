package com.lge.videostudio.fragment;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.widget.ShareActionProviderEx;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VESNSManager {
    private static final String TAG = "VESNSManager";

    private Context mContext;
    private ShareActionProviderEx mShareActionProviderEx;
    private ArrayList<SNSData> mDefinedSNSList = new ArrayList<>();
    /**
     * Rebuilt on every update. getSortedSNSList hands out this same instance, so callers see later
     * clears and rebuilds.
     */
    private ArrayList<SNSData> mSortedSNSList = new ArrayList<>();

    public VESNSManager(Context context) {
        mContext = context;
        mShareActionProviderEx = new ShareActionProviderEx(mContext);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        mShareActionProviderEx.setShareIntent(intent);

        parseSNSList();
    }

    private void parseSNSList() {
        mDefinedSNSList.clear();

        String[] snsList = mContext.getResources().getStringArray(R.array.sns_list);
        for (int i = 0; i < snsList.length; i++) {
            SNSData snsData = new SNSData(snsList[i]);
            mDefinedSNSList.add(snsData);
        }
    }

    private LinkedHashMap<ResolveInfo, Float> getInstalledApps() {
        VLog.i(TAG);
        return mShareActionProviderEx.getSortedListAndWeight();
    }

    public void updateSortedSNSList() {
        VLog.d(TAG);

        mSortedSNSList.clear();

        LinkedHashMap<ResolveInfo, Float> installedAppEntrySet = getInstalledApps();
        // Listed entries are gathered in sns_list order. A package with several resolved
        // activities adds one entry per activity.
        List<Map.Entry<ResolveInfo, Float>> definedEntryList = new ArrayList<>();
        for (SNSData snsData : mDefinedSNSList) {
            for (Map.Entry<ResolveInfo, Float> entry : installedAppEntrySet.entrySet()) {
                if (snsData.getPackageName().equals(entry.getKey().activityInfo.packageName)) {
                    definedEntryList.add(entry);
                }
            }
        }

        VLog.i(TAG, "definedEntryList.size = " + definedEntryList.size());

        boolean isDrawn = false;
        // A LinkedList, because the listed entries are inserted part-way through it.
        List<Map.Entry<ResolveInfo, Float>> undefinedEntryList = new LinkedList<>();
        for (Map.Entry<ResolveInfo, Float> entry : installedAppEntrySet.entrySet()) {
            isDrawn = false;
            for (SNSData snsData : mDefinedSNSList) {
                if (snsData.getPackageName().equals(entry.getKey().activityInfo.packageName)) {
                    isDrawn = true;
                }
            }
            if (!isDrawn) {
                undefinedEntryList.add(entry);
            }
        }

        VLog.i(TAG, "undefinedEntryList.size = " + undefinedEntryList.size());

        // merge the predefined entries into the list ordered by weight
        for (int i = definedEntryList.size() - 1; i > -1; i--) {
            Map.Entry<ResolveInfo, Float> entry = definedEntryList.get(i);
            boolean isAdded = false;
            for (int j = 0; j < undefinedEntryList.size(); j++) {
                if (entry.getValue() >= undefinedEntryList.get(j).getValue()) {
                    undefinedEntryList.add(j, entry);
                    isAdded = true;
                    break;
                }
            }
            // Taken when the weight is below every existing entry, or when there are no unlisted
            // entries, so the entry is appended at the end.
            if (!isAdded) {
                undefinedEntryList.add(entry);
            }
        }

        for (Map.Entry<ResolveInfo, Float> entry : undefinedEntryList) {
            Object o = entry.getKey();
            ResolveInfo info = (ResolveInfo) o;
            VLog.i(TAG, info.activityInfo.packageName + " weight = " + entry.getValue());
            // Builds a new SNSData from the resolved activity instead of reusing the entry in
            // mDefinedSNSList.
            SNSData snsData = new SNSData(info.activityInfo.packageName);
            mSortedSNSList.add(setSNSData(snsData, info));
        }
    }

    private SNSData setSNSData(SNSData snsData, ResolveInfo info) {
        snsData.setName(info.loadLabel(mContext.getPackageManager()).toString());
        snsData.setActivityName(info.activityInfo.name);
        snsData.setIcon(info.loadIcon(mContext.getPackageManager()));
        snsData.setIconRes(info.getIconResource());
        return snsData;
    }

    public void activitySelected(String componentName) {
        VLog.d(TAG, "activity selected : " + componentName);
        mShareActionProviderEx.activitySelected(componentName);
        updateSortedSNSList();
    }

    public ArrayList<SNSData> getSortedSNSList() {
        return mSortedSNSList;
    }

    public void clearSortedSNSList() {
        mSortedSNSList.clear();
    }

    /**
     * The system sends this broadcast to the IntentSender when the user picks a target in the
     * chooser. Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across calls.
     */
    public Intent getChooserIntent(String outputPath) {
        VLog.d(TAG);

        Intent intent = new Intent("com.lge.videostudio.ACTION_SHARE_APP_SELECT");
        PendingIntent associatedPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The base intent is empty, so the rows come from the labeled initial intents attached
        // below.
        Intent chooserIntent = Intent.createChooser(new Intent(), mContext.getString(R.string.sp_sharevia_NORMAL), associatedPendingIntent.getIntentSender());
        List<LabeledIntent> intentList = new ArrayList<>();
        for (SNSData snsData : getSortedSNSList()) {
            Intent extraIntent = getShareIntent(snsData, outputPath);
            // Each row is labeled with the app's name and icon resource, and the package name is
            // given as the source package for that resource.
            intentList.add(new LabeledIntent(extraIntent, snsData.getPackageName(), snsData.getName(), snsData.getIconRes()));
        }
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        VLog.d(TAG, "extra size = " + extraIntents.length);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        return chooserIntent;
    }

    private Intent getShareIntent(SNSData snsData, String outputPath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, VEUtils.getUriFromFilePath(mContext.getContentResolver(), outputPath));
        // Targets the exact activity, so the send goes straight to that app.
        shareIntent.setComponent(new ComponentName(snsData.getPackageName(), snsData.getActivityName()));
        return shareIntent;
    }

    /**
     * Holds one share target: package, activity class, label, and both the icon Drawable and its
     * resource id.
     */
    public class SNSData {
        private String mPackageName;
        private String mName;
        private String mActivityName;
        private int mIconRes;
        private Drawable mIcon;

        public SNSData(String packageName) {
            mPackageName = packageName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public void setIcon(Drawable icon) {
            mIcon = icon;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        public String getActivityName() {
            return mActivityName;
        }

        public void setActivityName(String activityName) {
            mActivityName = activityName;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public void setIconRes(int iconRes) {
            mIconRes = iconRes;
        }
    }
}
