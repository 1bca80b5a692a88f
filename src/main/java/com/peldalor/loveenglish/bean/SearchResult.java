/*
 * Gson target for search hits. Each hit is a full story entry that inherits every StoryList field,
 * plus a book object of which only the id is read.
 */
package com.peldalor.loveenglish.bean;

import java.util.List;

/**
 * 搜索结果：/audio/searchAudio 找到的故事，各带所属的书
 */
public class SearchResult {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity extends StoryList.DataEntity {
        private BookEntity book;

        public BookEntity getBook() {
            return book;
        }
    }

    public static class BookEntity {
        private int id;

        public int getId() {
            return id;
        }
    }
}
