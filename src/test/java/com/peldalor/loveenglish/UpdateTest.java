/*
 * Follows an app update from offer to install. MainActivity shows an update dialog, and accepting
 * it starts DownloadRecommdAppService with the apk's address. Robolectric does not run started
 * services, so the test builds that service from the recorded intent; the service then fetches the
 * apk into the public Downloads folder, starts an install view intent and stops itself.
 */
package com.peldalor.loveenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.peldalor.loveenglish.service.DownloadRecommdAppService;
import com.peldalor.loveenglish.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class UpdateTest extends AppTestCase {

    @Test
    public void newVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is recognised by its visible title text, not by an id.
        assertTrue(shows(dialog.getWindow().getDecorView(), "版本升级"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadRecommdAppService.class.getName(), started.getComponent().getClassName());
        assertEquals("http://books.example/files/loveenglish-2.0.apk", started.getStringExtra("download_url"));

        DownloadRecommdAppService service = Robolectric.buildService(DownloadRecommdAppService.class, started)
                .create().startCommand(0, 1).get();
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued so the next line can take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "loveenglish-2.0.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // Equal sizes show the whole apk was written before the install intent was sent.
        assertEquals(new File("stubs/files/loveenglish-2.0.apk").length(), apk.length());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
