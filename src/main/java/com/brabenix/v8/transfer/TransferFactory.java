/*
 * Picks the transport from a name: "usb" gives a USBTransfer bound to the activity, and any other
 * name gives a TestTransfer.
 */
package com.brabenix.v8.transfer;

import android.app.Activity;

public abstract class TransferFactory {
    public static TransferInterface createByName(String name, Activity activity) {
        // A null name throws NullPointerException from the string switch.
        switch (name) {
            case "usb":
                return new USBTransfer(activity);
            default:
                return new TestTransfer();
        }
    }
}
