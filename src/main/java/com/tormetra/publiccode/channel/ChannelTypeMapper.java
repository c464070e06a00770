package com.tormetra.publiccode.channel;

/**
 * Maps a news channel's tab title to the typeId the news service takes. "视频" is the video
 * channel (38); 推荐 and any unknown title give the default feed "0".
 */
public class ChannelTypeMapper {

    private static final String[] NAMES = {"推荐", "视频", "社会", "体育", "娱乐", "财经", "国际", "游戏", "军事"};
    private static final String[] TYPE_IDS = {"0", "38", "1", "2", "3", "4", "5", "6", "7"};

    public static String toTypeId(String channelName) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(channelName)) {
                return TYPE_IDS[i];
            }
        }
        return "0";
    }

    /** The home page's name for the same mapping. */
    public static String toChannelId(String channelName) {
        return toTypeId(channelName);
    }
}
