/*
 * Gives the app file access through the application context from minonor_appDelegate. Cached files
 * live by bare name in the context's cache folder, assets are opened through the AssetManager, and
 * drawables are looked up by resource name. The text readers log I/O errors and return "", so
 * callers can't tell a failed read from an empty file. readBytes is the shared stream reader;
 * BT_downloader also uses it for response bodies.
 */
package com.minonor;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Files of the app: those it saves in its cache folder, its assets and its drawables.
 */
public class BT_fileManager {

    /**
     * The name is resolved inside the cache folder; BT_strings.getSaveAsFileNameFromURL makes
     * names that fit it.
     */
    public static File getCachedFile(String theFileName) {
        return new File(minonor_appDelegate.getContext().getCacheDir(), theFileName);
    }

    public static boolean doesCachedFileExist(String theFileName) {
        return getCachedFile(theFileName).exists();
    }

    public static void deleteFile(String theFileName) {
        // delete returns false when there was no such file, and then nothing is logged.
        if (getCachedFile(theFileName).delete()) {
            BT_debugger.showIt("BT_fileManager:deleteFile deleted \"" + theFileName + "\"");
        }
    }

    /**
     * The cached file's text, or "" when it can't be read.
     */
    public static String readTextFileFromCache(String theFileName) {
        try {
            // readBytes closes the stream. FileNotFoundException is an IOException, so an absent
            // file gives "".
            return new String(readBytes(new FileInputStream(getCachedFile(theFileName))), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BT_debugger.showIt("BT_fileManager:readTextFileFromCache EXCEPTION " + e.toString());
            return "";
        }
    }

    public static Drawable getDrawableFromCache(String theFileName) {
        return Drawable.createFromPath(getCachedFile(theFileName).getPath());
    }

    public static boolean doesProjectAssetExist(String theFolder, String theFileName) {
        try {
            // Lists only the folder's direct entries, so theFileName must be a bare name. A failed
            // listing counts as absent.
            return Arrays.asList(minonor_appDelegate.getContext().getAssets().list(theFolder)).contains(theFileName);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The asset's text, or "" when it can't be read. An empty folder name reads from the assets'
     * top folder.
     */
    public static String readTextFileFromAssets(String theFolder, String theFileName) {
        // For example, ("", "BT_screens.json") opens "BT_screens.json" and ("data", "q.json")
        // opens "data/q.json".
        String thePath = (theFolder.length() > 0 ? theFolder + "/" : "") + theFileName;
        try {
            return new String(readBytes(minonor_appDelegate.getContext().getAssets().open(thePath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BT_debugger.showIt("BT_fileManager:readTextFileFromAssets EXCEPTION " + e.toString());
            return "";
        }
    }

    /**
     * The drawable resource named like the file, without its extension; null when there is none.
     */
    public static Drawable getDrawableByName(String theFileName) {
        Context context = minonor_appDelegate.getContext();
        // Only the last extension is stripped: "bt_blank.png" looks up "bt_blank" and "a.b.png"
        // looks up "a.b".
        String theName = theFileName.contains(".") ? theFileName.substring(0, theFileName.lastIndexOf('.')) : theFileName;
        int resourceId = context.getResources().getIdentifier(theName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no resource of that name and type exists.
        if (resourceId == 0) {
            BT_debugger.showIt("BT_fileManager:getDrawableByName no drawable named \"" + theName + "\"");
            return null;
        }
        return context.getDrawable(resourceId);
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream theStream) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = theStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            // Closing in finally means the stream is closed even when reading throws, so callers
            // must not use it afterwards.
            theStream.close();
        }
    }
}
