/*
 * Checks the decoration model without the UI. It covers saving and loading themes and palettes
 * through DecorationStorage, and writing and reading 512-byte device sections whose last four
 * bytes hold a CRC32 of the first 508. It also covers copying a palette and which actions a
 * DecoratorItem allows for its placement and lock. The two static helpers read the stored CRC and
 * compute the expected one so the section tests can compare them.
 */
package com.brabenix.v8.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabenix.v8.firmware.Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class DecorationRulesTest {

    static long storedCrc(byte[] section) {
        // Reads the stored value at offset 508, the last four of the 512 section bytes, with
        // Encoder's reader.
        return Encoder.getInvertUnsigned4Bytes(ByteBuffer.wrap(section), 508);
    }

    static long crcOfBody(byte[] section) {
        CRC32 crc = new CRC32();
        // CRC32 over bytes 0 to 507, everything before the stored value.
        crc.update(section, 0, 508);
        return crc.getValue();
    }

    @Test
    public void storageSavesAndLoadsThemesAndPalettes() throws Exception {
        Theme theme = new Theme("Ясная ночь над рекой");
        theme.setActive(false);
        Palette palette = new Palette("Глубина");
        palette.setActive(true);
        palette.intervals[2].a1 = 77;
        ArrayList<DecoratorItem> themes = new ArrayList<>();
        themes.add(new DecoratorItem(theme, DecoratorItem.PLACEMENT_PHONE, false));
        themes.add(new DecoratorItem(new Theme("Вторая"), DecoratorItem.PLACEMENT_PHONE, false));
        ArrayList<DecoratorItem> palettes = new ArrayList<>();
        palettes.add(new DecoratorItem(palette, DecoratorItem.PLACEMENT_PHONE, false));

        // Each storage keeps its own file, so themes and palettes saved here load back separately;
        // the theme storage starts empty.
        DecorationStorage themeStorage = new DecorationStorage(DecorationStorage.TYPE_THEME, RuntimeEnvironment.getApplication());
        // Anything but a theme is stored as palettes
        DecorationStorage paletteStorage = new DecorationStorage(7, RuntimeEnvironment.getApplication());
        assertEquals(0, themeStorage.load().size());
        themeStorage.save(themes);
        paletteStorage.save(palettes);

        ArrayList<DecoratorItem> loaded = themeStorage.load();
        assertEquals(2, loaded.size());
        // The 20-character name is cut to its first 15 characters, which end with the space after
        // the third word. The active flag, the colours and the phone placement all come back as
        // saved.
        Theme back = (Theme) loaded.get(0).getDecorator();
        assertEquals("Ясная ночь над ", back.getName()); // names keep 15 characters
        assertFalse(back.isActive());
        assertEquals(theme.focusBackColorDown, back.focusBackColorDown);
        assertTrue(loaded.get(0).isOnPhone());
        assertEquals("Вторая", loaded.get(1).getName());

        Palette paletteBack = (Palette) paletteStorage.load().get(0).getDecorator();
        assertEquals("Глубина", paletteBack.getName());
        assertEquals(77, paletteBack.intervals[2].a1);
        assertEquals(palette.intervals[5].v2, paletteBack.intervals[5].v2);
        assertEquals(palette.scaleColor, paletteBack.scaleColor);

        // A file without the '~' marker loads as empty
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "decoration/themes.bin"))) {
            // Overwrites the file the theme storage saved above, in the cache folder's decoration
            // directory.
            out.write(new byte[]{'x', 1, 0, 110, 0});
        }
        assertEquals(0, themeStorage.load().size());
    }

    @Test
    public void themeSectionsRoundTripWithTheirCrc() {
        Theme[] themes = {new Theme("Один"), new Theme("Два")};
        // Two themes still give a full 512-byte section, and reading it back yields at least five
        // slots, as read[4] shows.
        byte[] section = ThemeReader.writeThemesForSectionData(themes);
        assertEquals(512, section.length);
        assertEquals(crcOfBody(section), storedCrc(section));

        Theme[] read = ThemeReader.readThemesFromSectionData(section);
        assertEquals("Два", read[1].getName());
        assertEquals(themes[1].borderColor, read[1].borderColor);
        assertEquals(themes[0].isActive(), read[0].isActive());
        // Missing slots are filled with inactive placeholders
        assertEquals("Undefined", read[4].getName());
        assertFalse(read[4].isActive());

        // Only the first three on the device are read-only; phone items never are
        ArrayList<DecoratorItem> device = ThemeReader.themesToDecorators(read, DecoratorItem.PLACEMENT_DEVICE);
        assertEquals("Только чтение", device.get(2).getStatus());
        assertFalse(device.get(3).isLocked());
        assertFalse(ThemeReader.themesToDecorators(read, DecoratorItem.PLACEMENT_PHONE).get(0).isLocked());
        assertEquals(themes[1].getName(), ThemeReader.decoratorsToThemes(device)[1].getName());
    }

    @Test
    public void paletteSectionsRoundTripWithTheirCrc() {
        Palette[] palettes = new Palette[6];
        for (int i = 0; i < palettes.length; i++) palettes[i] = new Palette("П" + i);
        // The section stays 512 bytes even when six palettes are given.
        byte[] section = PaletteReader.writePalettesForSectionData(palettes);
        assertEquals(512, section.length);
        assertEquals(crcOfBody(section), storedCrc(section));

        Palette[] read = PaletteReader.readPalettesFromSectionData(section);
        assertEquals(5, read.length); // a sixth palette is dropped
        assertEquals("П4", read[4].getName());
        assertEquals(palettes[4].intervals[3].a, read[4].intervals[3].a);
        assertEquals(palettes[4].intervals[3].v, read[4].intervals[3].v);
        assertEquals(palettes[4].fontBackColor, read[4].fontBackColor);

        ArrayList<DecoratorItem> device = PaletteReader.palettesToDecorators(read, DecoratorItem.PLACEMENT_DEVICE);
        // On the device, palette 0 is locked and palette 3 is not; converting back gives one
        // palette per item.
        assertTrue(device.get(0).isLocked());
        assertFalse(device.get(3).isLocked());
        assertEquals(read.length, PaletteReader.decoratorsToPalettes(device).length);
    }

    @Test
    public void aPaletteCopyHasItsOwnIntervals() {
        Palette original = new Palette("Оригинал");
        int surface = original.intervals[2].v;
        // duplicate must copy the intervals too: changing the copy's interval 2 leaves the colour
        // and the a of 80 of the palette it came from as they were.
        Palette copy = (Palette) original.duplicate();
        copy.intervals[2].v = ~surface;
        copy.intervals[2].a = 99;
        assertEquals(surface, original.intervals[2].v);
        assertEquals(80, original.intervals[2].a);
        assertEquals(99, copy.intervals[2].a);
    }

    @Test
    public void itemActionsFollowPlacementAndLock() {
        Theme theme = new Theme("Т");
        theme.setActive(true);
        // A locked device item refuses editing, and setActive on it leaves the wrapped theme
        // active.
        DecoratorItem locked = new DecoratorItem(theme, DecoratorItem.PLACEMENT_DEVICE, true);
        assertFalse(locked.isActionsAvailable(DecoratorActions.ACTION_EDIT));
        locked.setActive(false);
        assertTrue(theme.isActive());

        // An unlocked device item offers the action opposite to its current state and shows an
        // inactive status once deactivated, but it cannot be deleted.
        DecoratorItem device = new DecoratorItem(theme, DecoratorItem.PLACEMENT_DEVICE, false);
        assertTrue(device.isActionsAvailable(DecoratorActions.ACTION_INACTIVE));
        device.setActive(false);
        assertEquals("Неактивная", device.getStatus());
        assertTrue(device.isActionsAvailable(DecoratorActions.ACTION_ACTIVE));
        assertFalse(device.isActionsAvailable(DecoratorActions.ACTION_DELETE));

        // A phone item can go to the device but not to the phone, and its status is empty.
        DecoratorItem phone = new DecoratorItem(theme, DecoratorItem.PLACEMENT_PHONE, false);
        assertTrue(phone.isActionsAvailable(DecoratorActions.ACTION_TO_DEVICE));
        assertFalse(phone.isActionsAvailable(DecoratorActions.ACTION_TO_PHONE));
        assertEquals("", phone.getStatus());
    }
}
