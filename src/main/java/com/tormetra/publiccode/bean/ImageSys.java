package com.tormetra.publiccode.bean;

import java.io.Serializable;

/**
 * One saved image: MediaStore id, size in pixels, path, size text ("12KB") and date text.
 */
public class ImageSys implements Serializable {
    public String id;
    public String width;
    public String height;
    public String path;
    public String size;
    public String dataModified;
}
