/*
 * Gson target for the stories of one book. Every field is a string, and any field missing from the
 * answer stays null. Each entry carries separate titles and images for the list and for the play
 * page, a background color string and two questions.
 */
package com.peldalor.loveenglish.bean;

import java.util.List;

/**
 * 一本书的故事：/audio/bookAudio 的返回结果
 */
public class StoryList {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Kept as a string, unlike the int id in BookList, so it can be used directly as a text
         * key.
         */
        private String id;
        private String title;
        private String titleOnPlay;
        private String url;
        private String imgUrl;
        private String imgUrlPlay;
        private String bgColor;
        private String question1;
        private String question2;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleOnPlay() {
            return titleOnPlay;
        }

        public String getUrl() {
            return url;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgUrlPlay() {
            return imgUrlPlay;
        }

        public String getBgColor() {
            return bgColor;
        }

        public String getQuestion1() {
            return question1;
        }

        public String getQuestion2() {
            return question2;
        }
    }
}
