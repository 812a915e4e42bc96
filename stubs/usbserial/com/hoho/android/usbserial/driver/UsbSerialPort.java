/*
 * Stand-in for usb-serial-for-android, which no registry serves: only the members that
 * USBTransfer calls, written for this project.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB device.
 */
public interface UsbSerialPort {
    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * Reads what the device sends in one transfer into dest and returns the byte count, 0 when
     * nothing came before the timeout (milliseconds).
     */
    int read(byte[] dest, int timeout) throws IOException;

    void write(byte[] src, int timeout) throws IOException;
}
