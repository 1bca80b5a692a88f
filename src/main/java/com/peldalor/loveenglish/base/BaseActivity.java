/*
 * Base for the app's activities. onCreate runs initViews, then initListeners, then initData, so
 * views exist before listeners are attached and before data arrives. Clicks on any view that uses
 * the activity as its listener go to handleClick.
 */
package com.peldalor.loveenglish.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        initData();
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void handleClick(View v);
}
