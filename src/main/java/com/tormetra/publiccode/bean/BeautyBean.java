/*
 * Serializable holder for a gallery response: an integer code, a nowUnHandSize count and a list of
 * ResultBean pictures. Values arrive through the constructor or the setters, and the list is kept
 * and handed back as the same reference, so edits made through getResult show up in the bean
 * itself.
 */
package com.tormetra.publiccode.bean;

import java.io.Serializable;
import java.util.List;

public class BeautyBean implements Serializable {

    private int code;
    private int nowUnHandSize;
    private List<ResultBean> result;

    public BeautyBean(int code, int nowUnHandSize, List<ResultBean> result) {
        this.code = code;
        this.nowUnHandSize = nowUnHandSize;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public int getNowUnHandSize() {
        return nowUnHandSize;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNowUnHandSize(int nowUnHandSize) {
        this.nowUnHandSize = nowUnHandSize;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /** One picture of the gallery grid. */
    public static class ResultBean implements Serializable {
        /**
         * No setter or constructor writes picurl or title, so within this code they keep their
         * default null.
         */
        private String picurl;
        private String title;

        public String getPicurl() {
            return picurl;
        }

        public String getTitle() {
            return title;
        }
    }
}
