/*
 * Serializable record of one script: id, title, domain, a download id, a switch type, its script
 * text in jshtml, and an addfrom marker. It can be built empty and filled by setters, or filled at
 * once by the seven-argument constructor.
 */
package com.solsatra.qpbrowser.entity;

import java.io.Serializable;

public class ScriptEntity implements Serializable {
    private int id;
    private String title;
    private String domain;
    /**
     * -1000 is kept only by the no-arg constructor; the full constructor overwrites it and
     * addfrom.
     */
    private int downloadid = -1000;
    private int switchtype;
    private String jshtml;
    private int addfrom = 0;

    /**
     * Leaves id and switchtype at 0 and all strings null, with downloadid at -1000 and addfrom at
     * 0.
     */
    public ScriptEntity(){

    }

    public int getAddfrom() {
        return addfrom;
    }

    public String getDomain() {
        return domain;
    }

    public int getDownloadid() {
        return downloadid;
    }

    public int getId() {
        return id;
    }

    public String getJshtml() {
        return jshtml;
    }

    public int getSwitchtype() {
        return switchtype;
    }

    public String getTitle() {
        return title;
    }

    public void setAddfrom(int addfrom) {
        this.addfrom = addfrom;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDownloadid(int downloadid) {
        this.downloadid = downloadid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJshtml(String jshtml) {
        this.jshtml = jshtml;
    }

    public void setSwitchtype(int switchtype) {
        this.switchtype = switchtype;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Copies all seven values as given, with no checks, so nulls and negative ids pass through.
     */
    public ScriptEntity(int id, String title, String domain, int downloadid, int switchtype, String jshtml, int addfrom) {
        this.id = id;
        this.title = title;
        this.domain = domain;
        this.downloadid = downloadid;
        this.switchtype = switchtype;
        this.jshtml = jshtml;
        this.addfrom = addfrom;
    }
}
