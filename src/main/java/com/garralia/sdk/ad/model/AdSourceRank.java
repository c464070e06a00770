/*
 * Fixed set of source-rank constants, each pairing an integer code with an "sr-" label; instances
 * exist only through these constants.
 */
package com.garralia.sdk.ad.model;

/**
 * 广告源排序
 */
public final class AdSourceRank {

    @Deprecated
    public static final AdSourceRank RANK_1 = new AdSourceRank(1, "sr-1");
    @Deprecated
    public static final AdSourceRank RANK_2 = new AdSourceRank(2, "sr-2");
    public static final AdSourceRank RANK_3 = new AdSourceRank(3, "sr-3");
    public static final AdSourceRank RANK_4 = new AdSourceRank(4, "sr-4");

    public static final AdSourceRank RANK_5 = new AdSourceRank(5, "sr-5");
    /**
     * From here the code runs one ahead of the label number (RANK_6 is 7, RANK_10 is 11), and
     * RANK_11 uses -1, so codes cannot be derived from labels.
     */
    public static final AdSourceRank RANK_6 = new AdSourceRank(7, "sr-6");
    public static final AdSourceRank RANK_7 = new AdSourceRank(8, "sr-7");
    public static final AdSourceRank RANK_8 = new AdSourceRank(9, "sr-8");
    public static final AdSourceRank RANK_9 = new AdSourceRank(10, "sr-9");
    public static final AdSourceRank RANK_10 = new AdSourceRank(11, "sr-10");
    public static final AdSourceRank RANK_11 = new AdSourceRank(-1, "sr-11");

    public final int code;
    public final String label;

    private AdSourceRank(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
