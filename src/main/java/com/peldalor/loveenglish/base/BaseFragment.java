/*
 * Base for the app's fragments. The subclass builds its view in createContentView, and once
 * onViewCreated has that view, initListeners and then initData run. There is no initViews step, so
 * view lookups have to be done by createContentView, because initListeners runs right after it.
 */
package com.peldalor.loveenglish.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
        initData();
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    protected abstract View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    protected abstract void initListeners();

    protected abstract void initData();

    protected abstract void handleClick(View view);
}
