/*
 * Tests the two screens that list stories in a grid, the book's story page and search, through one
 * shared flow. downloadThenPlay taps a cell once to fetch the story, checks the file, the download
 * record and that no activity started, then taps again and returns the player intent. The caller
 * checks that intent's extras. Each test waits for the grid to fill before touching cells.
 */
package com.peldalor.loveenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.peldalor.loveenglish.data.download.DownloadRecordManager;
import com.peldalor.loveenglish.ui.activity.AudioTwoActivity;
import com.peldalor.loveenglish.ui.activity.SearchActivity;
import com.peldalor.loveenglish.ui.activity.StoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StoryTest extends AppTestCase {
    /** Taps the story in the grid twice: the first tap downloads it, the second opens the player. */
    private Intent downloadThenPlay(Activity activity, GridView grid, int position, String id) {
        View cell = grid.getChildAt(position);
        CircularProgressBar ring = cell.findViewById(R.id.radius_bar);
        grid.performItemClick(cell, position, position);
        // Progress counts up to 100. After that the ring must be GONE and the name showing again.
        waitFor(() -> ring.getProgress() == 100);
        assertEquals(View.GONE, ring.getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.story_name).getVisibility());
        File file = lesson(id);
        assertEquals(STORY_MP3.length(), file.length());
        assertEquals(file.getAbsolutePath(), new DownloadRecordManager(activity).getDownloadPath(id));
        // A null here proves the first tap only downloaded and did not open anything.
        assertNull(shadowOf(activity).getNextStartedActivity());

        grid.performItemClick(cell, position, position);
        // This pops the intent from the second tap, the only one queued, since the check above
        // found none.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioTwoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), player.getStringExtra("path"));
        return player;
    }

    @Test
    public void bookStoriesDownloadThenOpenThePlayer() {
        // bookId goes in as an int here, yet the player must receive it as the string "1".
        Intent intent = new Intent().putExtra("bookId", 1).putExtra("name", "Little Red Hen");
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        // Book 1 has three stories, so three cells. Position 1 is story 102.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Little Red Hen", ((TextView) activity.findViewById(R.id.story_name)).getText().toString());

        Intent player = downloadThenPlay(activity, grid, 1, "102");
        assertEquals("A Rainy Day", player.getStringExtra("title1"));
        assertEquals("#f3e5ab", player.getStringExtra("bgColor"));
        assertEquals("102", player.getStringExtra("mid"));
        assertEquals("1", player.getStringExtra("bookId"));
        assertEquals("http://books.example/files/story.mp3", player.getStringExtra("mp3path"));
        // The question embeds the story's title in quotes, so it differs per story.
        assertEquals("Who is in the story \"A Rainy Day\"?", player.getStringExtra("question_one"));
    }

    @Test
    public void searchAsksForAKeywordAndSaysWhenNothingMatches() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        activity.findViewById(R.id.search).performClick();
        // Asserted without waiting, so the empty-keyword toast must appear during the click
        // itself.
        assertEquals("请输入故事名称", ShadowToast.getTextOfLatestToast());

        EditText keyword = activity.findViewById(R.id.et_search);
        keyword.setText("dragon");
        activity.findViewById(R.id.search).performClick();
        // A keyword with no match gives a different toast once the answer arrives, and the field
        // must be cleared.
        waitFor(() -> "没有相应的数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", keyword.getText().toString());
    }

    @Test
    public void searchResultsDownloadThenOpenThePlayer() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.et_search)).setText("RED");
        activity.findViewById(R.id.search).performClick();
        GridView grid = activity.findViewById(R.id.gridview);
        waitFor(() -> grid.getChildCount() == 1);

        Intent player = downloadThenPlay(activity, grid, 0, "201");
        assertEquals("The Big Red Bus", player.getStringExtra("title1"));
        assertEquals("2", player.getStringExtra("bookId"));

        File file = lesson("201");
        // The file is deleted while its record still names it, so the next tap must fetch it
        // again. The test waits for the full size.
        file.delete();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> file.length() == STORY_MP3.length());
    }
}
