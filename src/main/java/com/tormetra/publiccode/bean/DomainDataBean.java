package com.tormetra.publiccode.bean;

/**
 * The user's choice for one external-app scheme on one host ("white..." or "black..."), stored as
 * JSON by DomainConfigStore.
 */
public class DomainDataBean {
    private String starts;

    public String getStarts() {
        return starts;
    }

    public void setStarts(String starts) {
        this.starts = starts;
    }
}
