/*
 * Converts between a section image of five themes and Theme arrays, and between Theme arrays and
 * DecoratorItem lists. Reading slices the data into 66-byte blocks. Writing pads each theme's
 * 65-byte record to 66 bytes and zero-fills up to byte 508. It then appends a CRC32 of bytes
 * 0..507, low byte first, to give 512 bytes.
 */
package com.brabenix.v8.decoration;

import com.brabenix.v8.firmware.Encoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public abstract class ThemeReader {
    public static final int BLOCK_SIZE = 66;
    private static final int COUNT = 5;

    public static Theme[] readThemesFromSectionData(byte[] data){
        Theme[] themes = new Theme[COUNT];
        for (int i = 0; i < COUNT; i++) {
            // Block i starts at i*66, so the input needs at least 4*66+65 = 329 bytes.
            themes[i] = new Theme(data, i * BLOCK_SIZE);
        }
        return themes;
    }
    public static byte[] writeThemesForSectionData(Theme[] themes){
        ByteBuffer buffer = ByteBuffer.allocate(512);
        for (int i = 0; i < COUNT; i++) {
            // Fewer than five themes are topped up with inactive placeholder themes, and themes
            // after the fifth are not written.
            if (i >= themes.length) {
                Theme t = new Theme("Undefined");
                t.setActive(false);
                buffer.put(ColorReader.addReserveBytes(t.getByteData(), BLOCK_SIZE, (byte)0));
            } else {buffer.put(ColorReader.addReserveBytes(themes[i].getByteData(), BLOCK_SIZE, (byte)0));}
        }
        int check = 508;
        Checksum crc32 = new CRC32();
        crc32.update(buffer.array(), 0, check);
        byte[] checksum = Encoder.putInvertUnsigned4Bytes(crc32.getValue());
        for (byte b : checksum) {
            // These absolute puts at 508..511 leave the buffer position unchanged; the CRC only
            // covers the first 508 bytes, so it does not include these four.
            buffer.put(check, b);
            check++;
        }
        return buffer.array();
    }
    public static Theme[] decoratorsToThemes(ArrayList<DecoratorItem> decoratorItems) {
        Theme[] result = new Theme[decoratorItems.size()];
        int counter = 0;
        for (DecoratorItem decoratorItem : decoratorItems) {
            // Every decorator must be a Theme, or the cast throws ClassCastException.
            result[counter] = (Theme) decoratorItem.getDecorator();
            counter++;
        }
        return result;
    }
    public static ArrayList<DecoratorItem> themesToDecorators(Theme[] themes, int placement) {
        ArrayList<DecoratorItem> decorators = new ArrayList<>();
        int counter = 0;
        for (Theme theme : themes) {
            // On the device the first three themes are locked; phone items never are.
            boolean locked = placement == DecoratorItem.PLACEMENT_DEVICE && counter < 3;
            decorators.add(new DecoratorItem(theme, placement, locked));
            counter++;
        }
        return decorators;
    }
}
