/*
 * Gson target for the video list answer. The result array maps to ResultBean items whose field
 * names must match the JSON keys exactly, because no SerializedName is used.
 */
package com.tormetra.publiccode.bean;

import java.util.List;

/**
 * The video list answer: {"result":[...]}; duration is in milliseconds.
 */
public class NewsVideoBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String videoname;
        private String author;
        private String thumbnailurl;
        private String playurl;
        /**
         * Numeric here, while NewsBean holds the same values as strings; a missing key leaves 0.
         */
        private long playcount;
        private long duration;

        public String getVideoname() {
            return videoname;
        }

        public String getAuthor() {
            return author;
        }

        public String getThumbnailurl() {
            return thumbnailurl;
        }

        public String getPlayurl() {
            return playurl;
        }

        public long getPlaycount() {
            return playcount;
        }

        public long getDuration() {
            return duration;
        }
    }
}
