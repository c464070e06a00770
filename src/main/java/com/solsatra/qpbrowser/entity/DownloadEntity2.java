/*
 * Public mutable fields for one download: source, request headers, type, target path, name and
 * progress.
 */
package com.solsatra.qpbrowser.entity;

public class DownloadEntity2 {

    public String url;
    public String userAgent;
    public String cookie;
    public String mimeType;
    public String path;
    public String fileName;
    public int progress;
}
