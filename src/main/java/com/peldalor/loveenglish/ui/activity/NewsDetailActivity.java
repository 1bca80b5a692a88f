/*
 * Shows a web page in a WebView with JavaScript enabled, taking the page address and title from
 * the "url" and "title" intent extras. Views are looked up in initViews and then used by
 * initListeners and initData, so both depend on initViews having run first. The back button closes
 * the activity.
 */
package com.peldalor.loveenglish.ui.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.base.BaseActivity;

public class NewsDetailActivity extends BaseActivity {
    private ImageButton backButton;
    private WebView webView;
    private String url;
    private String title;
    private TextView titleView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_newsdeatail);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        Log.d("NewsDetailActivity", "initView: url=" + url);
        backButton = (ImageButton) findViewById(R.id.ibu_back);
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);
        //设置支持js脚本
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //加载链接
        webView.loadUrl(url);
    }

    @Override
    protected void initListeners() {
        // The activity itself is the click listener, and its clicks are handled in handleClick.
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title is set here from the field filled in initViews; a missing extra gives an empty
        // title.
        titleView.setText(title);
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.ibu_back:
                finish();
                break;
        }

    }
}
