/*
 * Describes one section of a firmware image as a view into a shared ByteBuffer: a one-byte id, a
 * 4-byte length, the payload and a 4-byte CRC32. The header constructor reads these at a start
 * index and computes the real CRC of header plus payload so checksum can compare it with the
 * stored one; the headerless constructor treats a whole buffer as the payload. Payload is read
 * back whole, in 512-byte pages, or re-wrapped with a fresh CRC by getFullData. Static helpers
 * supply the CRC routine, display names and fixed memory offsets of the resource sections.
 */
package com.brabenix.v8.firmware;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class FirmwareSection {

    private static final int PAGE_SIZE = 512;
    private final ByteBuffer buffer;
    private final int startIndex;
    private final long crc32;
    /**
     * CRC32 computed from the buffer over header and payload, compared against the stored crc32.
     */
    private final long realCrc32;
    private final int index;
    private final int length;
    private final String name;

    // Firmware-sections
    public static final int FIRMWARE_BASIC_ID = 0;
    public static final int FIRMWARE_PRO_ID = 1;
    // Resource-sections
    public static final int USER_PROFILE = 2;
    public static final int PALETTE_PROFILE = 3;
    public static final int MENU_THEMES = 4;
    public static final int TRANSDUCERS = 5;
    public static final int TABLE_SENSE = 6;
    public static final int TABLE_POWER = 7;
    public static final int TABLE_SERVICE = 8;
    public static final int LOGO_ID = 9;
    public static final int FONT_ID = 10;
    public static final int CURRENT_STATE_ID = 11;
    // Software version
    public static final int SOFTWARE_VERSION_ID = 12;
    // Hardware version
    public static final int HARDWARE_VERSION_ID = 13;
    // DeviceID
    public static final int DEVICE_ID = 14;
    // All resource-sections
    public static final int RESOURCES = 100;

    // Readable section names by index
    private static final ArrayList<String> verboseIndexes = new ArrayList<String>() {{
        add("Прошивка BASIC");
        add("Прошивка PRO");
        add("Ресурсы: Profiles");
        add("Ресурсы: Palettes");
        add("Ресурсы: Themes");
        add("Ресурсы: Transducers");
        add("Ресурсы: Sense");
        add("Ресурсы: Power");
        add("Ресурсы: Service");
        add("Логотип Logo");
        add("Шрифты Font");
        add("Текущее состояние CurrentState");
        add("Версия ПО");
        add("Версия Платы");
        add("Идентификатор устройства");
    }};

    // Create with header
    public FirmwareSection(final ByteBuffer rawData, final int start_index) {
        buffer = rawData;
        startIndex = start_index;
        // The id byte is signed, so stored values above 127 become negative and get the numbered
        // fallback name.
        index = rawData.get(start_index);   // 1 byte
        length = (int) Encoder.getInvertUnsigned4Bytes(rawData, start_index + 1);
        name = verboseName(index);
        // validation offset
        if (length < 0 || start_index + 5 > rawData.limit() - length) {
            crc32 = 0;
            realCrc32 = 1;
            return;
        }
        realCrc32 = generateCrc(rawData, start_index, length + 5);
        // The stored CRC sits right after the payload, at start + 15 for a 10-byte payload.
        crc32 = Encoder.getInvertUnsigned4Bytes(rawData, start_index + length + 5);
    }

    // Create without header
    public FirmwareSection(final int index, final ByteBuffer rawData) {
        buffer = rawData;
        // -5 cancels the header offset used by getData, getFullData and getDataPage, so the
        // payload starts at buffer index 0; both CRCs are 0, so checksum passes.
        startIndex = -5;
        length = rawData.limit();
        this.index = index;
        name = verboseName(index);
        realCrc32 = 0;
        crc32 = 0;
    }

    // Generate CRC32
    public static long generateCrc(final ByteBuffer data, final int start, final int length) {
        Checksum crc32 = new CRC32();
        // Absolute gets leave the buffer position unchanged.
        for (int i = start; i < start + length; ++i) {
            crc32.update(data.get(i));
        }
        return crc32.getValue();
    }

    private String verboseName(final int value) {
        // Indexes 0 to 14 map to the list in order.
        if (value == RESOURCES) return "Ресурсы";
        if (value < 0 || value >= verboseIndexes.size())
            return "Секция #" + value;
        return verboseIndexes.get(value);
    }

    @Override
    public String toString() {
        final StringBuilder trivialData = new StringBuilder();
        // Short payloads are shown inline as decimal byte values with no separator.
        if (length < 10) {
            trivialData.append(" | ");
            for (int i = 0; i < length; ++i) {
                trivialData.append(buffer.get(startIndex + i + 5));
            }
        }
        return index + " | " + name +
                " | " + length + trivialData +
                " | crc32:" + crc32 + "=" + realCrc32;
    }

    public boolean checksum() {
        // Section id 0, the basic firmware, is never checked by CRC.
        if (index == 0) return true;
        return crc32 == realCrc32;
    }

    public int getIndex() {
        return index;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public long getCrc32() {
        return crc32;
    }

    // header (index:1 + length:4_inv) + data + crc32:4_inv
    public long getOffset() {
        // A 10-byte payload gives 19, the distance Firmware.parse moves to reach the next section.
        return 5 + length + 4;
    }

    public byte[] getData() {
        return bufferSubstring(buffer, startIndex + 5, length);
    }

    public byte[] getFullData() {
        final byte[] payload = bufferSubstring(buffer, startIndex + 5, length);
        ByteBuffer full_data = ByteBuffer.allocate((int) getOffset());
        full_data.put((byte) index);
        full_data.put(Encoder.putInvertUnsigned4Bytes(length));
        full_data.put(payload);
        // The CRC is recomputed from the rebuilt header and payload, not copied from the stored
        // value.
        long crc32 = generateCrc(full_data, 0, length + 5);
        full_data.put(Encoder.putInvertUnsigned4Bytes(crc32));
        return full_data.array();
    }

    public byte[] getDataPage(int pageIndex) {
        int size = PAGE_SIZE;
        int offset = pageIndex * PAGE_SIZE;
        // The last page is cut short: with length 1200, page 2 starts at 1024 and holds 176 bytes,
        // while page 3 starts at 1536 so the check below returns null.
        if (offset + size > length) {
            size = length - offset;
        }
        if (offset >= length) {
            return null;
        }
        return bufferSubstring(buffer, startIndex + 5 + offset, size);
    }

    private static byte[] bufferSubstring(final ByteBuffer data, final int offset, final int length) {
        // Same overflow-free bound check as the constructor; a bad range throws instead of
        // returning partial data.
        if (length < 0 || offset < 0 || offset > data.limit() - length) {
            throw new IndexOutOfBoundsException();
        }
        final byte[] trim = new byte[length];
        for (int i = 0; i < length; ++i) {
            trim[i] = data.get(offset + i);
        }
        return trim;
    }

    public boolean isResource() {
        // Only ids 2 to 8 count as resources; logo, font and the later ids do not.
        return index >= USER_PROFILE && index <= TABLE_SERVICE;
    }

    public int getResourceOffset() {
        if (!isResource()) return -1;
        return getResourceOffsetById(index);
    }

    public static int getResourceOffsetById(int index) {
        // Sized 10 so ids 2 to 8 index it directly; slots 0, 1 and 9 stay unused.
        int[] offsets = new int[10];
        offsets[USER_PROFILE] = 0;
        offsets[PALETTE_PROFILE] = 2560;
        offsets[MENU_THEMES] = 3584;
        offsets[TRANSDUCERS] = 4096;
        offsets[TABLE_SENSE] = 4608;
        offsets[TABLE_POWER] = 5632;
        offsets[TABLE_SERVICE] = 6144;
        if (index >= USER_PROFILE && index <= TABLE_SERVICE) return offsets[index];
        return -1;
    }

    public int getDataPages() {
        // Rounds up: 1200 bytes give 2 + 1 = 3 pages, and 0 bytes give 0.
        return length / PAGE_SIZE + ((length % PAGE_SIZE == 0) ? 0 : 1);
    }

}
