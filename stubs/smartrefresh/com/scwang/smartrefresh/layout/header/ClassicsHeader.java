/*
 * Part of the SmartRefreshLayout 1.0 stand-in (see com.scwang.smartrefresh.layout.SmartRefreshLayout): a
 * header that says that the list is refreshing; the layout shows it only then.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsHeader extends TextView implements RefreshHeader {
    /**
     * Shows one fixed text, unlike the library's header, which changes its text and arrow as the
     * pull proceeds.
     */
    public ClassicsHeader(Context context) {
        super(context);
        setText("正在刷新…");
        setGravity(Gravity.CENTER);
        setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    /**
     * The style is ignored here, unlike in the library's ClassicsHeader.
     */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        setBackgroundColor(colors[0]);
        if (colors.length > 1) {
            setTextColor(colors[1]);
        }
    }
}
