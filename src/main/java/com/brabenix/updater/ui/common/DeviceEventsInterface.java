/*
 * Callbacks for connection changes and loaded section bytes, plus access to the activity.
 */
package com.brabenix.updater.ui.common;

import android.app.Activity;

public interface DeviceEventsInterface {
    void onDeviceConnectionChange(boolean connectionState);
    void onResourcesLoaded(byte[] data);
    Activity getActivity();
}
