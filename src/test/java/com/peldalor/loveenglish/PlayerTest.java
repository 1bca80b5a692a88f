/*
 * Tests the story player screens under Robolectric against one real AudioPlayService instance.
 * setUpPhone creates that service, registers its binder so the activity's bindService receives it,
 * and gives each lesson path a 90-second shadow media source so playback can start without
 * decoding. Robolectric only records startService calls, so the tests deliver them to the service
 * through runStartedServices. The application, service and binder are fields rebuilt before each
 * test, and the test queries the same binder the activity holds.
 */
package com.peldalor.loveenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldalor.loveenglish.data.download.DownloadRecordManager;
import com.peldalor.loveenglish.service.AudioPlayService;
import com.peldalor.loveenglish.ui.activity.AudioTwoActivity;
import com.peldalor.loveenglish.ui.activity.AutoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

public class PlayerTest extends AppTestCase {
    /**
     * Milliseconds given to every shadow media source. 90000 ms is 1:30, which is why the
     * right-hand time label must read 01:30 and why waitUntilPlaying compares the seek bar's max
     * to it.
     */
    private static final int DURATION = 90000;
    private Application app;
    private AudioPlayService.PlaybackBinder playback;
    private AudioPlayService service;

    /** The phone's part: the player service that the activity binds and starts, and its media decoder. */
    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(AudioPlayService.class);
        // The test and the activity share this binder object, so isPlaying checks on it see the
        // same service the activity drives.
        playback = (AudioPlayService.PlaybackBinder) service.onBind(null);
        // Maps AudioPlayService's component to this binder, so a bind from the activity is
        // answered with this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayService.class), playback);
        // Paths are registered whether or not the file exists yet, because 103 is only fetched
        // during some tests. A data source with no registered media info makes ShadowMediaPlayer
        // reject setDataSource.
        for (String id : new String[] {"101", "102", "103"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lesson(id).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
    }

    /**
     * Puts a copy of STORY_MP3 at the lesson's path, creating folders first, as though the app had
     * already downloaded it. Files.copy throws if the target exists, so each id can go through
     * this at most once per test.
     */
    private static File downloaded(String id) throws Exception {
        File file = lesson(id);
        file.getParentFile().mkdirs();
        Files.copy(STORY_MP3.toPath(), file.toPath());
        return file;
    }

    /**
     * Hands each startService call to the service, as the phone does. Robolectric lists each bindService call
     * among the started services too, and the activity binds just before it starts: the second of each pair
     * is the start.
     */
    private void runStartedServices() {
        // Each pass takes two queue entries: the condition consumes the bind and the body delivers
        // the start after it. The loop stops once the queue is empty, so a call with nothing
        // queued does nothing.
        while (shadowOf(app).getNextStartedService() != null) {
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        }
    }

    private ActivityController<AudioTwoActivity> openPlayer(String id, File file) {
        // The extras mirror those that StoryTest expects the story grid to send, so the player
        // opens here as it does from that grid.
        Intent intent = new Intent()
                .putExtra("path", file.getAbsolutePath())
                .putExtra("bookId", "1")
                .putExtra("bgColor", "#cee7e8")
                .putExtra("title1", "The Hungry Cat")
                .putExtra("question_one", "Who is in the story?")
                .putExtra("mid", id)
                .putExtra("mp3path", "http://books.example/files/story.mp3");
        // setup runs create, start, resume and makes the activity visible, so its views and its
        // bind request exist when this returns.
        return Robolectric.buildActivity(AudioTwoActivity.class, intent).setup();
    }

    /** Runs the service's starts until the activity has the playing track's duration on its seek bar. */
    private void waitUntilPlaying(AudioTwoActivity activity) {
        SeekBar seekBar = activity.findViewById(R.id.audio_seekbar);
        waitFor(() -> {
            // Starts are delivered inside the poll because new ones can be queued while waiting.
            runStartedServices();
            return seekBar.getMax() == DURATION;
        });
    }

    /** A touch on iv_pause pauses, the next resumes. */
    private static void assertPauseToggles(Activity activity, BooleanSupplier playing) {
        View pause = activity.findViewById(R.id.iv_pause);
        // The supplier is read right after each touch, so pausing and resuming must take effect
        // before touch returns.
        touch(pause);
        assertFalse(playing.getAsBoolean());
        touch(pause);
        assertTrue(playing.getAsBoolean());
    }

    /** A tap on the cover hides it and shows the text; a tap on the black behind it brings the cover back. */
    private static void assertCoverToggles(Activity activity, int textId) {
        activity.findViewById(R.id.book_icon).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(textId).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.book_icon).getVisibility());
        activity.findViewById(R.id.black).performClick();
        // INVISIBLE rather than GONE, so the hidden text keeps its place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(textId).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_icon).getVisibility());
    }

    @Test
    public void playerPlaysPausesAndSwitchesToTheBooksOtherStories() throws Exception {
        AudioTwoActivity activity = openPlayer("101", downloaded("101")).get();
        waitUntilPlaying(activity);
        assertTrue(playback.isPlaying());
        TextView time = activity.findViewById(R.id.tv_time);
        String before = time.getText().toString();
        // Three seconds of main-looper time let the elapsed-time label advance. Only a change is
        // checked, not a value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, time.getText().toString());
        // The total length: 90000 ms formats as 01:30.
        assertEquals("01:30", ((TextView) activity.findViewById(R.id.tv_time_right)).getText().toString());

        assertPauseToggles(activity, playback::isPlaying);
        assertCoverToggles(activity, R.id.question_one);

        RecyclerView row = activity.findViewById(R.id.recyclerview);
        // The row lists book 1's three stories. Child 1 is story 102, which is not on disk yet, so
        // the first click downloads it.
        waitFor(() -> row.getChildCount() == 3);
        row.getChildAt(1).performClick();
        waitFor(() -> new DownloadRecordManager(activity).getDownloadPath("102") != null);
        // The fetched file must have the full size of the served file.
        assertEquals(lesson("102").length(), STORY_MP3.length());

        // A second click on a row that is now recorded as downloaded switches the track instead of
        // fetching it.
        row.getChildAt(1).performClick();
        runStartedServices();
        assertEquals("A Rainy Day", ((TextView) activity.findViewById(R.id.story_name)).getText().toString());
        assertTrue(playback.isPlaying());
        // Read by reflection to check that the service itself moved to story 102, not only the
        // activity's label.
        assertEquals(lesson("102").getAbsolutePath(), ReflectionHelpers.getField(service, "realPath"));
    }

    @Test
    public void playerDownloadsAMissingFileAgainThenPlaysIt() {
        // The path points at lesson 103, which is never created, so the player must fetch it
        // before anything can play.
        AudioTwoActivity activity = openPlayer("103", lesson("103")).get();
        waitUntilPlaying(activity);
        assertTrue(lesson("103").exists());
        assertTrue(playback.isPlaying());
    }

    @Test
    public void failedRedownloadLeavesTheRowsToTap() throws Exception {
        AudioTwoActivity activity = openPlayer("103", lesson("103")).get();
        RecyclerView row = activity.findViewById(R.id.recyclerview);
        waitFor(() -> row.getChildCount() == 3);
        // The server stops after the rows have loaded, so only the refetch of 103 fails.
        // waitForRequests lets that request finish before the server returns on the same port,
        // which the proxy settings still name.
        int port = server.getPort();
        server.stop();
        runStartedServices();
        waitForRequests();

        server = AppServer.start(port);
        row.getChildAt(1).performClick();
        // Passing shows that a failed refetch leaves the rows usable: a later tap on 102 still
        // downloads and records it.
        waitFor(() -> new DownloadRecordManager(activity).getDownloadPath("102") != null);
    }

    @Test
    public void failedRowDownloadIsTappedAgainAndEachRowRecordsItsOwnFile() throws Exception {
        AudioTwoActivity activity = openPlayer("101", downloaded("101")).get();
        RecyclerView row = activity.findViewById(R.id.recyclerview);
        waitFor(() -> row.getChildCount() == 3);
        int port = server.getPort();
        server.stop();
        row.getChildAt(1).performClick();
        waitForRequests();
        // After the failed fetch the row's progress ring is hidden again rather than left showing.
        assertEquals(View.GONE, row.getChildAt(1).findViewById(R.id.radius_bar).getVisibility());

        server = AppServer.start(port);
        row.getChildAt(1).performClick();
        row.getChildAt(2).performClick();
        DownloadRecordManager records = new DownloadRecordManager(activity);
        // Two fetches run at once. Each record is compared with its own file, not just checked for
        // non-null, so swapped paths would fail.
        waitFor(() -> records.getDownloadPath("102") != null && records.getDownloadPath("103") != null);
        assertEquals(lesson("102").getAbsolutePath(), records.getDownloadPath("102"));
        assertEquals(lesson("103").getAbsolutePath(), records.getDownloadPath("103"));
    }

    @Test
    public void playerHoldsOneReceiverAndBindingAndReleasesThemWhenClosed() throws Exception {
        ActivityController<AudioTwoActivity> controller = openPlayer("101", downloaded("101"));
        AudioTwoActivity activity = controller.get();
        // Recording 102 as downloaded makes the later tap on its row switch tracks rather than
        // fetch.
        new DownloadRecordManager(activity).saveDownloadPath("102", downloaded("102").getAbsolutePath());
        waitUntilPlaying(activity);
        RecyclerView row = activity.findViewById(R.id.recyclerview);
        waitFor(() -> row.getChildCount() == 3);
        row.getChildAt(1).performClick();
        Intent redownload = new Intent(AudioPlayService.actionRedownload);
        // A bind, a play and a switch must leave exactly one receiver and one binding. A second
        // registration would count 2.
        assertEquals(1, shadowOf(app).getReceiversForIntent(redownload).size());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // The broadcast is sent and handled while the activity lives. destroy must then unregister
        // the receiver and unbind.
        activity.sendBroadcast(redownload);
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(redownload).size());
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void simplePlayerPlaysPausesAndShowsTheDescription() throws Exception {
        File file = downloaded("101");
        AutoActivity activity = Robolectric.buildActivity(AutoActivity.class,
                new Intent().putExtra("path", file.getAbsolutePath())).setup().get();
        // AutoActivity needs only the path extra. Its own MediaPlayer is already playing after
        // setup, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertPauseToggles(activity, player::isPlaying);
        // The simple player shows its text in des rather than question_one.
        assertCoverToggles(activity, R.id.des);
    }
}
