/*
 * Models one frame of the device protocol: a 0x7E sync byte, a two-byte little-endian data length,
 * a command code, a two-byte little-endian address, the data, and a one-byte additive checksum
 * over everything after the sync byte. createFromResponse parses and checks an incoming frame and
 * turns any problem into an ERROR_ANSWER command whose data is the message text. getTransferBytes
 * builds the outgoing frame, and the length field is always derived from the data array.
 */
package com.brabenix.v8.firmware;

import java.nio.ByteBuffer;

public class Command {
    public static final byte DESCRIPTOR_COMMAND = 0x00;
    public static final byte DESCRIPTOR_ANSWER = 0x01;
    public static final byte CLEAR_BLOCK_COMMAND = 0x02;
    public static final byte CLEAR_BLOCK_ANSWER = 0x03;
    public static final byte ERROR_ANSWER = 0x04;
    public static final byte MEMORY_READ_COMMAND = 0x0A;
    public static final byte MEMORY_WRITE_COMMAND = 0x0B;
    public static final byte MEMORY_ANSWER = 0x0C;
    public static final byte SETTINGS_COMMAND = 0x0D;
    public static final byte BOOTLOADER_COMMAND = 0x0E;
    public static final byte PUBLIC_KEY_COMMAND = 0x0F;
    public static final byte PUBLIC_KEY_ANSWER = (byte) 0xF1;
    public static final byte CRC_CHECK_COMMAND = 0x10;
    public static final byte CRC_CHECK_ANSWER = 0x11;
    public static final byte MEMORY_BASIC_COMMAND = 0x12;
    public static final byte MEMORY_PRO_COMMAND = 0x13;
    public static final byte CRC_VALID = (byte) 0xA5;
    public static final byte CRC_INVALID = (byte) 0xFE;
    public static final byte CRC_SECTION_COMMAND = 0x15;
    public static final byte CRC_SECTION_ANSWER = 0x16;
    public static final byte CRC_UNKNOWN_SECTION = (byte) 0xFA;
    public static final byte CRC_SECTION_VALID = (byte) 0xA5;
    public static final byte CRC_SECTION_INVALID = (byte) 0xFE;
    public static final byte UNKNOWN_ANSWER = 0x15;
    private static final byte SYNCHRO_BYTE = 0x7E;
    private final byte command;
    private final int address;
    private final int length;
    private final byte[] data;

    public static Command create(byte command, int address, byte[] data){
        return new Command(command, address, data);
    }
    public static Command createEmpty(byte command){
        return new Command(command, 0, null);
    }
    public static Command createError(String message){
        // The message is stored with the platform default charset, and toString decodes it the
        // same way.
        return new Command(ERROR_ANSWER, 0, message.getBytes());
    }
    public static Command createUnknown(){
        return new Command(UNKNOWN_ANSWER, 0, null);
    }
    public static Command createFromResponse(byte[] response){
        if(response.length == 0 || response[0] != SYNCHRO_BYTE) return createError("Не обнаружен синхробайт");
        if(response.length < 4) return createError("Неполный ответ");
        // The address comes from bytes 4..5 and the length from bytes 1..2; a response too short
        // to hold the address yields address 0 here rather than failing.
        int address = Encoder.getInvertUnsigned2Bytes(response, 4);
        int dataLength = Encoder.getInvertUnsigned2Bytes(response, 1);
        // A whole frame with no data and a matching sum is returned with null data; any other frame
        // with no data goes through the checks below.
        if(dataLength == 0 && response.length >= 7 && crc8(response, 1, 6) == response[6]){
            return new Command(response[3], address, null);
        }
        // A full frame is 7 bytes plus the data: sync, two length bytes, command, two address
        // bytes, the data, and the checksum.
        if(response.length < 7 + dataLength){
            return createError("Неполный ответ");
        }
        byte[] data = new byte[dataLength];
        System.arraycopy(response, 6, data, 0, dataLength);
        // The sum covers bytes 1 through 5+dataLength and is compared with the byte right after
        // the data.
        if(crc8(response, 1, 6 + dataLength) != response[6+dataLength]){
            return createError("Контрольная сумма не сходится");
        }
        return new Command(response[3], address, data);
    }
    private Command(byte command, int address, byte[] data){
        this.command = command;
        this.address = address;
        this.data = data;
        if(data == null){
            length = 0;
        } else {
            length = data.length;
        }
    }
    public boolean isError(){
        return command == ERROR_ANSWER;
    }
    /**
     * An additive sum modulo 256, not a polynomial CRC; end == -1 means the whole array, and an
     * end past the array is clamped. Signed bytes work because only the low 8 bits are kept: 0xF0
     * then 0x20 gives (240+32)&0xFF = 0x10.
     */
    public static byte crc8(byte[] data, int start, int end){
        if(end == -1) end = data.length;
        int crc = 0;
        for (int i = start; i < end && i < data.length; i++) {
            crc = (crc + data[i]) & 0xFF;
        }
        return (byte)crc;
    }
    public byte[] getTransferBytes(){
        // For example, an empty frame for command 0x01 at address 0 is 7E 00 00 01 00 00 01, whose
        // last byte is 0+0+1+0+0.
        ByteBuffer buffer = ByteBuffer.allocate(7 + length);
        buffer.put(SYNCHRO_BYTE);
        buffer.put(Encoder.putInvertUnsigned2Bytes(length));
        buffer.put(command);
        buffer.put(Encoder.putInvertUnsigned2Bytes(address));
        if(length > 0){
            buffer.put(data);
        }
        // array() returns the backing array, so the sum is taken while the checksum slot is still
        // zero, and the final put lands in that same array.
        byte[] crc = buffer.array();
        buffer.put(crc8(crc, 1, length+6));
        return buffer.array();
    }

    public int getLength() {
        return length;
    }

    public byte getCommand() {
        return command;
    }

    public int getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Command{" +
                "length=" + length +
                ", name=" + Encoder.toHex(command) +
                ", address=" + address +
                ", data=" + (data == null ? "null" : new String(data)) +
                '}';
    }
}
