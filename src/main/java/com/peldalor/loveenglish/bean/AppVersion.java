/*
 * Gson target for the latest-version answer. versionCode and downloadPath are kept as strings
 * exactly as they arrive, and data stays null if the answer lacks it.
 */
package com.peldalor.loveenglish.bean;

/**
 * 最新版本：/system/appVersion 的返回结果
 */
public class AppVersion {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String versionCode;
        private String downloadPath;

        public String getVersionCode() {
            return versionCode;
        }

        public String getDownloadPath() {
            return downloadPath;
        }
    }
}
