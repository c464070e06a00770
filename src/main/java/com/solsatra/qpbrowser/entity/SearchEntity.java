/*
 * Mutable triple of a name, a url and a count. The strings start null and the count starts at 0,
 * with no validation.
 */
package com.solsatra.qpbrowser.entity;

public class SearchEntity {

    private String name;
    private int count;
    private String url;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
