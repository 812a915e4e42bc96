/*
 * Keeps the phone-side list of themes or palettes in one binary file under the app cache. save
 * writes a '~' marker, then the item count and the block size as two-byte fields, then each
 * decorator's bytes zero-padded to 110. load reads that header back and rebuilds each item as a
 * Theme or a Palette, depending on the storage type. Both methods take their path from
 * getStoragePath, so a load returns what the last save of the same type wrote.
 */
package com.brabenix.v8.decoration;

import android.content.Context;
import android.util.Log;

import com.brabenix.v8.firmware.Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DecorationStorage {

    public static final int TYPE_THEME = 1;
    public static final int TYPE_PALETTE = 2;

    /**
     * Sets the slot length for each stored decorator; shorter byte data is zero-padded up to it,
     * and longer data makes addReserveBytes throw.
     */
    private static final int BLOCK_SIZE = 110;

    /**
     * Indexed by type; index 0 is never used because the constructor maps every type to 1 or 2.
     */
    private static final String[] TYPE_NAMES = new String[]{"", "themes", "palettes"};
    private final int type;

    private final Context context;

    public DecorationStorage(int type, Context context) {
        // всё, что не тема, считается палитрой
        this.type = type != TYPE_THEME ? TYPE_PALETTE : TYPE_THEME;
        this.context = context;
    }

    /**
     * Falls back to the working directory when there is no context or cache dir, creates the
     * decoration folder on demand, and gives a path such as <cache>/decoration/themes.bin.
     */
    private String getStoragePath() {
        File cache = context != null ? context.getCacheDir() : null;
        if (cache == null)
            cache = new File("./");
        File dir = new File(cache.getAbsolutePath() + "/decoration/");
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath() + "/" + TYPE_NAMES[type] + ".bin";
    }

    /**
     * Rewrites the whole file on every call; an IOException is only logged, so the caller never
     * learns that the save failed.
     */
    public void save(ArrayList<DecoratorItem> list) {
        File file = new File(getStoragePath());
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write('~');
            os.write(Encoder.putInvertUnsigned2Bytes(list.size()));
            os.write(Encoder.putInvertUnsigned2Bytes(BLOCK_SIZE));
            for (DecoratorItem item : list) {
                os.write(ColorReader.addReserveBytes(item.getDecorator().getByteData(),
                        BLOCK_SIZE, (byte) 0x00));
            }
        } catch (IOException e) {
            Log.d("STORAGE", "IOException: " + e.getLocalizedMessage());
        }
    }

    public ArrayList<DecoratorItem> load() {
        ArrayList<DecoratorItem> list = new ArrayList<>();
        File file = new File(getStoragePath());
        if (!file.exists())
            return list;
        try (FileInputStream is = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            is.read(data);
            if (data[0] != '~')
                return list;
            int count = Encoder.getInvertUnsigned2Bytes(data, 1);
            int dataSize = Encoder.getInvertUnsigned2Bytes(data, 3);
            // Items begin after the five header bytes, stepping by the block size stored in the
            // file rather than BLOCK_SIZE; with a block size of 110, item i = 2 starts at 5 + 2 *
            // 110 = 225.
            for (int i = 0; i < count; i ++) {
                list.add(new DecoratorItem(
                        type == TYPE_THEME ? new Theme(data, 5 + i * dataSize) :
                                new Palette(data, 5 + i * dataSize),
                        DecoratorItem.PLACEMENT_PHONE, false));
            }
            Log.d("STORAGE", "loaded count = " + list.size());
        } catch (IOException e) {
            Log.d("STORAGE", "IOException: " + e.getLocalizedMessage());
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }
        // An ArrayIndexOutOfBoundsException from a short file is swallowed, so the items parsed
        // before it are kept; an empty file yields an empty list because reading data[0] already
        // throws.
        return list;
    }

    public String getName() {
        return TYPE_NAMES[type];
    }
}
