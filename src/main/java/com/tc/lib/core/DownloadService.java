/*
 * Runs downloads in the background around one static DownloadManager2 that all service instances
 * share. onCreate takes the manager singleton, loads its cache, starts the notification helper and
 * picks the package used to name the download activity. Bound clients get a DownloadBinder, whose
 * getManager registers a callback that turns download events into notifications. On completion
 * that callback also opens the file, saves its name and sends a broadcast.
 */
package com.tc.lib.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.download.AppPaths;
import app.download.DownloadEnv;
import app.download.DownloadPrefs;
import app.download.FileUtils;
import app.download.Logger;
import app.download.NotificationHelper;
import app.download.ResourceIds;

import com.tc.lib.entity.DownloadEntity;

import java.io.File;

// 下载后台统一的Service
public class DownloadService extends Service {
	/**
	 * Also the key the service's callback is registered under, so every getManager call uses the
	 * same key.
	 */
	private final String TAG = DownloadService.class.getSimpleName();
	// 下载的管理者
	private static DownloadManager2 downloadManager;
	// 绑定下载service的binder
	private DownloadBinder binder = new DownloadBinder();

	/**
	 * Set in onCreate. It prefixes the activity name passed to the start and finish notifications.
	 */
	private String packageName;

	/**
	 * 解析下载管理所在应用包名，用于下载完成后跳转的Activity名称拼接
	 */
	private String resolveDownloadPackage() {
		try {
			// The browser package is used only when its download activity class loads in this
			// process; otherwise this app's own package is used.
			Class.forName("com.cy.browser.DownloadManagerActivity");
			return "com.cy.browser";
		} catch (ClassNotFoundException e) {
			return getApplicationContext().getPackageName();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logError(TAG,"DownloadService onBind...");
		return binder;
	}
	
	/**
	 * 注册下载回调并返回下载管理者的Binder
	 */
	public class DownloadBinder extends Binder {
		/** The manager, without registering the service's callback again. */
		public DownloadManager2 getDownloadManager() {
			return downloadManager;
		}

		public DownloadManager2 getManager(){
			// Registers the callback on each call, always under TAG; getDownloadManager skips this
			// step.
			downloadManager.registerCallback(TAG, new DownloadCallback() {
				@Override
				public void onStart(DownloadEntity entity) {
					String activityName = packageName + ".DownloadManagerActivity";
					// The entity's Notifiid keys the notification, so the pause, fail and resume
					// handlers act on the same one.
					NotificationHelper.showDownloadNotification(getApplicationContext(),entity.Notifiid,entity,activityName);
				}

				@Override
				public void onPause(DownloadEntity entity) {
					NotificationHelper.cancelNotification(getApplicationContext(),entity.Notifiid,entity);
				}
				@Override
				public void onFail(DownloadEntity entity, String message) {
					// A failure refreshes the notification instead of cancelling it, and the
					// message is not shown.
					NotificationHelper.updateProgress(getApplicationContext(),entity.Notifiid,entity);
				}
				@Override
				public void onResume(DownloadEntity entity) {
					NotificationHelper.onDownloadChanged(DownloadService.this,entity.Notifiid,entity);
				}
				@Override
				public void onComplete(DownloadEntity entity) {
					//打开已下载的文件
					String activityName = packageName + ".DownloadManagerActivity";
					NotificationHelper.showFinishedNotification(getApplicationContext(),entity.Notifiid,entity,activityName);
					// Two folders are checked in order: the app folder under the storage root,
					// then the host's download directory.
					String path = AppPaths.storageRoot + AppPaths.appFolder + File.separator +
							DownloadEnv.getInstance().getHost().getPackageName() + File.separator;
					String path2 = DownloadEnv.getInstance().getHost().getDownloadDir();
					File file = new File(path + entity.FileName);
					File file2 = new File(path2 + entity.FileName);
					//指定路径打开文件
					if (file.exists()) {
						// Files from that one package are not opened, but their name is still
						// saved.
						if (false == "com.tormetra.zcgcw".equals(entity.packgeName)){
							// Drops the last four characters, so game.apk becomes game. FileName
							// therefore needs at least four characters.
							FileUtils.openFile(getApplicationContext(), file,path,entity.FileName.substring(0,entity.FileName.length()-4));
						}
						DownloadPrefs.saveDownloadName(getApplicationContext(),entity.FileName + ",");
					}else if (file2.exists()) {
						if (false == "com.tormetra.zcgcw".equals(entity.packgeName)){
							FileUtils.openFile(getApplicationContext(), file2,path2,entity.FileName.substring(0,entity.FileName.length()-4));
						}
						DownloadPrefs.saveDownloadName(getApplicationContext(),entity.FileName + ",");
					}
					//广播
					if (null != entity.gameName && !"".equals(entity.gameName)){
						Intent intent = new Intent("game_download_complete");
						intent.putExtra("gamename",entity.gameName);
						getApplicationContext().sendBroadcast(intent);
					}
				}
			});
			return downloadManager;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = DownloadManager2.getInstance();
		// The cache is loaded here, before any bound client can get the manager.
		downloadManager.initCache(getApplicationContext());
		NotificationHelper.getInstance().init(this);
		Logger.logError(TAG,"DownloadService onCreate...");
		packageName = resolveDownloadPackage();
	}
	
	@Override
	public void onDestroy() {
		Logger.logError(TAG,"DownloadService onDestory...");
		NotificationHelper.getInstance().cancelAll();
		downloadManager.release();
		super.onDestroy();
	}

	/**
	 * Android 8.0 (API 26) 及以上以前台服务运行
	 * @param intent
	 * @param flags
	 * @param startId
	 * @return
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= 26) {
			// On API 26 and above the service runs in the foreground with a fixed notification ID,
			// on the download channel.
			String channel = getPackageName() + "channeldownload";
			getSystemService(NotificationManager.class).createNotificationChannel(
					new NotificationChannel(channel, "下载提示", NotificationManager.IMPORTANCE_LOW));
			// The small icon is looked up by its name at runtime.
			startForeground(99997, new Notification.Builder(this, channel)
					.setSmallIcon(ResourceIds.getDrawableId(this, "download_manager_white")).build());
		}
		// START_STICKY lets the system recreate the service after killing it. The intent is not
		// read here.
		return START_STICKY;
	}
}
