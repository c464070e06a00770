/*
 * Holds one news-feed item, parsed by Gson from the service's JSON and carried between screens as
 * a Parcelable. Gson fills the plain fields by name, and videoname and thumbnailurl are mapped
 * through SerializedName. Parceling writes all sixteen strings as one array followed by the image
 * list. The Parcel constructor reads them back by index, so both sides must keep the same order.
 */
package com.tormetra.publiccode.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the news feed: an article (one or three images, miniimg holding the image list as
 * JSON text) or, on the video channel, a video.
 */
public class NewsBean implements Parcelable {
    private String topic, newsdate, newssource, dnewsid, newsid, requestid, abilitytype, isvideo;
    private String miniimg, miniimgsize;
    /**
     * Because the list is transient, Gson neither reads nor writes it, so a caller sets it after
     * decoding miniimg. It is still parceled explicitly after the string array.
     */
    private transient List<MiniimgBean> miniimgList;
    @SerializedName("videoname")
    private String videoName;
    private String author, duration, playcount, playurl;
    @SerializedName("thumbnailurl")
    private String thumbnailUrl;

    public NewsBean() {
    }

    protected NewsBean(Parcel in) {
        // These indices must match the array order in writeToParcel. A new field must be appended
        // at the same position in both, or every later field shifts by one.
        String[] values = in.createStringArray();
        topic = values[0];
        newsdate = values[1];
        newssource = values[2];
        dnewsid = values[3];
        newsid = values[4];
        requestid = values[5];
        abilitytype = values[6];
        isvideo = values[7];
        miniimg = values[8];
        miniimgsize = values[9];
        videoName = values[10];
        author = values[11];
        duration = values[12];
        playcount = values[13];
        playurl = values[14];
        thumbnailUrl = values[15];
        // The list is read after the strings because writeToParcel writes it last. A null list
        // written by writeTypedList reads back as null.
        miniimgList = in.createTypedArrayList(MiniimgBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{topic, newsdate, newssource, dnewsid, newsid, requestid, abilitytype,
                isvideo, miniimg, miniimgsize, videoName, author, duration, playcount, playurl, thumbnailUrl});
        dest.writeTypedList(miniimgList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            return new NewsBean(in);
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };

    public String getTopic() {
        return topic;
    }

    public String getNewsdate() {
        return newsdate;
    }

    public String getNewssource() {
        return newssource;
    }

    public String getDnewsid() {
        return dnewsid;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getRequestid() {
        return requestid;
    }

    public String getAbilitytype() {
        return abilitytype;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public String getMiniimg() {
        return miniimg;
    }

    public String getMiniimgsize() {
        return miniimgsize;
    }

    public List<MiniimgBean> getMiniimgList() {
        return miniimgList;
    }

    public void setMiniimgList(List<MiniimgBean> miniimgList) {
        // Stores a copy, so later changes to the caller's list don't reach this bean; a null list
        // stays null.
        this.miniimgList = miniimgList == null ? null : new ArrayList<>(miniimgList);
    }

    public String getVideoName() {
        return videoName;
    }

    public String getAuthor() {
        return author;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlayCount() {
        return playcount;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public static class MiniimgBean implements Parcelable {
        private String src;

        MiniimgBean(Parcel in) {
            // src is the only field, so this single read consumes exactly what writeToParcel
            // writes.
            src = in.readString();
        }

        public String getSrc() {
            return src;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(src);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MiniimgBean> CREATOR = new Creator<MiniimgBean>() {
            @Override
            public MiniimgBean createFromParcel(Parcel in) {
                return new MiniimgBean(in);
            }

            @Override
            public MiniimgBean[] newArray(int size) {
                return new MiniimgBean[size];
            }
        };
    }
}
