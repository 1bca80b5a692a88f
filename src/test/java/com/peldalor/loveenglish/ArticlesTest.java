/*
 * Tests the articles tab of MainActivity and the article page against AppServer. They check
 * switching between the two tab fragments, paged loading by pulling up, recovery after the server
 * goes away or sends a non-JSON page, and that a tapped article opens NewsDetailActivity with its
 * title and address. The counts assume ten articles on the first page and two on the second.
 */
package com.peldalor.loveenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldalor.loveenglish.bean.EditorList;
import com.peldalor.loveenglish.ui.activity.MainActivity;
import com.peldalor.loveenglish.ui.activity.NewsDetailActivity;
import com.peldalor.loveenglish.ui.fragment.HomeFragment;
import com.peldalor.loveenglish.ui.fragment.StoryFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import appserver.AppServer;

public class ArticlesTest extends AppTestCase {

    /**
     * Checking the story radio button and then idling lets the fragment transaction run, so the
     * articles fragment is in place when this returns.
     */
    private MainActivity openArticlesTab() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((RadioGroup) activity.findViewById(R.id.rg_fragment_group)).check(R.id.rb_fragment_story);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tabsSwitchBetweenHomeAndArticles() {
        MainActivity activity = openArticlesTab();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.fl_container) instanceof StoryFragment);
        // The test expects mListView only in the home fragment, so it must be absent while the
        // articles tab is shown.
        assertNull(activity.findViewById(R.id.mListView));

        ((RadioGroup) activity.findViewById(R.id.rg_fragment_group)).check(R.id.rb_fragment_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.fl_container) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.mListView));
    }

    @Test
    public void articlesPageLikeTheBookListAndOpenTheirPage() throws Exception {
        MainActivity activity = openArticlesTab();
        ListView articles = activity.findViewById(R.id.teacher_list);
        View refreshLayout = activity.findViewById(R.id.refreshLayout);
        // Waits for the first page of ten articles.
        waitFor(() -> articles.getAdapter() != null && articles.getCount() == 10);
        // Selecting the last row puts the list at its end, which is where an upward drag asks for
        // the next page.
        articles.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        int port = server.getPort();
        // With the server stopped, the load-more request fails, and the test expects the
        // framelayout_above overlay to appear.
        server.stop();
        drag(refreshLayout, 300, 50);
        waitFor(() -> activity.findViewById(R.id.framelayout_above).getVisibility() == View.VISIBLE);
        // The server restarts on the same port, so the proxy settings still point at it. The
        // one-second idle lets delayed main-thread work from the failure run before the next drag.
        server = AppServer.start(port);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(refreshLayout, 300, 50);
        // The retry must append the two-item second page, 10 + 2 = 12, rather than reload page
        // one.
        waitFor(() -> articles.getCount() == 12);
        shadowOf(Looper.getMainLooper()).idle();
        // Appending must not scroll the list back to the top.
        assertNotEquals(0, articles.getFirstVisiblePosition());
        articles.setSelection(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At the end of a short page, one more upward drag must not show the loading text.
        drag(refreshLayout, 300, 50);
        assertFalse(shows(refreshLayout, "正在加载…"));

        // Row 11 is the twelfth article. Its title and its content address must arrive as the
        // title and url extras of NewsDetailActivity.
        articles.performItemClick(null, 11, 11);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EditorList.DataEntity article = (EditorList.DataEntity) articles.getAdapter().getItem(11);
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Reading tip 12: tell it in your words", intent.getStringExtra("title"));
        assertEquals(article.getContent(), intent.getStringExtra("url"));
    }

    @Test
    public void pageThatIsNotJsonShowsOverlayThenLoadMoreLoadsTheFirstPage() throws Exception {
        // A plain HttpServer takes the freed port and answers every path with an HTML page and
        // status 200. The request therefore succeeds, but the body is not JSON.
        int port = server.getPort();
        server.stop();
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html>error</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
        MainActivity activity = openArticlesTab();
        ListView articles = activity.findViewById(R.id.teacher_list);
        // Text that cannot be parsed must be treated as a failure and show the overlay.
        waitFor(() -> activity.findViewById(R.id.framelayout_above).getVisibility() == View.VISIBLE);
        // All calls must be finished before the HTML server stops, so none is still using it.
        waitForRequests();
        errorPage.stop(0);

        server = AppServer.start(port);
        // After a failed first load, an upward drag must load the first page, not a second one, as
        // the first title confirms.
        drag(activity.findViewById(R.id.refreshLayout), 300, 50);
        waitFor(() -> articles.getAdapter() != null && articles.getCount() == 10);
        assertEquals("Reading tip 1: read aloud every day", ((EditorList.DataEntity) articles.getAdapter().getItem(0)).getTitleAbbr());
    }

    @Test
    public void articlePageShowsItsUrlAndTitleAndBackCloses() {
        // The activity is started directly with the extras instead of through the article list.
        Intent intent = new Intent()
                .putExtra("url", "http://books.example/files/article.html")
                .putExtra("title", "Reading tip 1");
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The WebView must load exactly the url extra and the title view must show the title
        // extra. The back button must then finish the activity.
        assertEquals("http://books.example/files/article.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Reading tip 1", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.ibu_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
