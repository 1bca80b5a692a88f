package com.peldalor.loveenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ArticlesTest extends AppTestCase {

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
        assertNull(activity.findViewById(R.id.mListView));

        ((RadioGroup) activity.findViewById(R.id.rg_fragment_group)).check(R.id.rb_fragment_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.fl_container) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.mListView));
    }

    @Test
    public void articlesPageLikeTheBookListAndOpenTheirPage() {
        MainActivity activity = openArticlesTab();
        ListView articles = activity.findViewById(R.id.teacher_list);
        View refreshLayout = activity.findViewById(R.id.refreshLayout);
        waitFor(() -> articles.getAdapter() != null && articles.getCount() == 10);
        articles.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refreshLayout, 300, 50);
        waitFor(() -> articles.getCount() == 12);
        articles.setSelection(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(refreshLayout, 300, 50);
        assertFalse(shows(refreshLayout, "正在加载…"));

        articles.performItemClick(null, 11, 11);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EditorList.DataEntity article = (EditorList.DataEntity) articles.getAdapter().getItem(11);
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Reading tip 12: tell it in your words", intent.getStringExtra("title"));
        assertEquals(article.getContent(), intent.getStringExtra("url"));
    }

    @Test
    public void articlePageShowsItsUrlAndTitleAndBackCloses() {
        Intent intent = new Intent()
                .putExtra("url", "http://books.example/files/article.html")
                .putExtra("title", "Reading tip 1");
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://books.example/files/article.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Reading tip 1", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.ibu_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
