/*
 * Drives the themes and palettes screens of the main activity through Robolectric. The tests check
 * what the row actions, the add button, file open, share and import do to the on-screen lists, to
 * the stored items and to the files written for sharing. The start, navigation, dialog and row
 * helpers come from DeviceJobsTest, and the file picker delivery comes from FirmwareScreenTest.
 * The setup of DeviceJobsTest is reused so that background tasks run inline. Most steps go through
 * helpers that idle the main looper, so posted work has finished before the assertions read the
 * screen.
 */
package com.brabenix.updater;

import static com.brabenix.updater.DeviceJobsTest.clickDialogItem;
import static com.brabenix.updater.DeviceJobsTest.idle;
import static com.brabenix.updater.DeviceJobsTest.open;
import static com.brabenix.updater.DeviceJobsTest.rows;
import static com.brabenix.updater.DeviceJobsTest.start;
import static com.brabenix.updater.DeviceJobsTest.text;
import static com.brabenix.updater.FirmwareScreenTest.deliverPickedFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.brabenix.host.EchoSounder;
import com.brabenix.host.UpdateServer;
import com.brabenix.v8.decoration.DecorationStorage;
import com.brabenix.v8.decoration.DecoratorItem;
import com.brabenix.v8.decoration.Palette;
import com.brabenix.v8.decoration.PaletteReader;
import com.brabenix.v8.decoration.Theme;
import com.brabenix.v8.decoration.ThemeReader;
import com.brabenix.v8.firmware.Firmware;
import com.brabenix.v8.firmware.FirmwareSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DecorationJobsTest {

    @Before
    public void prepare() {
        // A new instance is made only because prepare is an instance method; this shares the
        // inline executor and the FileProvider cache reset.
        new DeviceJobsTest().prepare();
    }

    /** Runs the editor that the screen started, lets edit change it, saves and hands the result back. */
    static void runEditor(MainActivity activity, Consumer<Activity> edit) throws Exception {
        // Takes the most recent start-for-result, so it must follow the click that opened the
        // editor.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The editor class is resolved from the intent's component name, so the same helper serves
        // whichever editor activity the screen started.
        Activity editor = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                started.intent).setup().get();
        edit.accept(editor);
        editor.findViewById(R.id.save_button).performClick();
        // Passes the editor's result code and data back as the answer to the original request;
        // idle then lets the screen apply it.
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        idle();
    }

    /**
     * Opens one row's action dialog through its decoration button and picks an item by position.
     * As the assertions show, for a phone row 1 deletes, 2 copies, 3 sends to the device and 4
     * shares, while for a device row 0 copies to the phone and 1 flips the status.
     */
    static void rowAction(MainActivity activity, int listId, int row, int action) {
        LinearLayout list = activity.findViewById(listId);
        list.getChildAt(row).findViewById(R.id.decorationButton).performClick();
        clickDialogItem(action);
    }

    /**
     * Reads straight from storage, so the assertions see what was saved rather than what the
     * screen shows.
     */
    static ArrayList<DecoratorItem> stored(int type) {
        return new DecorationStorage(type, RuntimeEnvironment.getApplication()).load();
    }

    @Test
    public void fabCreatesAThemeThatStorageKeeps() throws Exception {
        MainActivity activity = start();
        open(activity, R.id.nav_themes);
        activity.findViewById(R.id.fab).performClick();
        // The title is checked before saving, while the new item still has its default name.
        runEditor(activity, editor -> assertEquals("Новая тема", editor.getTitle()));
        assertEquals(Arrays.asList("Новая тема"), rows(activity, R.id.on_smartphone_list));

        // Leaving the screen and coming back rebuilds the list, which shows the theme came from
        // storage and not from the old views.
        open(activity, R.id.nav_home);
        open(activity, R.id.nav_themes);
        assertEquals(Arrays.asList("Новая тема"), rows(activity, R.id.on_smartphone_list));
        assertEquals("Новая тема", stored(DecorationStorage.TYPE_THEME).get(0).getName());
    }

    @Test
    public void phoneRowActions() throws Exception {
        MainActivity activity = DeviceJobsTest.startOnThemesWithPhoneTheme("Моя");
        LinearLayout list = activity.findViewById(R.id.on_smartphone_list);

        list.getChildAt(0).findViewById(R.id.optionName).performClick();
        runEditor(activity, editor -> EditorActivityTest.rename(editor, "Моя вторая"));
        assertEquals(Arrays.asList("Моя вторая"), rows(activity, R.id.on_smartphone_list));

        // The copy is appended below the original, with the copy suffix added to its name.
        rowAction(activity, R.id.on_smartphone_list, 0, 2);
        assertEquals(Arrays.asList("Моя вторая", "Моя вторая (копия)"), rows(activity, R.id.on_smartphone_list));

        // Tapping the optionColor view opens a dialog titled with the row's current name.
        list.getChildAt(0).findViewById(R.id.optionColor).performClick();
        assertEquals("Моя вторая", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // No device and no file: nothing to copy over
        rowAction(activity, R.id.on_smartphone_list, 0, 3);
        assertEquals("Подключите эхолот или откройте файл", ShadowToast.getTextOfLatestToast());

        rowAction(activity, R.id.on_smartphone_list, 0, 4);
        // The started activity is a chooser, and the actual send intent sits inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The theme name is lowercased in the file name, so "Моя вторая" gives theme-моя
        // вторая.pdc.bin under the public path.
        assertEquals("/public/theme-моя вторая.pdc.bin", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        byte[] shared = Files.readAllBytes(new File(activity.getCacheDir(), "public/theme-моя вторая.pdc.bin").toPath());
        // The file starts with the two bytes '~' and 0, and the theme follows from offset 2, which
        // is where Theme is asked to read it.
        assertArrayEquals(new byte[]{'~', 0}, Arrays.copyOf(shared, 2));
        assertEquals("Моя вторая", new Theme(shared, 2).getName());

        // Deleting row 0 leaves only the copy, both on screen and as the single stored theme.
        rowAction(activity, R.id.on_smartphone_list, 0, 1);
        assertEquals(Arrays.asList("Моя вторая (копия)"), rows(activity, R.id.on_smartphone_list));
        assertEquals(1, stored(DecorationStorage.TYPE_THEME).size());
    }

    @Test
    public void deviceRowActions() {
        // The EchoSounder is attached before start, so the palettes screen finds a device as soon
        // as it opens.
        new EchoSounder().attach();
        MainActivity activity = start();
        open(activity, R.id.nav_palletes);

        // Action 1 flips the status of row 3, so two calls bring it back to where it started.
        rowAction(activity, R.id.on_device_list, 3, 1);
        assertEquals("Палитра 4 | Неактивная", rows(activity, R.id.on_device_list).get(3));
        rowAction(activity, R.id.on_device_list, 3, 1);
        assertEquals("Палитра 4 | Активная", rows(activity, R.id.on_device_list).get(3));

        // Copying device row 0 puts that palette, under the same name, into the phone list.
        rowAction(activity, R.id.on_device_list, 0, 0);
        assertEquals(Arrays.asList("Палитра 1"), rows(activity, R.id.on_smartphone_list));

        LinearLayout list = activity.findViewById(R.id.on_device_list);
        // Device rows don't open the editor: tapping the name gives a toast and starts nothing.
        list.getChildAt(0).findViewById(R.id.optionName).performClick();
        assertEquals("Действие не доступно", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void openFileFillsTheListAndShareWritesTheFirmwareFile() throws Exception {
        MainActivity activity = start();
        open(activity, R.id.nav_themes);
        File folder = new File(activity.getFilesDir(), "files");
        // publishSample fills the folder, and the file named by LATEST is then delivered as if the
        // user had picked it.
        UpdateServer.publishSample(folder);

        activity.findViewById(R.id.button_save_options).performClick();
        // Item 0 of the save options opens a file; the device list then shows that file's contents
        // under a file title instead of the device.
        clickDialogItem(0);
        deliverPickedFile(activity, new File(folder, UpdateServer.LATEST));
        assertEquals("В файле", text(activity, R.id.title_on_device));
        assertEquals("Тема 8.2.3 | Активная", rows(activity, R.id.on_device_list).get(3));

        File palettes = new File(folder, "palettes.pnc");
        // A valid firmware image holding only a palette section built from zero palettes, so the
        // format is right but no themes are found.
        Files.write(palettes.toPath(), new Firmware(new FirmwareSection(FirmwareSection.PALETTE_PROFILE,
                ByteBuffer.wrap(PaletteReader.writePalettesForSectionData(new Palette[0])))).getFullData());
        activity.findViewById(R.id.button_save_options).performClick();
        clickDialogItem(0);
        deliverPickedFile(activity, palettes);
        assertEquals("Файл не содержит темы", ShadowToast.getTextOfLatestToast());

        File bad = new File(folder, "bad.pnc");
        // Three bytes can't be read as firmware at all, which gives the format error rather than
        // the no-themes one.
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.button_save_options).performClick();
        clickDialogItem(0);
        deliverPickedFile(activity, bad);
        assertEquals("Неверный формат файла", ShadowToast.getTextOfLatestToast());

        // The file can't be written where a plain file stands in for the folder
        File publicDir = new File(activity.getCacheDir(), "public");
        Files.write(publicDir.toPath(), new byte[0]);
        // Clears earlier starts, so the null check below sees only what this share attempt
        // started.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.button_save_options).performClick();
        clickDialogItem(1);
        assertEquals("Не удалось создать файл", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Removing the blocking file lets the next attempt create the folder and write into it.
        publicDir.delete();

        activity.findViewById(R.id.button_save_options).performClick();
        clickDialogItem(1);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared URI goes through the app's file provider authority and the public path, not
        // through a file URI.
        assertEquals(Uri.parse("content://com.brabenix.updater.fileprovider/public/themes.pnc"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] shared = Files.readAllBytes(new File(activity.getCacheDir(), "public/themes.pnc").toPath());
        // The written file reads back as firmware, and its section with ID 4 still holds the
        // sample's fourth theme at index 3.
        assertEquals("Тема 8.2.3", ThemeReader.readThemesFromSectionData(
                new Firmware(shared).getSectionById(4).getData())[3].getName());
    }

    /**
     * Puts the data in a named cache file so it can be handed over as a file URI.
     */
    static File importFile(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void importedPaletteReachesThePhoneList() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The header here is '~' then 1, while the theme shared in phoneRowActions started with
        // '~' then 0.
        data.write(new byte[]{'~', 1});
        data.write(new Palette("Привезённая").getByteData());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(importFile("palette.pdc.bin", data.toByteArray())));
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, view).setup().get();
        // ImportActivity only passes the request on; the intent it started is then used to launch
        // the main activity.
        Intent forwarded = shadowOf(importer).getNextStartedActivity();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Импортировать новую палитру?", shadowOf(ask).getMessage().toString());
        // Confirming imports the palette and switches to the palettes destination, as the next
        // assertion checks.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.id.nav_palletes, androidx.navigation.Navigation.findNavController(activity,
                R.id.nav_host_fragment_content_main).getCurrentDestination().getId());
        assertEquals(Arrays.asList("Привезённая"), rows(activity, R.id.on_smartphone_list));

        byte[] notOurs = data.toByteArray();
        // Only the first byte changes, and with that change the importer starts nothing.
        notOurs[0] = 'x';
        view.setData(Uri.fromFile(importFile("other.bin", notOurs)));
        importer = Robolectric.buildActivity(ImportActivity.class, view).setup().get();
        assertNull(shadowOf(importer).getNextStartedActivity());
    }
}
