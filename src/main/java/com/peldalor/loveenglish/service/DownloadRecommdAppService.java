/*
 * Started with a download_url extra, the service fetches that file over HTTP into the public
 * Downloads directory, then opens the system installer on it. It stops itself after either
 * outcome, and an error is only logged.
 */
package com.peldalor.loveenglish.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 下载新版本（download_url）到下载目录，下载完交给系统安装
 */
public class DownloadRecommdAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("download_url");
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The file name is the text after the last '/'. For example, …/files/new.apk gives
        // new.apk. With no '/' at all, lastIndexOf returns -1, the start index becomes 0 and the
        // whole string is used.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, url.substring(url.lastIndexOf('/') + 1)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("DownloadRecommdApp", "download failed", e);
                stopSelf();
            }

            @Override
            public void onResponse(File file, int id) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK is required because the activity is started from a service, not from an
                // activity context.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                stopSelf();
            }
        });
        // The download is handed to OkHttp, so this method returns at once and onResponse or
        // onError arrives later.
        return START_NOT_STICKY;
    }
}
