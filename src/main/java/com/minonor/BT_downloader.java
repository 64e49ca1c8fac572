/*
 * Downloads one URL with HttpURLConnection and returns the body as text or as an image, after
 * first saving the raw bytes to a cache file if a save-as name is set. Both public methods run the
 * same private download. That method turns every failure into null, so callers see "" or null
 * instead of an exception. Each call blocks until the whole response has been read.
 */
package com.minonor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a URL over HTTP(S) and saves what came in the cache folder under the save-as name.
 */
public class BT_downloader {

    private String downloadURL = "";
    /**
     * An empty name means nothing is saved; set the name before downloading.
     */
    private String saveAsFileName = "";

    public BT_downloader(String theURL) {
        downloadURL = theURL;
    }

    public void setSaveAsFileName(String theFileName) {
        saveAsFileName = theFileName;
    }

    /**
     * The text the URL serves, or "" when the download fails.
     */
    public String downloadTextData() {
        byte[] data = download();
        // The bytes are decoded as UTF-8, whatever charset the server names.
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * The image the URL serves, or null when the download fails or gives no image.
     */
    public Drawable downloadDrawable() {
        byte[] data = download();
        if (data == null) {
            return null;
        }
        // decodeByteArray gives null for bytes it can't read as an image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(minonor_appDelegate.getContext().getResources(), bitmap);
    }

    /**
     * The bytes of a successful response, saved under saveAsFileName; null on any failure.
     */
    private byte[] download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadURL).openConnection();
            try {
                // Any status other than 200, even another 2xx, counts as a failure, and nothing is
                // saved.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    BT_debugger.showIt("BT_downloader: " + downloadURL + " answered " + connection.getResponseCode());
                    return null;
                }
                byte[] data = BT_fileManager.readBytes(connection.getInputStream());
                // The file is written before the method returns, so a later doesCachedFileExist
                // for this name finds it. A write error turns the whole download into null.
                if (saveAsFileName.length() > 0) {
                    FileOutputStream out = new FileOutputStream(BT_fileManager.getCachedFile(saveAsFileName));
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                }
                return data;
            } finally {
                // Runs on every path, including the early null return.
                connection.disconnect();
            }
        } catch (Exception e) {
            BT_debugger.showIt("BT_downloader: EXCEPTION downloading " + downloadURL + ": " + e.toString());
            return null;
        }
    }
}
