/*
 * Checks the firmware image container and the command frame format without a device. It builds an
 * image from one section, reads it back and detects damage through its CRCs. It also builds
 * command frames, parses them from a response buffer and reports damaged or short frames as error
 * text in the data.
 */
package com.brabenix.v8.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareRulesTest {

    @Test
    public void firmwareImageRoundTripsAndChecksItsCrcs() {
        byte[] payload = new byte[1300];
        // A varying byte pattern, so a moved or lost byte changes the CRCs.
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i * 7);
        byte[] image = new Firmware(new FirmwareSection(FirmwareSection.MENU_THEMES, ByteBuffer.wrap(payload))).getFullData();
        // The image adds 15 bytes to the payload, split as 6 + 5 + 4 in this check.
        assertEquals(6 + 5 + payload.length + 4, image.length);

        Firmware firmware = new Firmware(image);
        assertFalse(firmware.isCorrupt());
        assertTrue(firmware.checksum());
        assertTrue(firmware.isHasResources());
        assertFalse(firmware.hasFirmwareSection());
        // The MENU_THEMES section is found by id 4, and an id not in the image gives null.
        FirmwareSection section = firmware.getSectionById(4);
        assertArrayEquals(payload, section.getData());
        // Pages are 512 bytes here: 1300 = 512 + 512 + 276, so there are three pages, the last
        // holds 276 bytes, and page 3 is null.
        assertEquals(3, section.getDataPages());
        assertEquals(276, section.getDataPage(2).length);
        assertNull(section.getDataPage(3));
        assertEquals(3584, section.getResourceOffset());
        assertNull(firmware.getSectionById(12));

        // A changed payload byte fails the section CRC, a changed image CRC the whole image
        byte[] damaged = image.clone();
        // Byte 100 lies inside the payload, so the section CRC no longer matches; flipping the
        // last byte damages the stored image CRC instead.
        damaged[100] ^= 1;
        assertFalse(new Firmware(damaged).checksum());
        damaged = image.clone();
        damaged[damaged.length - 1] ^= 1;
        assertFalse(new Firmware(damaged).checksum());

        // Without the start byte, or cut short, the image is corrupt
        damaged = image.clone();
        damaged[0] = 0;
        assertTrue(new Firmware(damaged).isCorrupt());
        // A 40-byte prefix is too short to hold the 1300-byte payload, and an empty array has no
        // start byte at all.
        assertTrue(new Firmware(java.util.Arrays.copyOf(image, 40)).isCorrupt());
        assertTrue(new Firmware(new byte[0]).isCorrupt());
    }

    @Test
    public void commandFramesRoundTripAndRejectDamage() {
        // A frame adds 7 bytes to its data, starts with 0x7E and parses back to the same command,
        // address and data.
        byte[] frame = Command.create(Command.MEMORY_WRITE_COMMAND, 1712, new byte[]{1, 2, (byte) 0xFF}).getTransferBytes();
        assertEquals(7 + 3, frame.length);
        assertEquals(0x7E, frame[0]);
        Command command = Command.createFromResponse(frame);
        assertEquals(Command.MEMORY_WRITE_COMMAND, command.getCommand());
        assertEquals(1712, command.getAddress());
        assertArrayEquals(new byte[]{1, 2, (byte) 0xFF}, command.getData());

        // Trailing bytes after the frame, as a full read buffer has, are ignored
        assertEquals(1712, Command.createFromResponse(java.util.Arrays.copyOf(frame, 529)).getAddress());

        byte[] damaged = frame.clone();
        // Flipping one byte inside the frame breaks its checksum; the error text comes back as the
        // command's data.
        damaged[7] ^= 1;
        assertEquals("Контрольная сумма не сходится", new String(Command.createFromResponse(damaged).getData()));
        damaged = frame.clone();
        damaged[0] = 0x00;
        assertTrue(Command.createFromResponse(damaged).isError());
        assertEquals("Не обнаружен синхробайт", new String(Command.createFromResponse(damaged).getData()));
        // An 8-byte prefix of the 10-byte frame is reported as an incomplete answer.
        assertEquals("Неполный ответ", new String(Command.createFromResponse(java.util.Arrays.copyOf(frame, 8)).getData()));
    }
}
