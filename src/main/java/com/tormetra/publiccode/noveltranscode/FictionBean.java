/*
 * Serializable holder for one parsed novel page. It carries the title and text, the next link with
 * a next-chapter flag, and the table-of-contents, current-page and previous-page addresses, all
 * set and read through plain accessors without checks.
 */
package com.tormetra.publiccode.noveltranscode;

import java.io.Serializable;

public class FictionBean implements Serializable {

    private String content;
    /**
     * Stays false until setIsNextChapter is called.
     */
    private boolean isNextChapter;
    private String nextLink;
    private String tableOfContents; // 目录地址
    private String title;
    /**
     * Exposed through getUrlNewContent and setUrlNewContent, which use a different name from the
     * field.
     */
    private String urlContent; // 当前页的地址
    private String urlOldContent; // 前一页的地址

    public String getContent() {
        return content;
    }

    public boolean getIsNextChapter() {
        return isNextChapter;
    }

    public String getNextLink() {
        return nextLink;
    }

    public String getTableOfContents() {
        return tableOfContents;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlNewContent() {
        return urlContent;
    }

    public String getUrlOldContent() {
        return urlOldContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsNextChapter(boolean isNextChapter) {
        this.isNextChapter = isNextChapter;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }

    public void setTableOfContents(String tableOfContents) {
        this.tableOfContents = tableOfContents;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlNewContent(String urlNewContent) {
        this.urlContent = urlNewContent;
    }

    public void setUrlOldContent(String urlOldContent) {
        this.urlOldContent = urlOldContent;
    }

}
