/*
 * Gson target for one page of articles. EditorListAdapter shows titleAbbr, while content is the
 * address that a tap passes on as the page to open.
 */
package com.peldalor.loveenglish.bean;

import java.util.List;

/**
 * 小编推荐文章：/coach/editorCommentList 的一页，content 是文章页面的地址
 */
public class EditorList {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String titleAbbr;
        private String content;

        public String getTitleAbbr() {
            return titleAbbr;
        }

        public String getContent() {
            return content;
        }
    }
}
