/*
 * Serializable pair of a domain string and a list of strings. The constructor starts both empty,
 * and getMlist hands back the live list, so callers' edits change the entity.
 */
package com.solsatra.qpbrowser.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AdEntity implements Serializable {
    private String Domain;
    private ArrayList<String> mlist;

    public String getDomain() {
        return Domain;
    }

    public void setDomain(String domain) {
        Domain = domain;
    }

    public AdEntity() {
        Domain = "";
        mlist = new ArrayList<>();
    }

    public ArrayList<String> getMlist() {
        return mlist;
    }

    public void setMlist(ArrayList<String> mlist) {
        this.mlist = mlist;
    }
}
