/*
 * Starts a background thread and returns at once. The thread walks each folder in the download
 * directory in sorted order and reads its video.config JSON. Folders whose status is -1 are
 * deleted, and every other parsed entry is saved as a task through the store. The config file is
 * then removed in all cases, so each folder is processed only once.
 */
package com.solsatra.qpbrowser.utils

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.media.cache.VideoDownloadManager
import com.solsatra.qpbrowser.entity.VideoDownloadEntity
import app.database.DownloadStore
import java.io.File
import kotlin.concurrent.thread

fun editDownloadVideoList(downloadDao:DownloadStore) {
    val gson = GsonBuilder().create()
    thread {
        try {
            val videoDownloadManager = VideoDownloadManager.getInstance()
            val downloadFileDir: String = videoDownloadManager.getDownloadDir()
            val file = File(downloadFileDir)
            // listFiles returns null when the directory is missing or is not a directory, and then
            // the scan does nothing.
            file.listFiles()?.let {
                it.sort()
                for(listFile in it){
                    val configFile = File(listFile, "video.config")
                    if(configFile.exists()){
                        val configText = configFile.readText()
                        if(configText.isNotEmpty()){
                            // A malformed config only skips that folder. Its config is still
                            // deleted below.
                            val parsedEntity = try {
                                gson.fromJson(configText, VideoDownloadEntity::class.java)
                            } catch (e: JsonParseException) {
                                e.printStackTrace()
                                null
                            }
                            parsedEntity?.let {videoDownloadEntity->
                                if(videoDownloadEntity.status == -1){
                                    listFile.deleteRecursively()
                                }else{
                                    downloadDao.saveVideoTask(MediaFileUtil.toVideoTaskItem(videoDownloadEntity))
                                }

                            }
                        }
                        // This runs for empty, unparseable, deleted and saved entries alike. For a
                        // folder already deleted above, there is nothing left to remove.
                        configFile.deleteRecursively()
                    }
                }
            }
        }catch (e:Exception){
            // Any other exception ends the whole scan, and the remaining folders are left for the next
            // call.
            e.printStackTrace()
        }

    }
}
