/*
 * Static helpers for the protocol's little-endian unsigned fields, bit flags and hex dumps. The
 * readers return 0 instead of throwing when too few bytes remain, and the writers emit the low
 * byte first.
 */
package com.brabenix.v8.firmware;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public abstract class Encoder {
    public static int getInvertUnsigned2Bytes(byte[] data, int offset){
        ByteBuffer buffer = ByteBuffer.allocate(2);
        if (data.length <= offset + 1) return 0;
        // The bytes are copied in reverse into a big-endian buffer, so 0x34 then 0x12 read as
        // 0x1234 = 4660, and the mask keeps the result unsigned.
        for (int i = offset + 2 - 1; i >= offset; i--){
            buffer.put(data[i]);
        }
        return buffer.getShort(0) & 0x0FFFF;
    }
    public static long getInvertUnsigned4Bytes(ByteBuffer data, int offset){
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // Uses the buffer's limit and absolute gets, so the source buffer's position is unchanged.
        if(data.limit() <= offset + 3) return 0;
        for (int i = offset+4-1; i >= offset; i--) {
            buffer.put(data.get(i));
        }
        return buffer.getInt(0) & 0x00000000FFFFFFFFL;
    }
    public static boolean[] byteToBooleanArray(int data){
        boolean[] result = new boolean[8];
        // For values 0..255, index i holds bit i; for example, 6 gives false, true, true, false
        // and then all false.
        for (int i = 0; i < 8; i++) {
            result[i] = data % 2 == 1;
            data /= 2;
        }
        return result;
    }
    public static void writeLongToByteBuffer(ByteBuffer buffer, long data, int start){
        byte[] array = putInvertUnsigned4Bytes(data);
        for (int i = 0; i < 4; i++) {
            // Absolute puts, so the buffer position does not move.
            buffer.put(start + i, array[i]);
        }
    }
    public static byte[] putInvertUnsigned2Bytes(int data){
        byte[] result = new byte[2];
        result[0] = (byte) (data & 0x0000_00FF);
        // Bits above the 16th are dropped, so 0x1234 becomes the bytes 34 12.
        result[1] = (byte) ((data & 0x0000_FF00) >> 8);
        return result;
    }
    public static byte[] putInvertUnsigned4Bytes(long data){
        byte[] result = new byte[4];
        result[0] = (byte) (data & 0x0000_0000_0000_00FFL);
        result[1] = (byte) ((data & 0x0000_0000_0000_FF00L) >> 8);
        result[2] = (byte) ((data & 0x0000_0000_00FF_0000L) >> 16);
        result[3] = (byte) ((data & 0xFFFF_FFFF_FF00_0000L) >> 24);
        return result;
    }

    public static String toHex(byte[] data){
        return toHex(data, 0, data.length);
    }
    public static String toHex(byte[] data, int offset, int length){
        int to = length + offset;
        // Each byte takes five characters (0x, two digits and a space), so {0x0A, (byte)0xFF}
        // gives "0x0a 0xff " with a trailing space, and the range stops at the array end.
        CharBuffer buffer = CharBuffer.allocate((Math.min(data.length, to) - offset) * 5);
        for (int i = offset; i < data.length && i < to; i++) {
            buffer.put(toHex(data[i]));
            buffer.put(' ');
        }
        return new String(buffer.array());
    }
    public static String toHex(byte data){
        final String symbols = "0123456789abcdef";
        StringBuilder builder = new StringBuilder().append("0x");
        // The masks make a negative byte print as its unsigned value, so -1 prints as 0xff.
        builder.append(symbols.charAt((data & 0xF0) >> 4));
        builder.append(symbols.charAt(data & 0x0F));
        return builder.toString();
    }
    public static String toPrintBoolean(boolean[] arr){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            builder.append(arr[i] ? "1" : "0");
            // A space after the fourth value splits an eight-flag array into two groups of four,
            // such as 1010 0000.
            if(i == 3) builder.append(" ");
        }
        return builder.toString();
    }
}
