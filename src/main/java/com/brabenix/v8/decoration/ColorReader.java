/*
 * Static helpers that convert between Android int colors and the byte layout of decoration data:
 * three-byte RGB reads, eight-byte intervals, four-byte color writes, and zero padding up to a
 * fixed block size.
 */
package com.brabenix.v8.decoration;

import android.graphics.Color;

import java.nio.ByteBuffer;

public abstract class ColorReader {

    public static int getRandomColor() {
        // Each channel is the truncated product of Math.random() and 0xFF, so it ranges from 0 to
        // 254.
        return Color.rgb(
                (int) (Math.random() * 0xFF),
                (int) (Math.random() * 0xFF),
                (int) (Math.random() * 0xFF));
    }

    public static int readColor(byte[] data, int pos) {
        // Fewer than three bytes from pos returns 0; for example, with a length of 10 and a pos of
        // 8, only two bytes remain.
        if (data.length <= pos + 2)
            return 0;
        else
            return Color.rgb(0x000000FF & data[pos], 0x000000FF & data[pos + 1],
                    0x000000FF & data[pos + 2]);
    }

    /**
     * Requires eight bytes from pos, laid out as a, then v's RGB, then v2's RGB, then a1; the
     * colors come back fully opaque from Color.rgb.
     */
    public static ColorInterval readInterval(byte[] data, int pos) {
        return new ColorInterval(
                data[pos] & 0xFF,
                Color.rgb(data[pos + 1] & 0xFF, data[pos + 2] & 0xFF, data[pos + 3] & 0xFF),
                Color.rgb(data[pos + 4] & 0xFF, data[pos + 5] & 0xFF, data[pos + 6] & 0xFF),
                data[pos + 7] & 0xFF);
    }

    /**
     * Mirrors readInterval byte for byte; the colors' alpha bits are dropped.
     */
    public static byte[] putInterval(ColorInterval interval) {
        return new byte[]{
                (byte) (interval.a & 0xFF),
                (byte) ((interval.v >> 16) & 0xFF),
                (byte) ((interval.v >> 8) & 0xFF),
                (byte) (interval.v & 0xFF),
                (byte) ((interval.v2 >> 16) & 0xFF),
                (byte) ((interval.v2 >> 8) & 0xFF),
                (byte) (interval.v2 & 0xFF),
                (byte) (interval.a1 & 0xFF)};
    }

    /**
     * The source must be no longer than size, or ByteBuffer.put throws BufferOverflowException;
     * the remaining bytes are filled with b.
     */
    public static byte[] addReserveBytes(byte[] source, int size, byte b) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(source);
        for (int i = source.length; i < size; i ++)
            buffer.put(b);
        return buffer.array();
    }

    /**
     * Writes RGB followed by a zero fourth byte, so each color takes four bytes and alpha is not
     * kept.
     */
    public static byte[] putColor(int color) {
        return new byte[] {(byte) ((color >> 16) & 0xFF),
                (byte) ((color >> 8) & 0xFF), (byte) (color & 0xFF), 0x00};
    }
}
