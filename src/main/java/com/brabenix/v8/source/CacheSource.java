/*
 * Keeps downloaded firmware images as files in a firmwares folder under the app cache directory,
 * one file per version string. The constructor creates that folder. Every public method maps a
 * version to a file through getCachePath, which rejects names that resolve outside the folder, and
 * then tests, reads or deletes that file.
 */
package com.brabenix.v8.source;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CacheSource {
    private static final String FIRMWARE_PATH = "firmwares";

    private final Context context;

    public CacheSource(Context context) {
        this.context = context;
        File file = new File(getCacheDirectory());
        if (!file.exists())
            file.mkdirs();
    }

    public boolean hasVersion(String version) {
        File cacheFile = new File(getCachePath(version));
        return cacheFile.exists() && cacheFile.isFile();
    }

    public byte[] getData(String version) {
        Log.e("cache", "Loading data...");
        File cacheFile = new File(getCachePath(version));
        if (!cacheFile.exists()) {
            Log.e("cache", "File not exists: " + cacheFile.getAbsolutePath());
            return null;
        }
        // The whole file is read into one array sized from its length, so the int cast limits this
        // to files below 2 GB.
        int size = (int) cacheFile.length();
        byte[] bytes = new byte[size];
        try (FileInputStream input = new FileInputStream(cacheFile)) {
            input.read(bytes);
        } catch (Exception ex) {
            Log.e("cache", ex.toString());
            return null;
        }
        Log.e("cache", "bytes in cache" + size);
        return bytes;
    }

    private String getCacheDirectory() {
        File dir = context != null ? context.getCacheDir() : null;
        // Without a context the folder falls back to the working directory.
        if (dir == null)
            dir = new File("./");

        return dir.getAbsolutePath() + "/" + FIRMWARE_PATH + "/";
    }

    public String getCachePath(String version) {
        String path = getCacheDirectory() + version;
        try {
            // Both paths are made canonical so that ".." segments and links are resolved before
            // comparing. For example, version "../x" resolves to a sibling of firmwares and is
            // rejected, while "1.2" stays inside and is returned unchanged.
            String base = new File(getCacheDirectory()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Requiring the separator after base stops a sibling folder such as firmwares2 from
            // passing the prefix test.
            if (!target.equals(base) && !target.startsWith(base + File.separator))
                throw new IllegalArgumentException("Invalid version: " + version);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Invalid version: " + version, ex);
        }
        return path;
    }

    public void clear(String version) {
        File file = new File(getCachePath(version));
        if (file.exists())
            file.delete();
    }

    public void clearAll() {
        File file = new File(getCacheDirectory());
        if (file.exists()) {
            // A folder is deleted only when empty, so the cached files go first.
            File[] cached = file.listFiles();
            if (cached != null) for (File f : cached) f.delete();
            file.delete();
            // The folder is recreated so that later writes through getCachePath find it in place.
            file.mkdir();
        }
    }
}
