// Stand-in for the Umeng share SDK, which no registry serves: the members the code calls; nothing is shared.
package com.umeng.socialize.media;

/** A web page to share, with its title, description and thumbnail. */
public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
