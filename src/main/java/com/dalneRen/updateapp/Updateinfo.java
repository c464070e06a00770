/*
 * Carries one update offer from the server's answer to the dialogs and to DownloadNewService. It
 * is Serializable so that it can travel as the "upinfo" Intent extra. The dialogs and the service
 * use getVersionname, getDescripton and getDownloadurl: the version names both the APK file and
 * the dialog titles, the description fills the dialog messages, and the download URL is fetched.
 */
package com.dalneRen.updateapp;

import java.io.Serializable;

/**
 * One update offer as the update server describes it, with the URL the APK is fetched from.
 */
public class Updateinfo implements Serializable {
    private String isSuccess;
    private int mustupdate;
    private String apkid;
    private String apkurl;
    /**
     * Spelled descripton here and in its accessors, so callers must use getDescripton.
     */
    private String descripton;
    private String googleurl;
    private String isself;
    private String versionname;
    private int rIcon;
    private String downloadurl;

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setMustupdate(int mustupdate) {
        this.mustupdate = mustupdate;
    }

    public void setApkid(String apkid) {
        this.apkid = apkid;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public String getDescripton() {
        return descripton;
    }

    public void setDescripton(String descripton) {
        this.descripton = descripton;
    }

    public String getGoogleurl() {
        return googleurl;
    }

    public void setGoogleurl(String googleurl) {
        this.googleurl = googleurl;
    }

    public String getIsself() {
        return isself;
    }

    public void setIsself(String isself) {
        this.isself = isself;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public void setRIcon(int rIcon) {
        this.rIcon = rIcon;
    }

    /**
     * DownloadNewService fetches from this URL, not from apkurl.
     */
    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
