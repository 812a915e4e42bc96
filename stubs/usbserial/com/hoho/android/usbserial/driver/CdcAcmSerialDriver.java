/*
 * Stand-in for usb-serial-for-android, which no registry serves: only the members that
 * USBTransfer calls, written for this project. It does CDC ACM serial through the bulk endpoints
 * of the device's data interface.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port = new CdcAcmSerialPort();

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
    }

    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class CdcAcmSerialPort implements UsbSerialPort {
        private UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;

        /**
         * A second open without close is not refused here, unlike the library's port, which throws
         * when it is already open.
         */
        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("No connection to the device");
            }
            // The data interface is the one that holds the bulk IN and OUT endpoints
            for (int i = 0; i < device.getInterfaceCount() && dataInterface == null; i++) {
                UsbInterface candidate = device.getInterface(i);
                readEndpoint = writeEndpoint = null;
                for (int j = 0; j < candidate.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = candidate.getEndpoint(j);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = endpoint;
                    else writeEndpoint = endpoint;
                }
                if (readEndpoint != null && writeEndpoint != null) dataInterface = candidate;
            }
            // Only the data interface is claimed here, whereas the library's CDC ACM port also
            // claims the control interface.
            if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
                dataInterface = null;
                connection.close();
                throw new IOException("No CDC data interface to claim");
            }
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("Port is not open");
            }
            connection.releaseInterface(dataInterface);
            connection.close();
            connection = null;
            dataInterface = null;
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            if (connection == null) {
                throw new IOException("Port is not open");
            }
            return Math.max(connection.bulkTransfer(readEndpoint, dest, dest.length, timeout), 0);
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (connection == null) {
                throw new IOException("Port is not open");
            }
            for (int offset = 0; offset < src.length; ) {
                int written = connection.bulkTransfer(writeEndpoint, src, offset,
                        src.length - offset, timeout);
                if (written <= 0) {
                    throw new IOException("Write failed after " + offset + " bytes");
                }
                offset += written;
            }
        }
    }
}
