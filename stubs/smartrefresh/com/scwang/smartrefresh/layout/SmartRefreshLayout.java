/*
 * Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which no registry serves: only the
 * members that the app calls, written from those callers. A layout around one scrolling child: a downward
 * drag that starts while the child is at its top refreshes, an upward drag that starts while it is at its
 * bottom loads more, if that is enabled. The header or footer from the default creators shows meanwhile,
 * until finishRefresh or finishLoadmore hides it.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreater headerCreater;
    private static DefaultRefreshFooterCreater footerCreater;

    private int[] primaryColorIds;
    private final RefreshHeader header;
    private final View headerView;
    private final View footerView;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private float downY;
    private boolean downAtTop;
    private boolean downAtBottom;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A creator that was never set makes this line throw, unlike the library, which falls back
        // to its own default header and footer.
        header = headerCreater.createRefreshHeader(context, this);
        headerView = (View) header;
        footerView = (View) footerCreater.createRefreshFooter(context, this);
        if (primaryColorIds != null) {
            setPrimaryColorsId(primaryColorIds);
        }
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        headerCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        footerCreater = creater;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downAtTop = !content.canScrollVertically(-1);
            downAtBottom = !content.canScrollVertically(1);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float distance = event.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (distance > slop && downAtTop && refreshListener != null) {
                headerView.setVisibility(VISIBLE);
                refreshListener.onRefresh(this);
            } else if (distance < -slop && downAtBottom && enableLoadmore && loadmoreListener != null) {
                footerView.setVisibility(VISIBLE);
                loadmoreListener.onLoadmore(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setPrimaryColorsId(int... colorIds) {
        primaryColorIds = colorIds;
        if (header == null) {
            return; // the header creator calls this before its header exists; the constructor applies it then
        }
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = getResources().getColor(colorIds[i]);
        }
        header.setPrimaryColors(colors);
    }

    @Override
    public void finishRefresh(int delayed) {
        hideLater(headerView, delayed);
    }

    @Override
    public void finishLoadmore(int delayed) {
        hideLater(footerView, delayed);
    }

    private void hideLater(final View view, int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
            }
        }, delayed);
    }
}
