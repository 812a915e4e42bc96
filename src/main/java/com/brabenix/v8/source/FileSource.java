/*
 * Serves a firmware image that is already on the device, either from a filesystem path or from a
 * content Uri read through the context's content resolver. The two factories fix which of those
 * the instance uses, and getData and hasVersion branch on that choice. Since nothing is fetched,
 * downloadStart only tells the done listeners that loading finished without error.
 * checkAvailableVersions reports the file name as the only version. Listeners are appended to
 * lists.
 */
package com.brabenix.v8.source;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileSource implements SourceInterface {
    private final String filepath;
    private final Uri fileUri;
    private final Context context;
    /**
     * Holds FROM_FILE or FROM_URI. Only the two factories call the private constructor, so no
     * other value occurs.
     */
    private final int fromStyle;

    private final static int FROM_FILE = 0;
    private final static int FROM_URI = 1;

    private final ArrayList<OnProgressListener> onProgressListeners;
    private final ArrayList<OnDoneListener> onDoneListeners;
    private final ArrayList<OnUpdateVersionsListener> onVersionsListeners;

    private FileSource(String filepath, Uri uri, int style, Context context) {
        this.filepath = filepath;
        this.fileUri = uri;
        fromStyle = style;
        this.context = context;
        onProgressListeners = new ArrayList<>();
        onDoneListeners = new ArrayList<>();
        onVersionsListeners = new ArrayList<>();
    }

    public static FileSource fromUri(Uri uri, Context context) {
        // A Uri source keeps its context because getDataFromUri needs it to open the stream.
        return new FileSource("", uri, FROM_URI, context);
    }

    public static FileSource fromFilePath(String filepath) {
        // A path source needs no context, which stays null because only the Uri branch uses it.
        return new FileSource(filepath, null, FROM_FILE, null);
    }

    @Override
    public void checkAvailableVersions() {
        String[] versions = getAvailableVersions();
        // With no file there is nothing to report, and listeners are not called.
        if (versions.length == 0) return;

        for (OnUpdateVersionsListener listener : onVersionsListeners) {
            listener.onVersions(versions[0]);
        }
    }

    @Override
    public String[] getAvailableVersions() {
        if (filepath == null)
            return new String[0];

        File file = new File(filepath);
        if (!file.exists() || !file.isFile())
            return new String[0];

        String[] res = new String[1];
        // The version reported is the file's bare name, for example "fw.bin" for /data/fw.bin.
        res[0] = file.getName();
        return res;
    }

    @Override
    public String getLastVersion() {
        String[] versions = getAvailableVersions();
        if (versions.length == 0)
            return null;

        return versions[0];
    }

    @Override
    public void downloadStart(String loadedVersion) {
        for (OnDoneListener listener : onDoneListeners) {
            // Passing false for withError lets callers go straight to getData. The version
            // argument is null.
            listener.onDone(null, false);
        }
    }

    @Override
    public boolean hasVersion(String version) {
        File file;
        switch (fromStyle) {
            case FROM_FILE:
                // The version argument is ignored: a path source holds one file, so this only
                // checks that the file exists.
                file = new File(filepath);
                return file.exists() && file.isFile();
            case FROM_URI:
                // For a Uri only its presence is checked. A failure to open it shows up as null
                // from getData.
                return fileUri != null;
            default:
                return false;
        }
    }

    @Override
    public void setOnUpdateVersions(OnUpdateVersionsListener listener) {
        onVersionsListeners.add(listener);
    }

    @Override
    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListeners.add(listener);
    }

    @Override
    public void setOnDoneListener(OnDoneListener listener) {
        onDoneListeners.add(listener);
    }

    @Override
    public byte[] getData() {
        switch (fromStyle) {
            case FROM_FILE:
                return getDataFromFile();
            case FROM_URI:
                return getDataFromUri();
            default:
                return new byte[0];
        }
    }

    private byte[] getDataFromUri() {

        if (fileUri == null) {
            return null;
        }

        try (InputStream is = context.getContentResolver().openInputStream(fileUri)) {
            ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();

            // The stream is copied four bytes per read into the growing buffer until read returns
            // -1.
            int buffSize = 4;
            byte[] buff = new byte[buffSize];

            int len = 0;
            while ((len = is.read(buff, 0, buffSize)) != -1) {
                byteBuff.write(buff, 0, len);
            }

            byteBuff.flush();

            return byteBuff.toByteArray();
        } catch(IOException ex) {
            // An open or read failure yields null, the same result as a missing Uri.
            return null;
        }

    }

    private byte[] getDataFromFile() {
        if (filepath == null)
            return null;

        File file = new File(filepath);
        if (!file.exists())
            return null;

        // The array is sized from the file length, so the int cast limits this to files below 2
        // GB.
        int size = (int) file.length();
        byte[] bytes = new byte[size];

        try (FileInputStream input = new FileInputStream(file)) {
            input.read(bytes);
        } catch (Exception ex) {
            return null;
        }

        return bytes;

    }

    @Override
    public String getLoadedVersion() {
        // A local source tracks no loaded version, and needUpgrade below always answers false.
        return null;
    }

    @Override
    public boolean needUpgrade(String version) {
        return false;
    }

    @Override
    public void turnOffCache() {

    }
}
