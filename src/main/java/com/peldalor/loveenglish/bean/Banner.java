/*
 * Gson target for the carousel answer: a list of entries that each carry only an image URL.
 * BannerAdapter makes one page per entry.
 */
package com.peldalor.loveenglish.bean;

import java.util.List;

/**
 * 轮播图：/system/carouselFigureList 的返回结果
 */
public class Banner {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
