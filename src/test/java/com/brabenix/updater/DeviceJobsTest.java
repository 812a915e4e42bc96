/*
 * Checks how the main activity follows a device that EchoSounder attach and detach calls connect
 * and remove. The tests cover the home texts and buttons, the device lists on the themes and
 * palettes screens, sharing the public key, and writing a theme to the device. They also drive
 * FirmwareActivity directly with file intents to check its error texts and its Back handling. The
 * static helpers are shared with DecorationJobsTest, and so is prepare. Most steps click a view,
 * idle the main looper so posted work runs, and then read texts or started intents.
 */
package com.brabenix.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.navigation.Navigation;

import com.brabenix.host.EchoSounder;
import com.brabenix.host.UpdateServer;
import com.brabenix.updater.ui.common.DecorationFragment;
import com.brabenix.v8.decoration.DecorationStorage;
import com.brabenix.v8.decoration.DecoratorItem;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Runs background work inline, and drops the roots FileProvider keeps from an earlier test's
     * data directory.
     */
    @Before
    public void prepare() {
        // The inline executor is what lets most tests assert right after a click.
        // firmwareActivityErrorsAndBack replaces it where the upload has to be held back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The cache is a private static map, so it is reached by reflection and cleared in place.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static void idle() {
        // Runs everything queued on the main looper, including the results that the inline
        // background tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start() {
        // setup drives the activity through create, start and resume, so the home screen is in
        // place on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app on the Themes screen with one theme stored on the phone. */
    static MainActivity startOnThemesWithPhoneTheme(String name) {
        ArrayList<DecoratorItem> phone = new ArrayList<>();
        // The theme is saved before the activity starts, so the phone list is filled from storage
        // when the screen first opens.
        phone.add(new DecoratorItem(new Theme(name), DecoratorItem.PLACEMENT_PHONE, false));
        new DecorationStorage(DecorationStorage.TYPE_THEME, RuntimeEnvironment.getApplication()).save(phone);
        MainActivity activity = start();
        open(activity, R.id.nav_themes);
        return activity;
    }

    static void open(MainActivity activity, int destination) {
        // Navigates through the drawer menu, then idles so the new fragment has loaded before the
        // caller looks up its views.
        activity.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view)
                .getMenu().performIdentifierAction(destination, 0);
        idle();
    }

    static String text(MainActivity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /** The name and status texts of each row of a decoration list. */
    static ArrayList<String> rows(MainActivity activity, int listId) {
        ArrayList<String> rows = new ArrayList<>();
        LinearLayout list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView status = row.findViewById(R.id.divider_label);
            // A row reads "name | status" when the status label is visible and just the name
            // otherwise, for example "Тема 4 | Активная" or "Новая тема".
            rows.add(row.<TextView>findViewById(R.id.optionName).getText()
                    + (status.getVisibility() == View.VISIBLE ? " | " + status.getText() : ""));
        }
        return rows;
    }

    static void clickDialogItem(int index) {
        // Acts on the newest dialog only, so it must come after the click that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    static int receivers() {
        // Counts the receivers registered on the application, the baseline for checking that
        // screens unregister theirs.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
    }

    @Test
    public void homeFollowsTheDeviceAndItsButtonsOpenTheScreens() {
        MainActivity activity = start();
        // Taken right after start, before any other screen has been opened.
        int receivers = receivers();
        assertEquals("Устройство не подключено", text(activity, R.id.deviceVersionView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.how_connect).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonsLayout).getVisibility());

        // Attaching after start shows that the home screen reacts to a live connection, not only
        // to the state at launch.
        EchoSounder device = new EchoSounder().attach();
        idle();
        assertEquals("Подключено. " + EchoSounder.NAME, text(activity, R.id.deviceVersionView));
        assertEquals("Действия", text(activity, R.id.more_title));
        assertEquals(View.GONE, activity.findViewById(R.id.how_connect).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsLayout).getVisibility());

        int[] buttons = {R.id.updateButton, R.id.themesButton, R.id.palettesButton};
        int[] screens = {R.id.nav_firmware, R.id.nav_themes, R.id.nav_palletes};
        for (int i = 0; i < buttons.length; i++) {
            // The buttons live on the home screen, so each round goes back home before clicking.
            open(activity, R.id.nav_home);
            activity.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(screens[i], Navigation.findNavController(activity, R.id.nav_host_fragment_content_main)
                    .getCurrentDestination().getId());
        }

        open(activity, R.id.nav_home);
        // The screens that were left let go of their USB receivers and connections
        assertEquals(receivers, receivers());
        assertEquals(1, device.claimed);
        // Detaching brings back the not-connected text and hides the buttons again.
        device.detach();
        idle();
        assertEquals("Устройство не подключено", text(activity, R.id.deviceVersionView));
        assertEquals("Как подключить эхолот", text(activity, R.id.more_title));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonsLayout).getVisibility());
    }

    static void assertKeyShared(MainActivity activity) throws Exception {
        // The key is shared through a chooser whose EXTRA_INTENT carries the send intent with a
        // provider URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.brabenix.updater.fileprovider/public/pk8.key"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        File key = new File(activity.getCacheDir(), "public/pk8.key");
        assertEquals(EchoSounder.PUBLIC_KEY, new String(Files.readAllBytes(key.toPath()), StandardCharsets.UTF_8));
        // Deleting the file makes the next check prove a fresh write instead of reading the old
        // file.
        key.delete();
    }

    @Test
    public void publicKeyIsSharedFromHomeAndFirmwareScreens() throws Exception {
        EchoSounder device = new EchoSounder().attach();
        MainActivity activity = start();
        // The device is attached before start, so the key button works straight away.
        activity.findViewById(R.id.keyButton).performClick();
        assertKeyShared(activity);

        open(activity, R.id.nav_firmware);
        activity.findViewById(R.id.publicKeyView).performClick();
        assertKeyShared(activity);

        device.detach();
        idle();
        // After the detach, the same click gives the not-connected toast and starts nothing.
        activity.findViewById(R.id.publicKeyView).performClick();
        assertEquals("Устройство не подключено", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void themesAndPalettesScreensListWhatTheDeviceHolds() {
        EchoSounder device = new EchoSounder().attach();
        MainActivity activity = start();
        open(activity, R.id.nav_themes);
        // The first three entries carry one status and the last two another, in the format built
        // by rows.
        assertEquals(java.util.Arrays.asList("Тема 1 | Только чтение", "Тема 2 | Только чтение",
                "Тема 3 | Только чтение", "Тема 4 | Активная", "Тема 5 | Активная"), rows(activity, R.id.on_device_list));
        assertTrue(activity.findViewById(R.id.button_save_to_device).isEnabled());

        open(activity, R.id.nav_palletes);
        assertEquals(java.util.Arrays.asList("Палитра 1 | Только чтение", "Палитра 2 | Только чтение",
                "Палитра 3 | Только чтение", "Палитра 4 | Активная", "Палитра 5 | Активная"),
                rows(activity, R.id.on_device_list));

        device.detach();
        idle();
        // Detaching empties the device list, shows the empty view and disables writing to the
        // device.
        assertEquals(0, rows(activity, R.id.on_device_list).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.on_device_empty).getVisibility());
        assertTrue(!activity.findViewById(R.id.button_save_to_device).isEnabled());
    }

    static FirmwareActivity runFirmwareActivity(Intent intent) {
        // Idling after setup lets the inline tasks post their results, so the error text read
        // afterwards is final.
        FirmwareActivity firmware = Robolectric.buildActivity(FirmwareActivity.class, intent).setup().get();
        idle();
        return firmware;
    }

    @Test
    public void uploadWritesThePhoneThemeOverADeviceEntry() {
        EchoSounder device = new EchoSounder().attach();
        MainActivity activity = startOnThemesWithPhoneTheme("С телефона");

        // The phone row's actions: copy to device, over the fifth device entry
        LinearLayout phoneList = activity.findViewById(R.id.on_smartphone_list);
        // Phone row item 3 sends the theme to the device; item 1 of the replace dialog is then
        // chosen and confirmed.
        phoneList.getChildAt(0).findViewById(R.id.decorationButton).performClick();
        clickDialogItem(3);
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(replace).clickOnItem(1);
        replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // At this point the change exists only in the on-screen device list; nothing has been
        // written to the device yet.
        assertEquals("С телефона | Активная", rows(activity, R.id.on_device_list).get(4));

        // Writing starts FirmwareActivity with source "file", which runStartedUpdate then runs to
        // success.
        activity.findViewById(R.id.button_save_to_device).performClick();
        runStartedUpdate(activity, "file");
        // The device's resource 4 now holds the phone theme at index 4, the fifth entry.
        assertEquals("С телефона", ThemeReader.readThemesFromSectionData(device.readResource(4))[4].getName());

        // Reading the device again shows the change
        activity.findViewById(R.id.button_save_options).performClick();
        // Item 2 of the save options reads the device again, and row 3 shows that only the chosen
        // entry changed.
        clickDialogItem(2);
        assertEquals("С телефона | Активная", rows(activity, R.id.on_device_list).get(4));
        assertEquals("Тема 4 | Активная", rows(activity, R.id.on_device_list).get(3));
    }

    static Intent firmwareFile(byte[] image) throws Exception {
        // Every call overwrites the same cache file, so only the latest image can be read from it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.pnc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        // The extras choose USB transfer, a file source and the file URI. runStartedUpdate checks
        // the same "source" key.
        return new Intent(RuntimeEnvironment.getApplication(), FirmwareActivity.class)
                .putExtra("transfer", "usb").putExtra("source", "file")
                .putExtra("path", Uri.fromFile(file).toString());
    }

    /** Runs the FirmwareActivity that the screen started, from source, to "Успешно". */
    static Intent runStartedUpdate(MainActivity activity, String source) {
        // Takes the next started intent, so the click that began the update must come directly
        // before this call.
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(source, update.getStringExtra("source"));
        assertEquals("Успешно", error(runFirmwareActivity(update)));
        return update;
    }

    static String error(FirmwareActivity firmware) {
        // The close button must already be enabled, so the text that is read is the outcome and
        // not a progress step.
        assertTrue(firmware.findViewById(R.id.close_button).isEnabled());
        return firmware.<TextView>findViewById(R.id.errorTextView).getText().toString();
    }

    @Test
    public void firmwareActivityErrorsAndBack() throws Exception {
        // A section with ID 4 holding one theme, wrapped into a full firmware image that several
        // runs below reuse.
        FirmwareSection themes = new FirmwareSection(4, ByteBuffer.wrap(
                ThemeReader.writeThemesForSectionData(new Theme[]{new Theme("А")})));
        byte[] image = new Firmware(themes).getFullData();
        // No EchoSounder is attached yet, so the first run fails on the connection.
        assertEquals("Нет соединения с эхолотом", error(runFirmwareActivity(firmwareFile(image))));
        assertEquals("Прошивка повреждена, пробуйте очистить кэш приложения или выбрать другой файл",
                error(runFirmwareActivity(firmwareFile(new byte[]{1, 2, 3}))));

        new EchoSounder().attach();
        // With a device attached, an image whose hardware version section differs fails the board
        // check.
        byte[] otherBoard = UpdateServer.firmware(themes,
                new FirmwareSection(FirmwareSection.HARDWARE_VERSION_ID, ByteBuffer.wrap(new byte[]{9, 9, 9})));
        assertTrue(error(runFirmwareActivity(firmwareFile(otherBoard))).startsWith("Версия платы не совпадает"));

        // While the steps run (the upload is held back here), Back asks first
        ArrayList<Runnable> upload = new ArrayList<>();
        // upload::add queues each task instead of running it; forEach runs them later, in order.
        ShadowPausedAsyncTask.overrideExecutor(upload::add);
        FirmwareActivity running = Robolectric.buildActivity(FirmwareActivity.class, firmwareFile(image)).setup().get();
        running.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы действительно хотите прервать загрузку?", shadowOf(ask).getMessage().toString());
        // Declining keeps the activity open; the held tasks then run and the update finishes.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!running.isFinishing());
        upload.forEach(Runnable::run);
        idle();
        assertEquals("Успешно", error(running));
        // Once the update has finished, Back closes the activity without asking.
        running.onBackPressed();
        assertTrue(running.isFinishing());
    }
}
