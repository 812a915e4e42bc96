/*
 * Exercises the firmware screen of MainActivity end to end against a local UpdateServer and a
 * simulated EchoSounder device. It covers the server version check, updating from the site,
 * updating from a picked file, and rejecting files that are not firmware. Setup runs
 * DeviceJobsTest's preparation and publishes the sample files into files/server. A server runs
 * only in tests that call UpdateServer.start, and the After method stops it. Helpers from
 * DeviceJobsTest open screens, read view text and run the update activity that the screen starts.
 */
package com.brabenix.updater;

import static com.brabenix.updater.DeviceJobsTest.error;
import static com.brabenix.updater.DeviceJobsTest.idle;
import static com.brabenix.updater.DeviceJobsTest.open;
import static com.brabenix.updater.DeviceJobsTest.runFirmwareActivity;
import static com.brabenix.updater.DeviceJobsTest.runStartedUpdate;
import static com.brabenix.updater.DeviceJobsTest.start;
import static com.brabenix.updater.DeviceJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brabenix.host.EchoSounder;
import com.brabenix.host.UpdateServer;
import com.brabenix.v8.decoration.Theme;
import com.brabenix.v8.decoration.ThemeReader;
import com.brabenix.v8.firmware.Firmware;
import com.brabenix.v8.firmware.FirmwareSection;
import com.brabenix.v8.source.CacheSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirmwareScreenTest {
    /**
     * Holds the published sample files; it serves both as the server root and as the place files
     * are picked from.
     */
    private File folder;
    /**
     * Null unless a test started the server, which is why stopServer checks it before stopping.
     */
    private UpdateServer server;

    @Before
    public void publish() throws Exception {
        new DeviceJobsTest().prepare();
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server");
        UpdateServer.publishSample(folder);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    static void pickFile(MainActivity activity, File file) {
        activity.findViewById(R.id.fileSelector).performClick();
        deliverPickedFile(activity, file);
    }

    /** Answers the file picker that the screen started with file. */
    static void deliverPickedFile(MainActivity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        // The screen must have started a picker for a result with ACTION_GET_CONTENT. The helper
        // answers it with RESULT_OK and a file URI, as a document picker would.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void serverCheckShowsTheLatestVersionAndUpdatesFromIt() throws Exception {
        server = UpdateServer.start(folder);
        EchoSounder device = new EchoSounder().attach();
        MainActivity activity = start();
        open(activity, R.id.nav_firmware);
        activity.findViewById(R.id.updateButton).performClick();
        idle();
        // With the server up, its latest version 8.2 shows as available and the site option offers
        // an update to it, while the check button stays enabled for another try.
        assertEquals("8.2", text(activity, R.id.availableVersionView));
        assertEquals("Обновить до 8.2", text(activity, R.id.radioFromSite));
        assertTrue(activity.findViewById(R.id.updateButton).isEnabled());

        activity.findViewById(R.id.radioFromSite).performClick();
        assertTrue(activity.findViewById(R.id.firmwareButton).isEnabled());
        activity.findViewById(R.id.firmwareButton).performClick();
        // Updating from the site caches the downloaded image under firmwares/ in the cache folder
        // and writes resource 4 on the device, whose fifth theme name comes from the sample.
        Intent update = runStartedUpdate(activity, "site");
        assertTrue(new File(activity.getCacheDir(), "firmwares/" + UpdateServer.LATEST).isFile());
        assertEquals("Тема 8.2.4", ThemeReader.readThemesFromSectionData(device.readResource(4))[4].getName());

        // A version the server lacks
        update.putExtra("version", "9.9.pnc");
        // The same update intent is run again with only the version changed, so the error comes
        // from the missing file alone.
        assertEquals("Файл на сайте не доступен", error(runFirmwareActivity(update)));

        // clearAll also removes the image cached by the download above.
        new CacheSource(activity).clearAll();
        assertFalse(new File(activity.getCacheDir(), "firmwares/" + UpdateServer.LATEST).exists());
    }

    @Test
    public void serverDownShowsNoInformation() {
        // No server is started here, so the check reports no information and hides the site
        // option.
        MainActivity activity = start();
        open(activity, R.id.nav_firmware);
        activity.findViewById(R.id.updateButton).performClick();
        idle();
        assertEquals("Нет информации", text(activity, R.id.availableVersionView));
        assertEquals(View.GONE, activity.findViewById(R.id.radioFromSite).getVisibility());
        assertTrue(activity.findViewById(R.id.updateButton).isEnabled());

        // The answer comes after the screen was left
        ArrayList<Runnable> check = new ArrayList<>();
        // Background tasks are collected in the list instead of run, so their answer can be
        // delivered after the screen is left for home; the test passes when that late delivery
        // throws nothing.
        ShadowPausedAsyncTask.overrideExecutor(check::add);
        activity.findViewById(R.id.updateButton).performClick();
        open(activity, R.id.nav_home);
        check.forEach(Runnable::run);
        idle();
    }

    @Test
    public void chosenFileShowsItsVersionAndUpdatesTheDevice() throws Exception {
        MainActivity activity = start();
        open(activity, R.id.nav_firmware);
        // Picking the published image shows its version, but the update button stays disabled
        // because no device is attached yet.
        pickFile(activity, new File(folder, UpdateServer.LATEST));
        assertEquals("Версия файла: 8.2", text(activity, R.id.fileSelector));
        assertFalse(activity.findViewById(R.id.firmwareButton).isEnabled());

        File resources = new File(folder, "themes.pnc");
        // An image made only of a MENU_THEMES section is shown as resources rather than as a
        // firmware version.
        Files.write(resources.toPath(), new Firmware(new FirmwareSection(FirmwareSection.MENU_THEMES,
                ByteBuffer.wrap(ThemeReader.writeThemesForSectionData(new Theme[]{new Theme("Из файла")})))).getFullData());
        pickFile(activity, resources);
        assertEquals("Версия файла: Ресурсы", text(activity, R.id.fileSelector));

        File bad = new File(folder, "bad.pnc");
        // Five bytes that the screen must reject as a wrong file.
        Files.write(bad.toPath(), new byte[]{0x7E, 1, 4, 9, 9});
        pickFile(activity, bad);
        assertEquals("Выбран неверный файл", text(activity, R.id.fileSelector));

        // The device is attached and idled before the file is picked again, so once a device is
        // present and a valid file is chosen the button is enabled.
        EchoSounder device = new EchoSounder().attach();
        idle();
        pickFile(activity, resources);
        assertTrue(activity.findViewById(R.id.firmwareButton).isEnabled());
        activity.findViewById(R.id.firmwareButton).performClick();
        runStartedUpdate(activity, "file");
        // Updating from the file writes resource 4, the themes section, so the file's single theme
        // is read back first.
        assertEquals("Из файла", ThemeReader.readThemesFromSectionData(device.readResource(4))[0].getName());
    }
}
