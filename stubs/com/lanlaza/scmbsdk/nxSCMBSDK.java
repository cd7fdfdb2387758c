package com.lanlaza.scmbsdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK that keeps slow-motion entries and embedded images with a video file.
 * The real one writes them into the file; this one keeps them in a small hidden side file next to
 * it (".name.scmb"), written at each set and read back by the next instance for that path.
 */
public class nxSCMBSDK {
    private final File mStore;
    private nxSCMBEntry[] mEntries = new nxSCMBEntry[0];
    private nxImageEntry[] mImages;

    private nxSCMBSDK(File media) {
        mStore = new File(media.getParentFile(), "." + media.getName() + ".scmb");
        read();
    }

    /** An instance for the file at path; null when there is no such file. */
    public static nxSCMBSDK createInstance(String path) {
        if (path == null) return null;
        File f = new File(path);
        if (!f.isFile()) return null;
        return new nxSCMBSDK(f);
    }

    public void destroyInstance() {
        mEntries = null;
        mImages = null;
    }

    /** The entries kept for the file, in the order given; empty when none. */
    public nxSCMBEntry[] getEntries() {
        return mEntries;
    }

    /** Replaces the entries (null or an empty array clears them; null slots are left out). */
    public void setEntries(nxSCMBEntry[] entries) {
        List<nxSCMBEntry> kept = new ArrayList<nxSCMBEntry>();
        if (entries != null) {
            for (nxSCMBEntry e : entries) {
                if (e != null) kept.add(e);
            }
        }
        mEntries = kept.toArray(new nxSCMBEntry[0]);
        write();
    }

    /** The images kept for the file; null when none. */
    public nxImageEntry[] getImageEntries() {
        return mImages;
    }

    /** Replaces the images (null slots are left out). */
    public void setImageEntries(nxImageEntry[] images) {
        List<nxImageEntry> kept = new ArrayList<nxImageEntry>();
        if (images != null) {
            for (nxImageEntry e : images) {
                if (e != null) kept.add(e);
            }
        }
        mImages = kept.isEmpty() ? null : kept.toArray(new nxImageEntry[0]);
        write();
    }

    private void read() {
        if (!mStore.isFile()) return;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(mStore));
            try {
                nxSCMBEntry[] entries = new nxSCMBEntry[in.readInt()];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new nxSCMBEntry(in.readInt(), in.readLong(), in.readLong());
                }
                int count = in.readInt();
                nxImageEntry[] images = count > 0 ? new nxImageEntry[count] : null;
                for (int i = 0; i < count; i++) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    images[i] = new nxImageEntry(data);
                }
                mEntries = entries;
                mImages = images;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // unreadable store: nothing kept
        }
    }

    private void write() {
        boolean empty = mEntries.length == 0 && mImages == null;
        if (empty) {
            mStore.delete();
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(mStore));
            try {
                out.writeInt(mEntries.length);
                for (nxSCMBEntry e : mEntries) {
                    out.writeInt(e.getSpeed());
                    out.writeLong(e.getStartMs());
                    out.writeLong(e.getEndMs());
                }
                out.writeInt(mImages == null ? 0 : mImages.length);
                if (mImages != null) {
                    for (nxImageEntry img : mImages) {
                        out.writeInt(img.getData().length);
                        out.write(img.getData());
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // not writable: kept in this instance only
        }
    }
}
