/*
 * Gson target for one page of books. Each entry gives an int id, a name and a cover URL, and data
 * stays null if the answer has no list.
 */
package com.peldalor.loveenglish.bean;

import java.util.List;

/**
 * 图书列表：/audio/bookList 的一页
 */
public class BookList {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private int id;
        private String name;
        private String imgUrl;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
