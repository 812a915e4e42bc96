/*
 * Talks to the device over a USB CDC-ACM serial port using the usb-serial-for-android driver.
 * startConnection opens the first device that UsbManager lists and records the outcome in
 * deviceConnected. sendData writes one request and reads one reply into a fixed buffer, so it
 * needs a successful startConnection first, because port stays null otherwise.
 */
package com.brabenix.v8.transfer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class USBTransfer implements TransferInterface {
    private UsbSerialPort port = null;
    private final UsbManager mUsbManager;
    private PendingIntent permissionIntent;

    private boolean deviceConnected = false;

    public USBTransfer(Activity activity) {
        this.mUsbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
    }

    @Override
    public void startConnection() throws SecurityException {
        port = null;

        UsbDevice device = null;
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        // Only the first listed device is tried; with no device attached, port stays null and the
        // connection is reported as down.
        if (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            CdcAcmSerialDriver driver = new CdcAcmSerialDriver(device);
            port = driver.getPorts().get(0);
            try {
                // Any exception while opening is logged and clears port, which marks the
                // connection as down.
                port.open(mUsbManager.openDevice(device));
            } catch (Exception ex) {
                Log.e("USB Transfer", ex.getMessage());
                port = null;
            }
        }

        if (port == null) {
            deviceConnected = false;
        } else {
            deviceConnected = true;
        }
    }

    @Override
    public byte[] sendData(byte[] message) throws IOException {
        // The buffer is a fixed 529 bytes and is returned whole, whatever count read returns, so
        // bytes past the reply stay zero.
        byte[] res = new byte[529];
        try {
            port.write(message, 1500);
        } catch (IOException ex) {
            // A failed write is retried once; a second IOException propagates to the caller.
            port.write(message, 1500);
        }
        port.read(res, 2000);

        return res;
    }

    @Override
    public boolean isConnected() {
        return deviceConnected;
    }

    @Override
    public void closeConnection() {
        // Close errors are ignored, and port keeps its reference after closing.
        if (port != null) {
            deviceConnected = false;
            try {
                port.close();
            } catch (Exception e) {
            }
        }
    }
}
