/*
 * Wraps Gson parsing so that malformed text gives null instead of an exception. Only
 * JsonSyntaxException is caught, so every caller has to null-check the result.
 */
package com.peldalor.loveenglish.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    /**
     * 解析服务器返回的JSON；返回的是空串或不是JSON（例如错误页面）时返回 null
     */
    public static <T> T fromJson(Gson gson, String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
