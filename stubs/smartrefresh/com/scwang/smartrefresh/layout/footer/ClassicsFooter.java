/*
 * Part of the SmartRefreshLayout 1.0 stand-in (see com.scwang.smartrefresh.layout.SmartRefreshLayout): a
 * footer that says that more is loading; the layout shows it only then.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        setText("正在加载…");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    /**
     * The style is ignored here, while the library's ClassicsFooter keeps it to decide how the
     * footer moves.
     */
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }
}
