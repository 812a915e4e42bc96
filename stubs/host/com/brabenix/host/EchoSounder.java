/*
 * Stand-in for the echo sounder, the far end of the USB link, for runs and tests under
 * Robolectric. It shows itself through UsbManager as an attached CDC ACM device with permission,
 * and its Connection shadow carries the app's bulk transfers to it. It answers the frames of
 * Command from its own flash memory (pages of 512 bytes, blocks of 16 pages), so what the app
 * writes can be read back. Its resource block (block 107) starts with five palettes and five themes.
 */
package com.brabenix.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.brabenix.v8.decoration.Palette;
import com.brabenix.v8.decoration.PaletteReader;
import com.brabenix.v8.decoration.Theme;
import com.brabenix.v8.decoration.ThemeReader;
import com.brabenix.v8.firmware.Command;
import com.brabenix.v8.firmware.FirmwareSection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EchoSounder {
    public static final String NAME = "Стенд эхолота";
    public static final byte DEVICE_ID = 8;
    public static final byte[] HARDWARE_VERSION = {1, 0, 2};
    public static final String PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\nстенд\n-----END PUBLIC KEY-----\n";
    public static final int PAGE_SIZE = 512;
    public static final int RESOURCE_BLOCK = 107;

    /** The device on the cable, or null. */
    static EchoSounder attached;

    private final Map<Integer, byte[]> pages = new HashMap<>();
    private final UsbDevice usbDevice = createUsbDevice();
    private byte[] answer = new byte[0];
    public boolean bootloaderStarted;
    /** Interfaces that the app's connections claimed and have not released yet. */
    public int claimed;

    public EchoSounder() {
        Palette[] palettes = new Palette[5];
        Theme[] themes = new Theme[5];
        for (int i = 0; i < 5; i++) {
            palettes[i] = new Palette("Палитра " + (i + 1));
            palettes[i].setActive(true);
            themes[i] = new Theme("Тема " + (i + 1));
            themes[i].setActive(true);
        }
        writeResource(FirmwareSection.PALETTE_PROFILE, PaletteReader.writePalettesForSectionData(palettes));
        writeResource(FirmwareSection.MENU_THEMES, ThemeReader.writeThemesForSectionData(themes));
    }

    /** Plugs the device in: UsbManager lists it with permission and the attach broadcast goes out. */
    public EchoSounder attach() {
        attached = this;
        shadowOf(usbManager()).addOrUpdateUsbDevice(usbDevice, true);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
        return this;
    }

    public void detach() {
        attached = null;
        shadowOf(usbManager()).removeUsbDevice(usbDevice);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
    }

    /** The 512-byte section of the resource block that holds resource sectionId (3 or 4). */
    public byte[] readResource(int sectionId) {
        int offset = FirmwareSection.getResourceOffsetById(sectionId);
        byte[] result = new byte[PAGE_SIZE];
        System.arraycopy(page(RESOURCE_BLOCK * 16 + offset / PAGE_SIZE), 0, result, 0, PAGE_SIZE);
        return result;
    }

    private void writeResource(int sectionId, byte[] data) {
        pages.put(RESOURCE_BLOCK * 16 + FirmwareSection.getResourceOffsetById(sectionId) / PAGE_SIZE, data.clone());
    }

    /** A page never written since its block was erased reads 0xFF. */
    private byte[] page(int number) {
        byte[] page = pages.get(number);
        if (page == null) {
            page = new byte[PAGE_SIZE];
            Arrays.fill(page, (byte) 0xFF);
        }
        return page;
    }

    /** One frame from the app; its answer waits for the next IN transfer. */
    synchronized void receive(byte[] frame) {
        Command command = Command.createFromResponse(frame);
        Command reply;
        int address = command.getAddress();
        switch (command.getCommand()) {
            case Command.ERROR_ANSWER:
                reply = command;
                break;
            case Command.DESCRIPTOR_COMMAND:
                byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
                byte[] descriptor = new byte[5 + name.length];
                descriptor[0] = DEVICE_ID;
                System.arraycopy(HARDWARE_VERSION, 0, descriptor, 1, 3);
                System.arraycopy(name, 0, descriptor, 4, name.length);
                reply = Command.create(Command.DESCRIPTOR_ANSWER, 0, descriptor);
                break;
            case Command.PUBLIC_KEY_COMMAND:
                reply = Command.create(Command.PUBLIC_KEY_ANSWER, 0, PUBLIC_KEY.getBytes(StandardCharsets.UTF_8));
                break;
            case Command.MEMORY_READ_COMMAND:
                reply = Command.create(Command.MEMORY_ANSWER, address, page(address).clone());
                break;
            case Command.CLEAR_BLOCK_COMMAND:
                for (int i = 0; i < 16; i++) pages.remove(address * 16 + i);
                reply = Command.create(Command.CLEAR_BLOCK_ANSWER, address, null);
                break;
            case Command.MEMORY_WRITE_COMMAND:
            case Command.MEMORY_BASIC_COMMAND:
            case Command.MEMORY_PRO_COMMAND:
                byte[] page = page(address).clone();
                System.arraycopy(command.getData(), 0, page, 0, Math.min(command.getLength(), PAGE_SIZE));
                pages.put(address, page);
                reply = Command.create(Command.MEMORY_ANSWER, address, null);
                break;
            case Command.CRC_CHECK_COMMAND:
                reply = Command.create(Command.CRC_CHECK_ANSWER, 0, new byte[]{Command.CRC_VALID});
                break;
            case Command.CRC_SECTION_COMMAND:
                reply = Command.create(Command.CRC_SECTION_ANSWER, address, new byte[]{Command.CRC_SECTION_VALID});
                break;
            case Command.BOOTLOADER_COMMAND:
                // The device restarts into its bootloader and says nothing
                bootloaderStarted = true;
                answer = new byte[0];
                return;
            default:
                reply = Command.createUnknown();
        }
        answer = reply.getTransferBytes();
    }

    /** Hands the waiting answer to an IN transfer; 0 bytes when there is none. */
    synchronized int send(byte[] buffer, int offset, int length) {
        int count = Math.min(length, answer.length);
        System.arraycopy(answer, 0, buffer, offset, count);
        answer = Arrays.copyOfRange(answer, count, answer.length);
        return count;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** A CDC ACM device: a control interface and a data interface with bulk IN and OUT. */
    private static UsbDevice createUsbDevice() {
        UsbInterface control = new UsbInterface(0, 0, "CDC", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 16)});
        UsbInterface data = new UsbInterface(1, 0, "Data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "CDC ACM", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{control, data});
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x0483), ClassParameter.from(int.class, 0x5740),
                ClassParameter.from(int.class, UsbConstants.USB_CLASS_COMM),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "Стенд"), ClassParameter.from(String.class, NAME),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /** Carries the bulk transfers of a UsbDeviceConnection to the attached device. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        @Resetter
        public static void reset() {
            attached = null;
        }

        /**
         * Both arguments are ignored: the claim only bumps the counter, and it fails only when no
         * device is attached, whereas Android's UsbDeviceConnection claims the interface it is
         * given.
         */
        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            if (attached == null) return false;
            attached.claimed++;
            return true;
        }

        /**
         * The interface is ignored and true comes back even with no device attached or nothing
         * claimed, so the counter can drop below zero, whereas Android reports a release that did
         * not happen with false.
         */
        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            if (attached != null) attached.claimed--;
            return true;
        }

        /**
         * The timeout is ignored and nothing blocks: an IN transfer with no answer waiting returns
         * 0 at once, whereas Android waits up to the timeout and gives a negative value when
         * nothing arrives. An OUT transfer always reports all length bytes sent.
         */
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            EchoSounder device = attached;
            if (device == null) return -1;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) return device.send(buffer, offset, length);
            device.receive(Arrays.copyOfRange(buffer, offset, offset + length));
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }
}
