// Stand-in for the JD ad SDK, which no registry serves: the members the code calls, and no ads.
package com.jd.ad.sdk.core.an;

import java.util.List;

/** The material of a JD native ad. */
public interface JadMaterialData {
    String getAdTitle();

    String getAdDescription();

    List<String> getAdImages();
}
