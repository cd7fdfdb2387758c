/*
 * Builds an asset package folder on disk, and can zip a directory or delete one recursively.
 * makeSingleCollagePackage creates <path>/<id>/overlay/collage. It writes packageinfo.json at the
 * package root, then _info.json, the caller's collage.json and a PNG of the bitmap into the item
 * folder. The three public methods share no state, and each takes its paths from the caller.
 */
package com.lanlaza.collage.utils;

import android.graphics.Bitmap;

import com.lanlaza.app.common.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MakeAssetPackage {
    public static boolean makeSingleCollagePackage(String path, String assetName, String id, Bitmap bitmap, String json){
        // ret becomes true only after _info.json is written, and the later writes reset it on
        // failure. A failure writing packageinfo.json is only logged and does not change the
        // result.
        boolean ret = false;

        File makeDir, subDir;
        makeDir = new File(path+File.separator+id);
        subDir = new File(makeDir.getAbsolutePath()+File.separator+"overlay"+File.separator+"collage");
        // The mkdirs results are ignored. If a folder cannot be created, the FileOutputStream
        // constructors below throw FileNotFoundException, and the later writes report that through
        // ret.
        makeDir.mkdirs();
        subDir.mkdirs();

        // assetName is escaped, so a name like a"b is written as "a\"b". The id is inserted raw in
        // assetinfo, so it must not contain quotes or backslashes.
        String packageinfo = "{\n" +
                "    \"minVersionCode\": 4,\n" +
                "    \"assetName\": {\n" +
                "        \"en\": \""+escapeJson(assetName)+"\"\n" +
                "    },\n" +
                "    \"itemRoots\": [\n" +
                "        \"overlay/collage\"\n" +
                "    ],\n" +
                "    \"format\": \"com.kinemaster.assetpackage\",\n" +
                "    \"targetVersionCode\": 4,\n" +
                "    \"SDKLevel\": 4,\n" +
                "    \"packageContentVersion\": 1\n" +
                "}";

        // "filename" and "icon" refer to the collage.json and collage.png written below into the
        // same folder as this _info.json.
        String assetinfo ="{\n" +
                "    \"id\": \""+id+"\",\n" +
                "    \"filename\": \"collage.json\",\n" +
                "    \"icon\": \"collage.png\",\n" +
                "    \"label\": {\n" +
                "        \"en\": \""+escapeJson(assetName)+"\"\n" +
                "    },\n" +
                "    \"hidden\": \"False\",\n" +
                "    \"type\": \"nex.collage\"\n" +
                "}";

        try {
            FileOutputStream out = new FileOutputStream(makeDir.getAbsolutePath()+File.separator+"packageinfo.json");
            try {
                out.write(packageinfo.getBytes());
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        try {
            FileOutputStream out = new FileOutputStream(subDir.getAbsolutePath()+File.separator+"_info.json");
            try {
                out.write(assetinfo.getBytes());
            } finally {
                out.close();
            }
            ret = true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            ret = false;
        } catch (IOException e2) {
            e2.printStackTrace();
            ret = false;
        }

        try {
            FileOutputStream out = new FileOutputStream(subDir.getAbsolutePath()+File.separator+"collage.json");
            try {
                out.write(json.getBytes());
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            ret = false;
        } catch (IOException e2) {
            e2.printStackTrace();
            ret = false;
        }

        try {
            File makeFile = new File(subDir.getAbsolutePath()+File.separator+"collage.png");
            // createNewFile returns false when the file already exists, which is harmless because
            // the stream below truncates it anyway.
            makeFile.createNewFile();
            FileOutputStream out = new FileOutputStream(makeFile);
            try {
                // PNG is lossless, so the quality value is ignored. The boolean that compress
                // returns is not checked, so a failed encode does not clear ret.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = false;
        } catch (IOException e2) {
            e2.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Returns false when the zip fails.
     */
    public static boolean makeSingleZipPackage(String path, String zipFileName) {
        new File(zipFileName).mkdirs();
        try {
            ZipUtil.zip(path,zipFileName);
        } catch (Exception e) {
           e.printStackTrace();
           return false;
        }
        return true;
    }

    /**
     * Backslashes are replaced first, so the backslashes added in front of quotes are not doubled
     * a second time. Control characters such as newlines pass through unchanged.
     */
    private static String escapeJson(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void removeInternalPackage(String path){
        deleteDir(new File(path));
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * listFiles returns null for a plain file, which ends the recursion. Delete results are
     * ignored.
     */
    private static void deleteDir(File file) {
        File[] childFileList = file.listFiles();
        if(childFileList != null) {
            for (File childFile : childFileList) {
                deleteDir(childFile);
            }
        }
        file.delete();
    }

}
