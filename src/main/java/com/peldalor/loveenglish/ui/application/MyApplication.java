/*
 * Configures app-wide defaults once per process. The static block registers creators that give
 * every SmartRefreshLayout a classic header and footer. onCreate then installs one OkHttpClient,
 * with 10-second connect and read timeouts, into OkHttpUtils, and the fragments' requests go
 * through that client.
 */
package com.peldalor.loveenglish.ui.application;

import android.app.Application;
import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //两个超时都设为10秒
        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L,TimeUnit.MILLISECONDS)
                .build();
        // Installs the client globally, so every later OkHttpUtils.get() request in the app gets
        // these timeouts; onCreate runs before any fragment can send one.
        OkHttpUtils.initClient(okHttpClient);
    }

    //静态代码块设置刷新样式
    static {
        // A static initializer runs once when the class loads, before any layout is inflated, so
        // every SmartRefreshLayout that sets no header or footer of its own uses these.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshKernel) {
                // Colors the layout that asks for the header: white as the primary color and dark
                // gray as the second.
                refreshKernel.setPrimaryColorsId(android.R.color.white, android.R.color.darker_gray);
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout refreshKernel) {
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }
}
