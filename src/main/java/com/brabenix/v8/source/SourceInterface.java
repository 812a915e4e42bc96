/*
 * Defines what a firmware source offers: listing versions, starting a load that ends in listener
 * callbacks, and then handing over the bytes through getData. Implementations report back through
 * the three listener types below.
 */
package com.brabenix.v8.source;

public interface SourceInterface {

    interface OnUpdateVersionsListener {
        void onVersions(String lastFirmware);
    }

    interface OnProgressListener {
        /**
         * SiteSource passes a percentage from 0 to 100 here.
         */
        void onProgress(int count);
    }

    interface OnDoneListener {
        void onDone(String version, boolean withError);
    }

    /*** listeners ***/
    void setOnUpdateVersions(OnUpdateVersionsListener listener);

    void setOnProgressListener(OnProgressListener listener);
    void setOnDoneListener(OnDoneListener listener);

    void checkAvailableVersions();
    String[] getAvailableVersions();
    String getLastVersion();
    boolean needUpgrade(String version);

    String getLoadedVersion();

    void turnOffCache();
    void downloadStart(String with_version);

    byte[] getData();
    boolean hasVersion(String version);
}
