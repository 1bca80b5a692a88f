/*
 * Remembers, for each story id, where its audio was saved, in a private preferences file named
 * download_record. Saving for an id that already has a path overwrites it. apply writes to disk in
 * the background, but later reads see the new value at once.
 */
package com.peldalor.loveenglish.data.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载记录：故事 id 对应的本地文件路径，存在 SharedPreferences 里
 */
public class DownloadRecordManager {
    private final SharedPreferences preferences;

    public DownloadRecordManager(Context context) {
        preferences = context.getSharedPreferences("download_record", Context.MODE_PRIVATE);
    }

    public void saveDownloadPath(String id, String path) {
        preferences.edit().putString(id, path).apply();
    }

    /**
     * 没有记录时返回 null
     */
    public String getDownloadPath(String id) {
        return preferences.getString(id, null);
    }
}
