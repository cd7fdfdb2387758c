/*
 * Keeps an in-memory list of collage entries drawn from installed overlay asset packages, with one
 * shared instance per app package. getInstance builds the instance, runs the c calls on the
 * cache-dir package folder and then rescans. installPackageFromInternal and
 * uninstallPackageFromInternal repeat that c sequence before rescanning through loadCollage.
 * Lookups by id or style read the list under m_collageEntryLock. Each AssetCollage pulls its JSON
 * text lazily through AssetPackageJsonToString, and applyCollageView feeds that text to a
 * CollageView unless the package has expired.
 */
package com.lanlaza.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanlaza.app.common.nexasset.assetpackage.AssetPackageReader;
import com.lanlaza.app.common.nexasset.assetpackage.c;
import com.lanlaza.app.common.nexasset.assetpackage.f;
import com.lanlaza.app.common.util.b;
import com.lanlaza.collage.utils.MakeAssetPackage;
import com.lanlaza.kminternal.kinemaster.config.a;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AssetCollageManager {
    public static final int kCollageStyle_Frame = 1;
    public static final int kCollageStyle_Free = 2;
    /**
     * Every method that walks or changes this list holds m_collageEntryLock. resolveCollage clears
     * and refills it in place, so the list object itself is never replaced.
     */
    private List<AssetCollage> collageEntries = new ArrayList();
    /**
     * Built on the first getAssetCollages() call as a read-only wrapper over collageEntries, so it
     * shows later rescans without being rebuilt.
     */
    private List<AssetCollage> externalView_collageEntries = null;
    private Object m_collageEntryLock = new Object();


    private static AssetCollageManager sSingleton = null;

    private static final String TAG = "AssetCollageMan";
    /**
     * Static, so the context of the most recently constructed instance is the one every method
     * uses. getInstance compares its package name to detect a different app.
     */
    private static Context mAppContext;

    
    private AssetCollageManager(Context context) {
        AssetCollageManager.mAppContext = context;
    }

    /**
     * Clears the list, then keeps only installed overlay items that are not hidden and are of
     * collage type, and, when expireRemove is true, are not expired. Each kept item goes through
     * promote, so every entry created here has style kCollageStyle_Frame.
     */
    private void resolveCollage(boolean expireRemove) {
        synchronized (m_collageEntryLock) {
            collageEntries.clear();
            nexAssetPackageManager am = nexAssetPackageManager.getAssetPackageManager(mAppContext);
            for (nexAssetPackageManager.Item item : am.getInstalledAssetItems(nexAssetPackageManager.Category.overlay)) {
                Log.d(TAG, "resolveCollage() id="+item.id());
                if (!item.hidden()) {
                    if (expireRemove) {
                        if (nexAssetPackageManager.getAssetPackageManager(mAppContext).checkExpireAsset(item.packageInfo()))
                            continue;
                    }
                    if (item.type() == nexAssetPackageManager.ItemMethodType.ItemCollage) {
                        AssetCollage obj = AssetCollage.promote(item);
                        collageEntries.add(obj);
                    }
                }
            }
        }
    }

    /**
     * Drops the cached instance when the caller's package name differs from the stored context's,
     * then creates one lazily. If manager.b throws IOException, the stack trace is printed and the
     * instance is still returned with an empty list, since loadCollage was skipped.
     */
    public static AssetCollageManager getInstance(Context context) {
        if (null != sSingleton && !mAppContext.getPackageName().equals(context.getPackageName())) {
            sSingleton = null;
        }

        if (null == sSingleton) {
            sSingleton = new AssetCollageManager(context);
            String internalPackagePath = sSingleton.getInternalPackagePath();
            File packagePathFile = new File(internalPackagePath);
            c manager = c.a();
            manager.a(packagePathFile);
            try {
                manager.b(packagePathFile);
                sSingleton.loadCollage(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sSingleton;
    }

    public void loadCollage(boolean expireRemove) {
        resolveCollage(expireRemove);
    }

    /**
     * Collects, in list order, the ids of entries whose style equals the argument. Returns an
     * empty array when none match; for example, asking for kCollageStyle_Free after a plain rescan
     * gives an empty array, since promote only sets kCollageStyle_Frame.
     */
    public String[] getAssetCollages(int style) {
        synchronized (m_collageEntryLock) {
            List<String> BgmList = new ArrayList();
            for (AssetCollage item : collageEntries) {
                if (item.getStyle() == style) {
                    BgmList.add(item.id());
                }
            }

            String[] ret = new String[BgmList.size()];
            for (int I = 0; I < ret.length; I++) {
                ret[I] = BgmList.get(I);
            }
            return ret;
        }
    }

    /**
     * Returns the first entry whose id equals id exactly, or null. String.compareTo throws
     * NullPointerException for a null id, and an entry holding a null id would fail the same way.
     */
    public AssetCollage getAssetCollage(String id) {
        synchronized (m_collageEntryLock) {
            for (AssetCollage item : collageEntries) {
                if (item.id().compareTo(id) == 0) {
                    return item;
                }
            }
        }
        return null;
    }

    public List<AssetCollage> getAssetCollages() {
        if (externalView_collageEntries == null)
            externalView_collageEntries = Collections.unmodifiableList(collageEntries);
        return externalView_collageEntries;
    }

    /**
     * Applies the same style filter as getAssetCollages(int) but returns the entry objects
     * themselves rather than their ids.
     */
    public AssetCollage[] getAssetCollages1(int style) {
        synchronized (m_collageEntryLock) {
            List<AssetCollage> BgmList = new ArrayList();
            for (AssetCollage item : collageEntries) {
                if (item.getStyle() == style) {
                    BgmList.add(item);
                }
            }

            AssetCollage[] ret = new AssetCollage[BgmList.size()];
            for (int I = 0; I < ret.length; I++) {
                ret[I] = BgmList.get(I);
            }
            return ret;
        }
    }

    /**
     * Unknown ids are ignored silently, and an expired package only logs, leaving the view as it
     * was. Otherwise getData may read the package file on its first use.
     */
    public void applyCollageView(CollageView view, String assetId) {
        AssetCollage collage = getAssetCollage(assetId);
        if (collage != null) {
            if (nexAssetPackageManager.checkExpireAsset(collage.packageInfo()) ) {
                Log.d(TAG,"applyProjectBGM expire Id="+assetId);
            } else {
                view.loadFromSaveString(collage.getData());
            }
        }
    }

    //------- user collage -------
    public String getInternalPackagePath() {
        // Returns a folder inside the app cache dir, e.g. <cacheDir>/overlayCollage; getInstance
        // and both internal install paths point c at it.
        return mAppContext.getCacheDir().getAbsolutePath() + File.separator + "overlayCollage";
    }

    /**
     * Writes a one-collage package into the internal folder, reruns the c calls and rescans, then
     * looks the new entry up. Returns null on IOException, and also when the rescan did not keep
     * the new id because it is hidden, expired or not of collage type.
     */
    public AssetCollage installPackageFromInternal(Bitmap thumb, String name, String saveData) {

        boolean result = false;

        String internalPackagePath = getInternalPackagePath();
        File packagePathFile = new File(internalPackagePath);

        // The random suffix keeps ids unique when a name repeats: name "Trip" gives "user.Trip."
        // followed by a 36-character UUID string.
        String uid = "user." + name + "." + UUID.randomUUID().toString();

        MakeAssetPackage.makeSingleCollagePackage(packagePathFile.getAbsolutePath(), name, uid, thumb, saveData);

        c manager = c.a();
        manager.a(packagePathFile);
        try {
            manager.b(packagePathFile);
            // Set only after manager.b returns, so a thrown IOException leads to the null return.
            result = true;
            loadCollage(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result) {
            return getAssetCollage(uid);
        }
        return null;
    }

    public void uninstallPackageFromInternal(String pkgName) {
        String internalPackagePath = getInternalPackagePath();
        File packagePathFile = new File(internalPackagePath);

        // pkgName is appended to the internal folder path, so it names an entry inside that
        // folder.
        String packagePath = packagePathFile.getAbsolutePath() + File.separator + pkgName;
        MakeAssetPackage.removeInternalPackage(packagePath);
        c manager = c.a();
        manager.a(packagePathFile);
        try {
            manager.b(packagePathFile);
            loadCollage(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the id is not in the list. Removes the entry from the local list directly
     * instead of rescanning, so the other entries are left as they were.
     */
    public void uninstallPackageById(String uid) {
        AssetCollage userCollage = getAssetCollage(uid);
        if (userCollage == null)
            return;

        nexAssetPackageManager assetPackageManager = nexAssetPackageManager.getAssetPackageManager(a.a().b());
        assetPackageManager.uninstallPackageById(uid);
        synchronized (m_collageEntryLock) {
            collageEntries.remove(userCollage);
        }
    }


    /**
     * Applies one change to the list. Removal drops the first entry with the item's id. Insertion
     * appends a new non-hidden entry without checking for duplicates or expiry; because promote is
     * not used, its style stays 0, so style lookups for 1 or 2 skip it.
     */
    boolean updateCollage(boolean insert,int index, nexAssetPackageManager.Item item)
    {
        synchronized (m_collageEntryLock) {
            Log.d(TAG,"updateMedia("+insert+","+index+","+item.packageInfo().assetIdx()+")");
            if (!insert) {
                // remove
                for (AssetCollage entry : collageEntries) {
                    if (entry.id().compareTo(item.id()) == 0) {
                        collageEntries.remove(entry);
                        // Leaving the loop right after remove avoids a
                        // ConcurrentModificationException from the for-each iterator.
                        break;
                    }
                }
            }
            else {
                if (!item.hidden()) {
                    AssetCollage obj = new AssetCollage(item);
                    collageEntries.add(obj);
                }
            }

            return false;
        }
    }


    /**
     * Reads, as text, the package file named by the c lookup for id. Returns null when the lookup
     * fails, when c.a().a(...) is true for its package, when the reader cannot open, when the
     * stream is null, or on IOException.
     */
    private static String AssetPackageJsonToString(String id) {
        f collageInfo = c.a().c(id);
        if (collageInfo == null) {
            Log.e(TAG, "AssetPackageJsonToString info fail=" + id);
            return null;
        }
        if (c.a().a(collageInfo.getAssetPackage())) {
            Log.e(TAG, "AssetPackageJsonToString expire id=" + id);
            return null;
        }
        AssetPackageReader reader = null;

        try {
            reader = AssetPackageReader.a(a.a().b(), collageInfo.getPackageURI(), collageInfo.getAssetPackage().getAssetId());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        InputStream stream = null;
        try {
            stream = reader.a(collageInfo.getFilePath());
            if (stream != null) {
                InputStreamReader inputReader = new InputStreamReader(stream);
                BufferedReader buffReader = new BufferedReader(inputReader);

                StringBuilder jsonCode = new StringBuilder();
                String s = null;
                // Each line gets a trailing newline, so lines "a" and "b" come back as "a\nb\n".
                // Since readLine strips the endings, \r\n endings become \n.
                while ((s = buffReader.readLine()) != null) {
                    jsonCode.append(s);
                    jsonCode.append("\n");
                }
                
                stream.close();
                return jsonCode.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit after the reader is opened, including the successful return.
            b.a(reader);
        }
        return null;
    }

    /**
     * Collage entry built on the package manager's item type; style and data are the
     * collage-specific parts.
     */
    public static class AssetCollage extends nexAssetPackageManager.ItemEnt {
        private int style;
        private String data;
        private boolean userSavedData;

        private int frameCount;

        public int getFrameCount() {
            return frameCount;
        }

        AssetCollage(nexAssetPackageManager.Item item) {
            super(item);
        }


        /**
         * The only place in the class that assigns style. resolveCollage uses it, so its entries
         * are frame-style.
         */
        public static AssetCollage promote(nexAssetPackageManager.Item i)
        {
            AssetCollage ColEnt = new AssetCollage(i);
            ColEnt.style = AssetCollageManager.kCollageStyle_Frame;
            return ColEnt;
        }

        public boolean isUserSavedData() {
            return userSavedData;
        }

        public int getStyle() {
            return style;
        }

        /**
         * Caches the text on the first successful read. A null result is not cached, so a failing
         * read is retried on each call.
         */
        public String getData() {
            if(data != null)
            {
                return data;
            }
            data = AssetPackageJsonToString(this.id);
            return data;
        }

        /**
         * Reports the entry as deletable whenever userSavedData is set; otherwise it defers to the
         * base item.
         */
        @Override
        public boolean isDelete() {
            if (userSavedData)
                return true;
            return super.isDelete();
        }
    }
}
