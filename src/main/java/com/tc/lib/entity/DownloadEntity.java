package com.tc.lib.entity;

import java.io.Serializable;

/**
 * One file download: its URL and name, sizes, state code (1002 downloading, 1004 paused or
 * failed, 1005 done, 1006 waiting) and the app or game it belongs to. Passed in intent extras.
 */
public class DownloadEntity implements Serializable {

    public String Url;
    public String FileName;
    public String packgeName;
    public String gameName;
    public String versionName;
    public String versionCode;
    public int Notifiid;
    public int totalSize;
    public int downloadSize;
    public int predownloadSize;
    public int state;
    public int id;
    public int downloadType;
    public int ifPause;
    public int connectType;
    public long firstTimestamp;
    public long lastTimestamp;
    private boolean select;

    public DownloadEntity() {
    }

    public DownloadEntity(String url) {
        this.Url = url;
    }

    public String getUrl() {
        return Url;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        this.FileName = fileName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
