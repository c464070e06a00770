/*
 * Holds the state of one video download and serializes it in two ways. `toString` writes every
 * field, status included, as JSON text. The Parcelable methods write the fields in a fixed order
 * and read them back in the same order. Status is not a constructor parameter, so it is always
 * written last and restored after the primary constructor has run.
 */
package com.solsatra.qpbrowser.entity

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class VideoDownloadEntity(val originalUrl:String, val name:String, private var subName:String, private var redirectUrl:String, val fileSize:Long, private var currentSize:Long,
                          private var currentProgress:Double, private var currentSpeed:String, private var tsSize:Int,val createTime:Long, private var isSelect:Int, val lastTimestamp:Long, private var connectType:Int,
                          private var ifPause:Int,val fullScreenOrientation:Int, private var isClickVideoPause:Int,private var retryCount:Int):Parcelable{
    // Once set to -1 the status can no longer be changed
    var status:Int = 0
        set(value) {
            // Any value is accepted until status becomes -1. From then on every later assignment,
            // including one made while rebuilding from a Parcel, leaves it at -1.
            if(field != -1){
                field = value
            }
        }
    /**
     * If a put throws, for example on a NaN or infinite currentProgress, the exception is
     * swallowed. The JSON is then returned with only the keys added before the failure.
     */
    override fun toString(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("originalUrl", originalUrl)
            jsonObject.put("name", name)
            jsonObject.put("subName", subName)
            jsonObject.put("redirectUrl", redirectUrl)
            jsonObject.put("fileSize", fileSize)
            jsonObject.put("currentSize", currentSize)
            jsonObject.put("currentProgress", currentProgress)
            jsonObject.put("currentSpeed", currentSpeed)
            jsonObject.put("tsSize", tsSize)
            jsonObject.put("createTime", createTime)
            jsonObject.put("isSelect", isSelect)
            jsonObject.put("lastTimestamp", lastTimestamp)
            jsonObject.put("connectType", connectType)
            jsonObject.put("ifPause", ifPause)
            jsonObject.put("fullScreenOrientation", fullScreenOrientation)
            jsonObject.put("isClickVideoPause", isClickVideoPause)
            jsonObject.put("retryCount", retryCount)
            jsonObject.put("status", status)
        } catch (e: Exception) {

        }
        return jsonObject.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the Parcel constructor's read order exactly, since Parcel stores
     * no field names. Reordering either side shifts every value that follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalUrl)
        parcel.writeString(name)
        parcel.writeString(subName)
        parcel.writeString(redirectUrl)
        parcel.writeLong(fileSize)
        parcel.writeLong(currentSize)
        parcel.writeDouble(currentProgress)
        parcel.writeString(currentSpeed)
        parcel.writeInt(tsSize)
        parcel.writeLong(createTime)
        parcel.writeInt(isSelect)
        parcel.writeLong(lastTimestamp)
        parcel.writeInt(connectType)
        parcel.writeInt(ifPause)
        parcel.writeInt(fullScreenOrientation)
        parcel.writeInt(isClickVideoPause)
        parcel.writeInt(retryCount)
        parcel.writeInt(status)
    }

    /**
     * Any string read back as null becomes an empty string, so the non-null constructor parameters
     * still get a value.
     */
    constructor(parcel: Parcel):this(
            parcel.readString()?:"",
        parcel.readString()?:"",
            parcel.readString()?:"",
            parcel.readString()?:"",
        parcel.readLong(),
        parcel.readLong(),
        parcel.readDouble(),
            parcel.readString()?:"",
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()){
        // Status is read last, matching its last position in writeToParcel. The setter accepts it
        // because the field still holds its initial 0.
        status = parcel.readInt()
    }

    /**
     * Android finds the Parcelable factory through this static field named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<VideoDownloadEntity>{
        override fun createFromParcel(parcel: Parcel): VideoDownloadEntity {
            return VideoDownloadEntity(parcel)
        }

        /**
         * Returns an array of the requested length with every slot null.
         */
        override fun newArray(size: Int): Array<VideoDownloadEntity?> {
            return arrayOfNulls(size)
        }
    }
}
