/*
 * Fetches firmware from an update server and stores it through a CacheSource.
 * checkAvailableVersions downloads latest_version.txt as text and, when done, adds its contents to
 * availableVersions and hands them to the version listeners. downloadStart either reports success
 * at once when the cache already holds that version, or downloads the version's file into the
 * cache, reporting progress and then completion. Both paths run on a DownloadTask that reads the
 * shared saveToCache flag to choose between text and file handling, so a new call changes how a
 * task still running treats its data. getData then reads the cached file.
 */
package com.brabenix.v8.source;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SiteSource implements SourceInterface {
    // The setting "updater.server" points the app at another update server
    private static final String URL_SERVER = System.getProperty("updater.server",
            "https://updates.example/upload/update_PC81/");

    /**
     * Set by downloadStart. getData, turnOffCache and the download task use it to pick the cache
     * file.
     */
    private String loadedVersion = null;
    /**
     * False while fetching the version list and true while fetching an image. The task reads it in
     * all three of its steps.
     */
    private boolean saveToCache = false;
    private final CacheSource cache;

    /**
     * Filled only by a finished version check and empty until then.
     */
    private final ArrayList<String> availableVersions = new ArrayList<>();
    private final ArrayList<OnProgressListener> onProgressListeners;
    private final ArrayList<OnDoneListener> onDoneListeners;
    private final ArrayList<OnUpdateVersionsListener> onVersionsListeners;

    public SiteSource(CacheSource cache) {
        this.cache = cache;

        onProgressListeners = new ArrayList<>();
        onDoneListeners = new ArrayList<>();
        onVersionsListeners = new ArrayList<>();

    }


    @Override
    public void checkAvailableVersions() {
        // Clearing first means hasVersion falls back to the cache until the new answer arrives.
        availableVersions.clear();
        saveToCache = false;
        new DownloadTask().execute(URL_SERVER + "latest_version.txt");
    }

    @Override
    public String[] getAvailableVersions() {
        String[] res = new String[availableVersions.size()];
        availableVersions.toArray(res);
        return res;
    }

    @Override
    public String getLastVersion() {
        // Precondition: a version check has completed, otherwise get(0) throws
        // IndexOutOfBoundsException.
        return availableVersions.get(0);
    }

    @Override
    public boolean needUpgrade(String version) {
        // Any difference from the server's latest string counts as needing an upgrade, not only a
        // newer version.
        return !version.equals(availableVersions.get(0));
    }

    @Override
    public void turnOffCache() {
        cache.clear(loadedVersion);
    }

    @Override
    public void downloadStart(String loadedVersion) {
        this.loadedVersion = loadedVersion;
        // A cached copy skips the network, and done listeners get withError false right away.
        if (cache.hasVersion(loadedVersion)) {
            for (OnDoneListener listener : onDoneListeners) {
                listener.onDone(null, false);
            }
        } else {
            saveToCache = true;
            // The version string is appended to the server base, so it names both the file on the
            // server and, through getCachePath, the cache file.
            new DownloadTask().execute(URL_SERVER + loadedVersion);
        }

    }

    @Override
    public String getLoadedVersion() {
        return this.loadedVersion;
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
        return cache.getData(loadedVersion);
    }

    @Override
    public boolean hasVersion(String version) {
        // Before a version check has filled the list, only cached versions count as present.
        if (availableVersions.size() == 0)
            return cache.hasVersion(version);

        return availableVersions.contains(version);
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        public DownloadTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder builder = new StringBuilder();
            InputStream input = null;
            OutputStream output = null;

            Log.e("SiteSource", params[0]);
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                Log.e("SiteSource", "connection done");
                // getContentLength returns -1 when the server sends no length, which the progress
                // step guards against.
                int fileLength = connection.getContentLength();

                // The data is read through url.openStream, which opens its own connection, wrapped
                // in an 8 KB buffer.
                input = new BufferedInputStream(url.openStream(), 8192);
                if (saveToCache) {
                    output = new FileOutputStream(cache.getCachePath(loadedVersion));
                }

                Log.e("SiteSource", "input stream done");
                byte[] data = new byte[1024];
                // total is a long so that total * 100 cannot overflow: for a 30 MB image the
                // product passes 3,000,000,000, beyond int range. With fileLength 2048, the first
                // 1024-byte read reports 50.
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Without a known length there is no percentage to report.
                    if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
                    // writing to file
                    if (saveToCache) {
                        output.write(data, 0, count);
                    } else {
                        // For the version file the buffer is decoded as text, and the first count
                        // characters are kept.
                        builder.append(new String(data).substring(0, count));
                    }
                }

                if (saveToCache) {
                    output.flush();
                    output.close();
                }
                input.close();
            } catch (IOException ex) {
                Log.e("SiteSource", "IOException (File not found)");
                // A download that breaks off closes its streams and leaves no partial cache file.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                // output is non-null only for an image download, so a failed version check leaves
                // the cache alone.
                if (output != null) cache.clear(loadedVersion);
                // null makes onPostExecute report withError true for an image download.
                return null;
            } catch (Exception ex) {
                Log.e("Error: ", ex.getClass().getName());
            }
            return builder.toString();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (saveToCache) {
                for (OnProgressListener listener : onProgressListeners) {
                    // Progress reaches listeners only for image downloads, not for the version
                    // file.
                    listener.onProgress(progress[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (saveToCache) {
                for (OnDoneListener listener : onDoneListeners) {
                    // withError is true exactly when doInBackground returned null, which happens
                    // only on an IOException.
                    listener.onDone(null, result == null);
                }
            } else {
                // The downloaded text, taken whole, becomes a version entry and is passed on as
                // the latest firmware.
                availableVersions.add(result);
                for (OnUpdateVersionsListener listener : onVersionsListeners) {
                    listener.onVersions(result);
                }
            }
        }
    }
}
