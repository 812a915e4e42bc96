/*
 * Parses a firmware image laid out as a start byte, a one-byte section count, the sections one
 * after another, and a trailing 4-byte CRC32, keeping the parsed FirmwareSection objects in order.
 * The byte[] constructor checks the start byte, wraps the array and runs parse, which walks the
 * sections by each one's getOffset and records where the trailing CRC starts. checksum depends on
 * that parse result: it fails on a corrupt image, otherwise it checks every section and then the
 * whole-image CRC. getFullData rebuilds the same layout from the held sections with freshly
 * computed CRCs.
 */
package com.brabenix.v8.firmware;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class Firmware {

    private static final byte START_BYTE = 0x7E;

    /**
     * Sections in the order they appear in the image; getSection, getSectionById and getFullData
     * all work from this list.
     */
    private final ArrayList<FirmwareSection> sections = new ArrayList<>();
    private boolean corrupt = false;
    private boolean hasResources;
    /**
     * Byte count from the start byte to the end of the last section, which is both where the
     * stored CRC32 begins and how far checksum hashes.
     */
    private int fullLength = 0;
    private long crc32 = 0;
    private final ByteBuffer data;
    private final String version = "auto";

    // Create a Firmware holding a single section
    public Firmware(FirmwareSection firmSection) {
        sections.add(firmSection);
        data = ByteBuffer.allocate((int) firmSection.getOffset() + 6);
    }

    public Firmware(byte[] rawData) {
        // Null or empty input gets an empty buffer and no sections, so the object exists but
        // reports corrupt.
        if (rawData == null || rawData.length == 0) {
            corrupt = true;
            data = ByteBuffer.allocate(0);
            return;
        }
        // Input not opening with the start byte, or too short to hold the section count, is marked
        // corrupt without parsing, and data stays null.
        if (rawData[0] != START_BYTE || rawData.length < 2) {
            corrupt = true;
            data = null;
            return;
        }
        data = ByteBuffer.wrap(rawData);
        parse();
        Log.d("firmware", getInfo());
    }

    public String getInfo() {
        StringBuilder sec = new StringBuilder();
        for (FirmwareSection section : sections) {
            sec.append(" -- ").append(section.toString()).append("\n");
        }
        return "Start byte: " + Encoder.toHex(data.get(0)) + "\n" +
                "- sections: " + data.get(1) + "\n" +
                sec +
                "- crc32: " + crc32 + "\n";
    }

    public boolean hasFirmwareSection() {
        // True when a PRO or BASIC firmware section, id 1 or 0, was parsed.
        return getSectionById(FirmwareSection.FIRMWARE_PRO_ID) != null ||
                getSectionById(FirmwareSection.FIRMWARE_BASIC_ID) != null;
    }

    public int getSectionsCount() {
        return sections.size();
    }

    public FirmwareSection getSection(int i) {
        return sections.get(i);
    }

    public FirmwareSection getSectionById(int id) {
        for (FirmwareSection section : sections) {
            if (section.getIndex() == id)
                return section;
        }
        return null;
    }

    // Parsing and collect all sections
    public void parse() {
        sections.clear();
        hasResources = false;
        // iterate all sections
        byte sectionsCount = data.get(1);
        int seek = 2;
        try {
            int i = 0;
            while (i < sectionsCount) {
                FirmwareSection section = new FirmwareSection(data, seek);
                if (!hasResources && section.isResource())
                    hasResources = true;
                sections.add(section);
                // Advance by the whole section size: with a 10-byte payload, seek moves from 2 to
                // 2 + 5 + 10 + 4 = 21.
                seek += section.getOffset();
                // Validation offset
                if (section.getLength() < 0 || seek < 0 || seek + 2 > data.limit()) {
                    corrupt = true;
                    break;
                }
                ++i;
            }
            // read stored full CRC32
            fullLength = seek;
            // Any exception while reading, such as a read past the buffer end, is caught below and
            // only marks the image corrupt.
            crc32 = Encoder.getInvertUnsigned4Bytes(data, seek);
        } catch (Exception ex) {
            corrupt = true;
        }
    }

    public boolean isCorrupt() {
        return corrupt;
    }

    public boolean isHasResources() {
        return hasResources;
    }

    public String getVersion() {
        return version;
    }

    // Check global firmware and sections
    public boolean checksum() {
        if (corrupt) return false;
        Checksum crc = new CRC32();
        // Check global crc
        crc.update(data.array(), 0, fullLength);
        // Check sections checksums
        for (FirmwareSection section : sections) {
            if (!section.checksum()) {
                return false;
            }
        }
        return crc32 == crc.getValue();
    }

    public byte[] getFullData() {
        // Two header bytes plus four trailing CRC bytes; two sections with 10-byte payloads give 6
        // + 19 + 19 = 44 bytes, with the CRC over the first 40.
        int full_size = 6;
        for (FirmwareSection sec : sections) {
            full_size += sec.getOffset();
        }
        ByteBuffer full_data = ByteBuffer.allocate(full_size);
        full_data.put(START_BYTE);
        full_data.put((byte) (sections.size() & 0xFF));
        for (FirmwareSection section : sections) {
            full_data.put(section.getFullData());
        }
        // generateCrc reads by absolute index, so the buffer position stays at the last four
        // bytes, where the CRC is then written.
        long crc32 = FirmwareSection.generateCrc(full_data, 0, full_size - 4);
        full_data.put(Encoder.putInvertUnsigned4Bytes(crc32));
        return full_data.array();
    }

}
