/*
 * Builds the on-disk location of a cached video and drives two dialogs: a cache confirmation
 * dialog that posts a VideoTaskEvent when the user picks an option, and a screenshot dialog that
 * previews a frame from the player and writes it to storage on background threads. Dialogs and the
 * captured bitmap live in fields of this singleton, and click listeners read those fields when
 * clicked rather than when built. The screenshot dialog's dismiss listener recycles the captured
 * bitmap, so each save handler copies it first and recycles only its own copy after writing.
 */
package com.solsatra.qpbrowser.webViewVideo

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jzvd.Jzvd

import com.media.cache.VideoDownloadManager
import com.media.cache.model.VideoTaskItem
import com.media.cache.utils.LocalProxyUtils
import com.solsatra.qpbrowser.R
import com.solsatra.qpbrowser.event.RefreshEvent
import com.solsatra.qpbrowser.event.VideoTaskEvent
import com.solsatra.qpbrowser.utils.AppConstants
import com.solsatra.qpbrowser.utils.BrowserUtils
import com.solsatra.qpbrowser.utils.FileUtils
import com.solsatra.qpbrowser.utils.MediaFileUtil
import com.solsatra.qpbrowser.utils.PreferenceStore
import com.solsatra.qpbrowser.utils.mediascan.MediaScanHelper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID

import kotlin.concurrent.thread

/**
 * 下载工具类
 */
object DownloadVideoUtil {


    /**
     * 查找已经下载的视频
     *
     * @param videoDownloadEntity 视频任务信息实体类
     * @return 返回可用的视频路径
     */
    @JvmStatic
    fun findCachedVideoFile(videoDownloadEntity: VideoTaskItem): File? {
        // The cache folder for a task is the MD5 of its full URL, query string included, placed
        // under the manager's download directory.
        val childPath = LocalProxyUtils.computeMD5(videoDownloadEntity.url)
        // When no download directory is set yet, startM3u8Download(null) is called before the
        // directory is read again to build the path.
        if (VideoDownloadManager.getInstance().getDownloadDir().isNullOrEmpty()){
            MediaFileUtil.startM3u8Download(null)
        }
        val fileDir = File(VideoDownloadManager.getInstance().getDownloadDir(), childPath)
        val realUrl = videoDownloadEntity.url.lowercase(Locale.getDefault()).split("\\?".toRegex()).toTypedArray()[0]
        val file = if (realUrl.endsWith(".m3u8"))
            File(fileDir, "localPlayList.m3u8")
        else
            File(fileDir, "1")
        // Returns null when the expected file is absent, so callers treat null as "not cached".
        return if (file.exists()) file else null
    }



    /**
     * The cache dialog most recently created; its listeners cancel it through this field.
     */
    private var cacheDialog: AlertDialog? = null
    /**
     * 显示缓存弹窗
     *
     * @param activity                当前上下文
     * @param videoUrl                目标url
     * @param title                   视频标题
     * @param screenOrientationLayout 屏幕方向
     * @param fullScreenOrientation   全屏方向
     */
    @JvmStatic
    fun showCacheDialog(activity: Activity?, videoUrl:String, title:String, screenOrientationLayout:Int, fullScreenOrientation:Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        if(!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(activity, activity.getString(R.string.msg_no_storage), Toast.LENGTH_SHORT).show()
            return
        }
        // Null means no connection; true means Wi-Fi and false means another network, and that
        // flag decides the size, texts and cancel behavior below.
        val isWifi = BrowserUtils.getNetworkConnectivity(activity)
        if(isWifi == null){
            Toast.makeText(activity, "无网络,联网后重试", Toast.LENGTH_SHORT).show()
            return
        }
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        cacheDialog = builder.create()
        // The dialog is shown before its window is sized and given the custom layout; the views
        // below are looked up on the window after setContentView.
        cacheDialog!!.show()
        val window = cacheDialog!!.window
        if (window != null) {
            val windowManager = activity.windowManager
            val display = windowManager.defaultDisplay
            val lp: WindowManager.LayoutParams
            // Orientation value 1 gives a fixed 360dp centered dialog; any other value spans the
            // full display width and sits at the bottom.
            if(screenOrientationLayout == 1){
                lp = window.attributes
                lp.width = BrowserUtils.dpToPx(360)
                window.setGravity(Gravity.CENTER)
            }else{
                lp = window.attributes

                lp.width = (display.width * 1.0).toInt()    //设置宽度
                window.setGravity(Gravity.BOTTOM)
            }
            if(isWifi){
                lp.height = BrowserUtils.dpToPx(178)
            }else{
                // The non-Wi-Fi variant is taller because it also shows the notice row and the
                // close text.
                lp.height = BrowserUtils.dpToPx(214)
            }
            window.attributes = lp
            window.setContentView(R.layout.dialog_ok_cancel_two_button)

            val dialogTitle = window.findViewById<TextView>(R.id.dialog_title)
            val dialogFileName = window.findViewById<TextView>(R.id.dialog_fileName)
            val dialogNotify = window.findViewById<RelativeLayout>(R.id.dialog_notify)
            val cancelButton = window.findViewById<Button>(R.id.dialog_cancel)
            val okButton = window.findViewById<Button>(R.id.dialog_ok)
            val tvClose = window.findViewById<TextView>(R.id.tv_close)
            val rlHorizontalLine = window.findViewById<RelativeLayout>(R.id.rl_horizontal_line)
            val tvNotify = window.findViewById<TextView>(R.id.tv_notify)

            dialogTitle.text = "缓存提示"
            okButton.text = "确认缓存"
            rlHorizontalLine.visibility = View.GONE

            tvClose.setOnClickListener {
                cacheDialog!!.cancel()
            }

            // One task item is created per dialog and both buttons post this same object, carrying
            // the caller's full-screen orientation.
            val videoTask = createVideoTask(videoUrl, title)
            videoTask.fullScreenOrientation = fullScreenOrientation
            dialogFileName.text = title

            if(isWifi){
                dialogNotify.visibility = View.GONE
                tvClose.visibility = View.GONE
                cancelButton.text = "取消"
            }else{
                dialogNotify.visibility = View.VISIBLE
                tvClose.visibility = View.VISIBLE
                tvNotify.text = "当前为非WIFI网络，确认缓存吗？"
                cancelButton.text = "等待WIFI时缓存"
            }

            // On Wi-Fi this button only closes the dialog; on other networks it also posts a
            // wait-for-Wi-Fi request with the task.
            cancelButton.setOnClickListener{
                cacheDialog!!.cancel()
                if(!isWifi) {
                    VideoTaskEvent.post("ClickWaitWifiDownload", videoTask)
                }
            }
            okButton.setOnClickListener{
                cacheDialog!!.cancel()
                VideoTaskEvent.post("ClickDownload", videoTask)
            }
        }
    }



    /**
     * Set when the dialog was opened with callBackAction 4, so the dismiss listener clicks
     * start_layout_bottom again.
     */
    private var performClickOnDismiss = false
    private var screenshotDialog:AlertDialog? = null
    /**
     * Frame grabbed from the player's texture view; owned here and recycled when the screenshot
     * dialog is dismissed.
     */
    private var screenshot: Bitmap? = null
    /**
     * 显示截屏弹窗
     *
     * @param activity                当前上下文
     * @param start_layout_bottom     隐藏控制栏
     * @param callBackAction          回调动作
     * @param myJzvdStd               视频播放器
     */
    @JvmStatic
    fun showScreenCaptureDialog(activity: Activity?, start_layout_bottom: RelativeLayout, callBackAction: Int, myJzvdStd: MyJzvdStd) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(activity, R.style.TransparentDialogStyle)
        screenshotDialog = builder.create()
        screenshotDialog!!.show()
        val window = screenshotDialog!!.window
        if (window != null) {
            val windowManager = activity.windowManager
            val display = windowManager.defaultDisplay
            // The transparent dialog covers the whole display so taps outside the content area
            // reach rl_dismiss.
            val lp = window.attributes
            lp.width = (display.width * 1.0).toInt()    //设置宽度
            lp.height = (display.height * 1.0).toInt()    //设置高度
            window.attributes = lp
            window.setContentView(R.layout.dialog_screen_capture)

            val rlDismiss = window.findViewById<RelativeLayout>(R.id.rl_dismiss)
            rlDismiss.setOnClickListener {
                screenshotDialog!!.dismiss()
            }
            val rlDialogContent = window.findViewById<RelativeLayout>(R.id.rl_dialog_content)
            // 拦截内容区域的点击，避免关闭弹窗
            rlDialogContent.setOnClickListener { }
            val imgScreenCapture = window.findViewById<ImageView>(R.id.img_screen_capture)
            // When Jzvd.FULLSCREEN_ORIENTATION is 1 the preview is 220dp wide and 386dp tall.
            // Otherwise the two sizes are swapped.
            if(Jzvd.FULLSCREEN_ORIENTATION == 1){
                imgScreenCapture.layoutParams.height = BrowserUtils.dpToPx(386)
                imgScreenCapture.layoutParams.width = BrowserUtils.dpToPx(220)
            }else{
                imgScreenCapture.layoutParams.height = BrowserUtils.dpToPx(220)
                imgScreenCapture.layoutParams.width = BrowserUtils.dpToPx(386)
            }
            val screenCaptureSave = window.findViewById<TextView>(R.id.screen_capture_save)
            val screenCaptureCarmer = window.findViewById<TextView>(R.id.screen_capture_carmer)
            val imgDismiss = window.findViewById<ImageView>(R.id.img_dismiss)
            imgDismiss.setOnClickListener {
                screenshotDialog!!.dismiss()
            }

            screenCaptureSave.setOnClickListener{
                if(!FileUtils.isExternalStorageMounted()) {
                    Toast.makeText(activity, activity.getString(R.string.msg_no_storage), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The button is relabeled and disabled before saving starts, so a second tap
                // cannot start another write.
                screenCaptureSave.text = "已存入图片管理"
                screenCaptureSave.setBackgroundResource(R.drawable.radius_rectangle_no_stroke_d6_solid_bg_ll_size)
                screenCaptureSave.isClickable = false
                // A private copy is taken on the UI thread because dismissing the dialog recycles
                // the shared screenshot while the thread may still be writing.
                val shot = screenshot?.copy(Bitmap.Config.ARGB_8888, false)
                thread {
                    // Each save gets a random UUID name in the app directory, so repeated saves
                    // never overwrite each other.
                    val photoPath = AppConstants.appDirPath + UUID.randomUUID().toString() + ".jpg"
                    val imgFile = File(photoPath)
                    val saved = saveBitmapAsPng(shot, imgFile)
                    shot?.recycle()
                    // On a failed write (no bitmap or an I/O error) only a toast is shown; the
                    // media scan, preference flag and refresh event run only after a successful
                    // write.
                    if (!saved) {
                        activity.runOnUiThread {
                            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
                        }
                        return@thread
                    }
                    MediaScanHelper.notifyMediaScanner(activity,photoPath)
                    PreferenceStore.setShowImgNotice(activity, true)
                    // RefreshEvent is posted from the UI thread, not from the worker thread.
                    activity.runOnUiThread{
                        RefreshEvent.post()
                    }
                }

            }
            screenCaptureCarmer.setOnClickListener{
                if(!FileUtils.isExternalStorageMounted()) {
                    Toast.makeText(activity, activity.getString(R.string.msg_no_storage), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                screenCaptureCarmer.text = "保存成功"
                screenCaptureCarmer.setBackgroundResource(R.drawable.radius_rectangle_no_stroke_d6_solid_bg_ll_size)
                screenCaptureCarmer.isClickable = false
                // Same copy-before-thread rule as the save button, since dismissal recycles the
                // shared bitmap.
                val shot = screenshot?.copy(Bitmap.Config.ARGB_8888, false)
                thread {
                    val cameraPath = AppConstants.sdcardPath + "DCIM/Camera"
                    // mkdirs creates DCIM/Camera and any missing parents under sdcardPath before
                    // the file is written.
                    if(!File(cameraPath).exists()){
                        File(cameraPath).mkdirs()
                    }
                    val photoPath = AppConstants.sdcardPath + "DCIM/Camera/" + UUID.randomUUID().toString() + ".jpg"
                    val imgFile = File(photoPath)
                    saveBitmapAsPng(shot, imgFile)
                    shot?.recycle()
                    MediaScanHelper.notifyMediaScanner(activity,photoPath)
                }

            }
            // Registered before screenshot is assigned; it reads the field at dismiss time,
            // recycles the frame and clears it so a later call starts empty.
            screenshotDialog!!.setOnDismissListener{
                if (performClickOnDismiss) start_layout_bottom.performClick()
                if(screenshot != null){
                    screenshot!!.recycle()
                    screenshot = null
                }
            }
            // Reset on every call so a previous dialog's flag does not cause an extra click on
            // this dismiss.
            performClickOnDismiss = false
            // With callBackAction 4, start_layout_bottom is clicked once now and once more when
            // the dialog is dismissed.
            if (callBackAction == 4) {
                performClickOnDismiss = true
                start_layout_bottom.performClick()
            }
            //先保存截屏状态
            screenshot = myJzvdStd.textureView.bitmap
            if(!screenshot!!.isRecycled){
                imgScreenCapture.setImageBitmap(screenshot)
            }
        }
    }



     //根据传入的参数，生成视频下载项
    @JvmStatic
    fun createVideoTask(videoUrl: String, title: String): VideoTaskItem {
        // The task uses the URL and the constant 1, with the title as its file name;
        // showCacheDialog also builds its tasks through this method.
        val item = VideoTaskItem(videoUrl, 1)
        item.fileName = title
        return item
    }



    /**
     * 将bitmap保存成png文件
     * @param bitmap
     * @param file
     */
    fun saveBitmapAsPng(bitmap: Bitmap?, file: File?): Boolean {
        // A null bitmap returns false without creating or touching the file.
        if(bitmap == null) return false
        var output: FileOutputStream? = null
        try {
            output = FileOutputStream(file)
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            output.flush()
            // True is returned after flushing; the finally block still closes the stream before
            // the method returns.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (output != null) {
                try {
                    // An error while closing is only printed and does not change the result
                    // already chosen.
                    output.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return false
    }


}
