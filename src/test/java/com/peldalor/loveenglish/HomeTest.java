/*
 * Tests the home tab of MainActivity against AppServer. It covers the first ten books, the banner
 * carousel turning by itself, paging by pulling up and down, the failure overlay and its retry,
 * and opening a book or the search page. Names and counts follow the server's book list, with ten
 * books on the first page and two on the second.
 */
package com.peldalor.loveenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.peldalor.loveenglish.bean.BookList;
import com.peldalor.loveenglish.ui.activity.MainActivity;
import com.peldalor.loveenglish.ui.activity.SearchActivity;
import com.peldalor.loveenglish.ui.activity.StoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import appserver.AppServer;

public class HomeTest extends AppTestCase {
    private MainActivity activity;
    private ListView books;

    private void launch() {
        // setupActivity runs create, start and resume, so the first requests go out here.
        activity = Robolectric.setupActivity(MainActivity.class);
        books = activity.findViewById(R.id.mListView);
    }

    private boolean listed(int count) {
        // True once the adapter exists and holds exactly count books.
        return books.getAdapter() != null && books.getAdapter().getCount() == count;
    }

    @Test
    public void startsOnHomeTabWithFirstTenBooks() {
        launch();
        waitFor(() -> listed(10));
        assertEquals(R.id.rb_fragment_home, ((RadioGroup) activity.findViewById(R.id.rg_fragment_group)).getCheckedRadioButtonId());
        assertEquals("Little Red Hen", ((BookList.DataEntity) books.getAdapter().getItem(0)).getName());
    }

    @Test
    public void bannerCarouselTurnsByItself() {
        launch();
        ViewPager pager = activity.findViewById(R.id.mViewpager);
        waitFor(() -> pager.getAdapter() != null);
        // There are three banners. The carousel starts on page 0 and, after two seconds, has moved
        // one page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        // Ten more seconds bring it back to page 0, so turning wraps around past the last of the
        // three banners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());

        ((RadioGroup) activity.findViewById(R.id.rg_fragment_group)).check(R.id.rb_fragment_story);
        // Once the story tab is shown, the carousel must stop: the page stays at 0 for ten
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loadMoreAppendsShortPageThenStopsAndPullDownReloads() {
        launch();
        waitFor(() -> listed(10));
        View refreshLayout = activity.findViewById(R.id.refreshLayout);
        books.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // At the last row, an upward drag must show the loading text at once, before the answer
        // arrives.
        drag(refreshLayout, 300, 50);
        assertTrue(shows(refreshLayout, "正在加载…"));
        // The second page adds two books, 10 + 2 = 12, and the twelfth is Tom Goes to School.
        waitFor(() -> listed(12));
        assertEquals("Tom Goes to School", ((BookList.DataEntity) books.getAdapter().getItem(11)).getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the page arrives, the loading text must be gone.
        assertFalse(shows(refreshLayout, "正在加载…"));

        books.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        // The second page held fewer than ten books, so another pull-up at the end must start
        // nothing.
        drag(refreshLayout, 300, 50);
        assertFalse(shows(refreshLayout, "正在加载…"));

        books.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // At the top, a downward drag must show the refresh text, and the list must go back to the
        // first ten books.
        drag(refreshLayout, 50, 300);
        assertTrue(shows(refreshLayout, "正在刷新…"));
        waitFor(() -> listed(10));
    }

    @Test
    public void failedRequestShowsOverlayAndTapLoadsAgain() throws Exception {
        int port = server.getPort();
        // With the server stopped before launch, the very first request fails and the overlay
        // appears. After a restart, tapping iv_above must reload the list and hide the overlay.
        server.stop();
        launch();
        View overlay = activity.findViewById(R.id.framelayout_above);
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);

        server = AppServer.start(port);
        activity.findViewById(R.id.iv_above).performClick();
        waitFor(() -> listed(10));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void failedLoadMoreIsLoadedAgainAndTapReloadsTheFirstPage() throws Exception {
        launch();
        waitFor(() -> listed(10));
        View refreshLayout = activity.findViewById(R.id.refreshLayout);
        View overlay = activity.findViewById(R.id.framelayout_above);
        int port = server.getPort();
        // The failing load-more runs twice. First it is recovered by tapping the overlay, which
        // must reload page one. Then it is recovered by dragging again, which must append page
        // two.
        for (boolean tapOverlay : new boolean[] {true, false}) {
            server.stop();
            books.setSelection(9);
            // Moves to the last row, and the idle lets earlier delayed main-thread work finish
            // before the drag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drag(refreshLayout, 300, 50);
            waitFor(() -> overlay.getVisibility() == View.VISIBLE);

            server = AppServer.start(port);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (tapOverlay) {
                // Logs are cleared so the count below covers only this tap. Exactly one
                // responseFromBookList entry under HomeFragment means the tap led to one handled
                // answer, not two.
                ShadowLog.clear();
                activity.findViewById(R.id.iv_above).performClick();
                waitForRequests();
                // After the tap, the list holds only the first page again: ten books.
                assertTrue(listed(10));
                assertEquals(1, ShadowLog.getLogsForTag("HomeFragment").stream()
                        .filter(log -> log.msg.startsWith("responseFromBookList")).count());
            } else {
                drag(refreshLayout, 300, 50);
                // Dragging again must fetch the page that failed, giving 12 books.
                waitFor(() -> listed(12));
            }
        }
        // Row 10, the first book of the second page, must be Under the Sea, which shows that the
        // retried load brought page two.
        assertEquals("Under the Sea", ((BookList.DataEntity) books.getAdapter().getItem(10)).getName());
    }

    @Test
    public void bookOpensItsStoriesAndSearchButtonOpensSearch() {
        launch();
        waitFor(() -> listed(10));
        // Idling lays out the rows, so getChildAt(1) exists for the click.
        shadowOf(Looper.getMainLooper()).idle();
        books.performItemClick(books.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
        // The second row must open StoryActivity with that book's id, 2, and its name.
        assertEquals(2, intent.getIntExtra("bookId", -1));
        assertEquals("The Three Bears", intent.getStringExtra("name"));

        // The enter_search button must start SearchActivity.
        activity.findViewById(R.id.enter_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
