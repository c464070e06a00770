/*
 * Wraps one entity together with its save directory and listener. The constructor resolves and
 * creates the directory. start2 builds a FileDownloader and starts its thread, and cancel sets
 * that downloader's cancel flag.
 */
package com.tc.lib.core;

import android.content.Context;

import app.download.AppPaths;
import app.download.DownloadEnv;
import app.download.Logger;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;

/**
 * 下载对象
 */
public class DownloadTask {
	private final String tag = DownloadTask.class.getSimpleName();

	private DownloadEntity entity;
	private Context context;
	private File saveDir;
	private FileDownloader worker;
	private DownloadListener2 listener;

	/**
	 * 
	 * @param entity 下载对象
	 */
	public DownloadTask(Context context,DownloadEntity entity, DownloadListener2 listener){
		this.entity = entity;
		this.context = context;
		this.listener = listener;

		try {
			String path;
			// Without a host storage dir the path is the storage root, app folder and package
			// name; otherwise it is the host's download dir. An exception here is printed and
			// leaves saveDir null.
			if(DownloadEnv.getInstance().getHost().getStorageDir() == null)
				path = AppPaths.storageRoot+AppPaths.appFolder+File.separator+DownloadEnv.getInstance().getHost().getPackageName()+File.separator;
			else
				path = DownloadEnv.getInstance().getHost().getDownloadDir();
			saveDir = new File(path);
			if (!saveDir.exists())
				saveDir.mkdirs();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void startWorker() {
		try {
			worker = new FileDownloader(context,entity,saveDir,listener);
			worker.start();
		}catch (Exception e){
			Logger.logWarning(tag,e.toString());
		}
	}

	/**
	 * 获取下载对象
	 */
	public DownloadEntity getEntity() {
		return entity;
	}

	public void cancel() {
		cancelWorker(true);
	}
	
	/**
	 * Does nothing before start2, since worker is still null, or when passed false.
	 */
	public void cancelWorker(boolean cancel) {
		if(cancel){
			if(worker != null){
				worker.cancel();
			}
		}
	}
	
	public void start2() {
		startWorker();
	}
}
