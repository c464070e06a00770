/*
 * Serializable model for one news article response: a status code and a nested ResultBean that
 * holds the article content, date, source and topic as strings. All of it is plain get/set state
 * with no checks, so an unset result reads back as null and an unset code as zero.
 */
package com.tormetra.publiccode.bean;

import java.io.Serializable;

public class NewsDetailsBean implements Serializable {

    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Nested article body; its four strings are independent of each other and none is parsed or
     * validated here.
     */
    public static class ResultBean implements Serializable {

        private String content;
        private String newsdate;
        private String newssource;
        private String topic;

        public String getContent() {
            return content;
        }

        public String getNewsdate() {
            return newsdate;
        }

        public String getNewssource() {
            return newssource;
        }

        public String getTopic() {
            return topic;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setNewsdate(String newsdate) {
            this.newsdate = newsdate;
        }

        public void setNewssource(String newssource) {
            this.newssource = newssource;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }
}
