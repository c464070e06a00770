/*
 * Shows, updates and cancels status-bar notifications for downloads through a static
 * NotificationManager and a single RemoteViews layout, both created in init.
 * showDownloadNotification posts a progress notification under the caller's id and records it in
 * two maps, one from id to Notification and one from URL to id. updateProgress looks the
 * notification up by id and refreshes its custom view, and cancelNotification clears it by id and
 * by URL. showFinishedNotification posts a plain completion notice whose tap installs an APK or
 * opens the given activity class. On Android O and later each post first registers a channel group
 * and a channel derived from the package name.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class NotificationHelper
{
	private static NotificationHelper instance=null;
	private static NotificationManager notificationManager = null;
	private static DecimalFormat df = new DecimalFormat("0.0");
	private static RemoteViews remoteView;
	/**
	 * Notifications posted by showDownloadNotification, keyed by id; updateProgress can refresh
	 * only the ids found here.
	 */
	private static HashMap<Integer, Notification> notifications = new HashMap<Integer, Notification>();
	/**
	 * Maps a download URL to the id its progress notification was posted under, so
	 * cancelNotification can reach it even when called with a different id.
	 */
	private static HashMap<String, Integer> urlToId = new HashMap<String, Integer>();
	/**
	 * Tag passed to Logger.logWarning.
	 */
	private static final String TAG="f";

	public static NotificationHelper getInstance()
	{
		if (instance == null)
			instance = new NotificationHelper();
		return instance;
	}

	/**
	 * Returns the current time in milliseconds whether or not posting succeeded. Any exception,
	 * including a class name that does not resolve, is printed and the notification is skipped.
	 */
	public static long showDownloadNotification(Context context, int dlId, DownloadEntity task,String clsName)
	{
		try {
			// An id already in use is cancelled and forgotten first, then posted again from
			// scratch.
			if (notifications.containsKey(dlId)) {
				notifications.remove(dlId);
				notificationManager.cancel(dlId);
				urlToId.remove(task.Url);
			}
			int iconId = ResourceIds.getDrawableId(context, "download_manager_white");
			String title = context.getResources().getString(
					ResourceIds.getStringId(context, "download_manager_start"));
			long when = System.currentTimeMillis();
			// Writes the file name into the shared remoteView, which becomes the content view of
			// this notification.
			remoteView.setTextViewText(ResourceIds.getViewId(context, "fileName"), task.FileName);
			Class<?> clazz=  Class.forName(clsName);
			Intent intent = new Intent(context, clazz);
			intent.putExtra("godownload", true);
			Notification notification = null;
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
				//只在Android O之上需要渠道
				String packagename = context.getPackageName();
				String notificationChannelDesc = "下载提示";
				// IDs are built from the package name, so com.example gives
				// com.examplegroupdownload and com.examplechanneldownload. Creating them again
				// with the same IDs on each call is accepted by the platform.
				String CHANNEL_ID_GROUP = packagename + "groupdownload";
				NotificationChannelGroup channelGroup = new NotificationChannelGroup(CHANNEL_ID_GROUP, "下载");
				notificationManager.createNotificationChannelGroup(channelGroup);
				String CHANNEL_ID = packagename + "channeldownload";
				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, notificationChannelDesc, NotificationManager.IMPORTANCE_DEFAULT);
				// Vibration and sound are switched off, so posts on this channel neither vibrate
				// nor play a sound.
				notificationChannel.enableVibration(false);
				notificationChannel.setVibrationPattern(new long[]{0});
				notificationChannel.setSound(null, null);
				notificationChannel.setDescription(notificationChannelDesc);
				notificationChannel.setGroup(CHANNEL_ID_GROUP);
				notificationManager.createNotificationChannel(notificationChannel);
				Notification.Builder builder =new Notification.Builder(context, CHANNEL_ID);
				notification =builder.setCustomContentView(remoteView).setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
						.setSmallIcon(iconId)
						.setAutoCancel(true)
						.build();
				notificationManager.notify(dlId,notification);
			}
			else {
				// Before O the notification is built with the older constructor and public fields,
				// and FLAG_AUTO_CANCEL removes it when tapped.
				notification = new Notification(iconId, title, when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.contentView = remoteView;
				notification.contentIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					notificationManager.notify(dlId, notification);
			}
			notifications.put(dlId, notification);			
			urlToId.put(task.Url, dlId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return System.currentTimeMillis();
	}

	/**
	 * Cancels the given id and, if the task's URL was recorded, the id stored for that URL as
	 * well; the URL entry itself stays in urlToId. Exceptions go to Logger.logWarning.
	 */
	public static void cancelNotification(Context context, int id, DownloadEntity task)
	{
		try {
			notifications.remove(id);
			notificationManager.cancel(id);
			if (urlToId.containsKey(task.Url)) {
				int realId = urlToId.get(task.Url).intValue();
				notifications.remove(realId);
				notificationManager.cancel(realId);
			}
		} catch(Exception e) {
			Logger.logWarning(TAG, e.toString());
		}
	}

	public static void onDownloadChanged(Context context, int id, DownloadEntity task) {

	}

	/**
	 * Without a custom path on the host, the download folder is the app folder plus the host's
	 * package name; otherwise it is the host's download path. An .apk name gets an install intent
	 * for that folder plus the file name, and any other name opens the activity class named by
	 * clsName. The host must be set in DownloadEnv, and an exception is printed and leaves nothing
	 * posted.
	 */
	public static void showFinishedNotification(Context context, int id, DownloadEntity task,String clsName)
	{
		try {
			String downloadPath;
			if(DownloadEnv.getInstance().getHost().getCustomPath()==null){
				downloadPath=AppPaths.storageRoot
						+ AppPaths.appFolder
						+ File.separator + DownloadEnv.getInstance().getHost().getPackageName()
						+ File.separator;
			}else{
				downloadPath=DownloadEnv.getInstance().getHost().getDownloadPath();
			}
			Intent actionOpenFile;
			if (task.FileName.endsWith(".apk")) {
				String filePath =
						downloadPath
								+ task.FileName;
				actionOpenFile = FileUtils.createInstallIntent(context,new File(filePath));
			} else {
				 Class<?> clazz=  Class.forName(clsName);
				actionOpenFile = new Intent(context, clazz);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
	                actionOpenFile, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
				String packagename = context.getPackageName();
				String notificationChannelDesc = "下载提示";
				String CHANNEL_ID_GROUP = packagename + "groupdownload";
				NotificationChannelGroup channelGroup = new NotificationChannelGroup(CHANNEL_ID_GROUP, "下载");
				notificationManager.createNotificationChannelGroup(channelGroup);
				String CHANNEL_ID = packagename + "channeldownload";
				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, notificationChannelDesc, NotificationManager.IMPORTANCE_DEFAULT);
				notificationChannel.enableVibration(false);
				notificationChannel.setVibrationPattern(new long[]{0});
				notificationChannel.setSound(null, null);
				notificationChannel.setDescription(notificationChannelDesc);
				notificationChannel.setGroup(CHANNEL_ID_GROUP);
				notificationManager.createNotificationChannel(notificationChannel);
				Notification.Builder downloadseccess=new Notification.Builder(context, CHANNEL_ID);
				downloadseccess.setContentIntent(pendingIntent)
						.setSmallIcon(ResourceIds.getDrawableId(context, "icon"))
						.setContentTitle(context.getResources().getString(ResourceIds.getStringId(context,"download_manager_downloaded")))
						.setContentText(task.FileName).setAutoCancel(true);
				Notification downloadsecess=downloadseccess.build();
				// Posted under the caller's id, so it replaces a progress notification that has
				// the same id.
				notificationManager.notify(id, downloadsecess);
			}
			else {
				Notification.Builder builer = new Notification.Builder(context);
				builer.setContentTitle(context.getResources().getString(ResourceIds.getStringId(context,"download_manager_downloaded")));
				builer.setContentText(task.FileName);
				builer.setSmallIcon(ResourceIds.getDrawableId(context, "icon"));
				builer.setContentIntent(pendingIntent);
				// Before O this notice has no channel and no auto-cancel.
				Notification notification = builer.getNotification();
				notificationManager.notify(id, notification);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only ids posted by showDownloadNotification and ignores the rest. Example: 512 of
	 * 2048 bytes gives 512 * 100 / 2048 = 25.0, shown as 25.0%. When downloadSize reaches
	 * totalSize, or both are 0, the views are left unchanged but the notification is posted again.
	 * Returns the current time in milliseconds.
	 */
	public static long updateProgress(Context context, int id, DownloadEntity task)
	{
		Notification notification = notifications.get(id);
		if (notification != null) {
			int endSize = task.downloadSize;
			int fileSize = task.totalSize;           
			if (endSize < fileSize) {
				RemoteViews myRemoteView = notification.contentView;
				String rate = df.format(endSize * 100f / fileSize);
				myRemoteView.setTextViewText(ResourceIds.getViewId(context, "fileName"), task.FileName);
				myRemoteView.setTextViewText(
						ResourceIds.getViewId(context, "rate"), rate + "%");
				myRemoteView.setProgressBar(ResourceIds.getViewId(context, "progress"),
						task.totalSize, task.downloadSize, false);
			}
			notificationManager.notify(id, notification);
		}
		return System.currentTimeMillis();
	}

	public void cancelAll()
	{
		notificationManager.cancelAll();
	}

    public void init(Context context)
	{
		// Must run before the posting, updating and cancelling methods, which all use the static
		// manager set here; the showDownloadNotification path also uses remoteView.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		remoteView = new RemoteViews(context.getPackageName(), ResourceIds.getLayoutId(context,
				"download_notification_layout"));
	}
}
