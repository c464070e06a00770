/*
 * Fetches one Url into a file under the given directory. The constructor runs on the caller's
 * thread: it sends a GET and accepts only status 200. It takes Content-Length as the size, loads
 * the per-block lengths saved in DownloadStore and derives blockSize; any failure reports onFail.
 * run() starts a DownloadThread for each unfinished block and rewrites the saved rows. It then
 * restarts failed threads and reports progress once a second until no thread is left running or
 * the download is cancelled, then reports onComplete if the byte count has reached the size.
 */
package com.tc.lib.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseManager;
import app.database.DownloadStore;
import app.download.Logger;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader extends Thread
{

	/**
	 * With 1 thread the threads array has one slot, and blockSize equals fileSize.
	 */
	private int threadCount = 1;
	private DownloadThread[] threads;
	private DownloadStore dbHelper;
	private File file;
	private SQLiteDatabase db;
	private String url;
	/**
	 * Block number (from 1) to bytes done in that block, mirrored to the database by saveProgress.
	 */
	private Map<Integer, Integer> blockProgress;
	private DownloadEntity entity;
	private DownloadListener2 listener;
	private Context context;
	private int fileSize = 0;
	private int totalDownloaded = 0;
	private int blockSize;
	/**
	 * Written by cancel() and by a failing DownloadThread, and read by loops on other threads.
	 */
	public  volatile boolean cancelled;
	
	public FileDownloader(Context context,DownloadEntity entity, File saveDir
			,DownloadListener2 listener)
	{
		blockProgress = new ConcurrentHashMap<Integer, Integer>();
		this.listener = listener;
		this.entity = entity;
		db = DatabaseManager.getInstance(context).getDatabase();
		try
		{
			this.context = context;
			
			url = entity.Url;
			dbHelper = new DownloadStore(db,context);
			
			URL fileUrl = new URL(url);
			this.threads = new DownloadThread[threadCount];
			HttpURLConnection http = (HttpURLConnection) fileUrl
					.openConnection();
			http.setConnectTimeout(5 * 1000);
			http.setRequestMethod("GET");

			http.setRequestProperty(
					"Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, "
							+ "application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, "
							+ "application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, "
							+ "application/vnd.ms-powerpoint, application/msword, */*");
			/** 设置用户端可以接受的语言 */
			http.setRequestProperty("Accept-Language", "zh-CN");
			http.setRequestProperty("Referer", this.url); /** 设置站点提交信息的来源 */
			http.setRequestProperty("Charset", "UTF-8");
			http.setRequestProperty("gzip", "deflate");
			http.setRequestProperty("Connection", "Keep-Alive");
			http.setRequestProperty("Accept-Encoding", "identity");
			/** 和HTTP服务器建立连接 */
			http.connect();
			logHeaders(http);  
			// Content-Length is -1 when the header is missing, which fails the size check below.
			if (http.getResponseCode() == 200)
			{
				this.fileSize = http.getContentLength(); /** 根据响应获取文件大小 */
				
				http.disconnect();
				entity.totalSize = this.fileSize;
				if (this.fileSize <= 0) // 下载失败
				{
					throw new RuntimeException("Unkown file size ");
				}
				file = new File(saveDir, entity.FileName); // 保存文件对象
				Map<Integer, Integer> logdata = dbHelper.getDownloadedLengths(url); 
				// 查询数据库中的该文件的数据记录
				if (logdata.size() > 0)
				{
					for (Map.Entry<Integer, Integer> entry : logdata.entrySet())
					{
						blockProgress.put(entry.getKey(), entry.getValue());
					}
				}
				
				// 如果下载记录数与线程数一致
				if (this.blockProgress.size() == this.threads.length)
				{
					for (int i = 0; i < this.threads.length; i++)
					{
						this.totalDownloaded = (int) this.file.length(); // 已经缓存的数据
					}
				}

				// Ceiling division. Example: fileSize 10 over 3 threads gives 10 % 3 = 1, so
				// blockSize is 3 + 1 = 4.
				this.blockSize = (this.fileSize % this.threads.length) == 0 ? this.fileSize/ this.threads.length: this.fileSize/ this.threads.length + 1;// 每个线程下载的大小
			}else{
				throw new RuntimeException("server no response ");
			}
		} catch (Exception e)
		{
			listener.onFail(entity);
		}
	}

	/**
	 * 获得响应头信息内容
	 * @param http HttpURLConnection，处理的url
	 */
	public static Map<String, String> getResponseHeaders(HttpURLConnection http)
	{
		Map<String, String> headers = new LinkedHashMap<String, String>();
		int i = 0;
		while (true)
		{
			String fieldValue = http.getHeaderField(i);
			if (fieldValue == null) break;
			
			headers.put(http.getHeaderFieldKey(i), fieldValue);
			i++;
		}
		return headers;
	}

	public static void logHeaders(HttpURLConnection http) {
	    Map<String, String> headers = getResponseHeaders(http);
	    for(Map.Entry<String,String> entry : headers.entrySet())
	    	Logger.logError("FileDownloader", (entry.getKey()!=null?entry.getKey()+":":"") + entry.getValue());
	}
	
	protected synchronized void addDownloaded(int len){
		totalDownloaded += len;
	}
	
	public void cancel(){
		cancelled = true;
	}
	
	public boolean isCancelled(){
		return cancelled;
	}
	
	/**
	 * 更新数据库中的下载信息
	 */
	protected synchronized void saveProgress(int threadId, int length)
	{
		blockProgress.put(threadId, length); 
		
		// 更改特定数据库的下载的文件的长度 
		dbHelper.updateThreadLength(this.url, threadId, length); 
	}

	
	
	/**
	 * 执行下载
	 */
	public void run()
	{
		try
		{
			
			int cache = (int) file.length();
			// The counter starts from this same length: a paused thread may still be writing its
			// last read, so the length can have grown since the constructor read it.
			this.totalDownloaded = cache;
			URL fileUrl = new URL(url);
			
			// A record count that differs from the thread count restarts every block from 0.
			if (this.blockProgress.size() != this.threads.length)
			{
				// 当前下载所用的线程个数与数据库中保存的线程个数不一致时
				this.blockProgress.clear();
				for (int i = 0; i < this.threads.length; i++)
						this.blockProgress.put(i + 1, 0);
				this.totalDownloaded = 0;
				cache = 0;
			}
			
			// 根据线程块、块大小开启线程下载
			for (int i = 0; i < this.threads.length; i++)
			{
				
				// 此线程没有下载完毕且有剩余部分需要下载时
				if (cache < this.blockSize && this.totalDownloaded < this.fileSize)
				{ 
					this.threads[i] = new DownloadThread(this, fileUrl,
							this.file, this.blockSize, cache, i + 1,listener,entity);
					this.threads[i].setPriority(7); 
					
					this.threads[i].start();
					
				} else
				{
					this.threads[i] = null;
				}
			}
			// 存入数据库中各线程已缓存的长度
			dbHelper.deleteFileLogs(url);
			dbHelper.saveThreadLengths(url, this.blockProgress);

			long currentTimeMillis = System.currentTimeMillis();
			
			boolean notFinished = true;
			// 循环判断每个线程是否完成数据缓冲（是否完成下载了）
			while (notFinished)
			{
				notFinished = false;
				for (int i = 0; i < this.threads.length; i++)
				{
					// 如果仍然有未完成下载任务的线程，继续执行while工作 
					if (this.threads[i] != null && !this.threads[i].isFinished()) 
					{
						if(cancelled) {
							notFinished = false;
							break;
						}
						notFinished = true;
						// 如果下载失败，再重新下载
						if (this.threads[i].getDownloaded() == -1)
						{
							this.threads[i] = new DownloadThread(this, fileUrl,
									this.file, this.blockSize, cache, i + 1,listener,entity);
							this.threads[i].setPriority(7);
							this.threads[i].start();
						}
					}
				}// end for FOR
				entity.downloadSize=totalDownloaded;
				entity.totalSize=fileSize;
				if(listener!=null)
					listener.onProgress(entity);
				Thread.sleep(1000); 
				// Set after the sleep, so at the next onProgress it holds the previous tick's
				// count; callbacks can take the difference as bytes per second.
				entity.predownloadSize=entity.downloadSize;
			}// end while
			//download task complete
			if(totalDownloaded >= fileSize){
				dbHelper.deleteFileLogs(url);
				entity.state = 1005;
				listener.onComplete(entity);
			}
		} catch (Exception e)
		{
			Logger.logWarning("FileDownloader", e.toString());
			listener.onFail(entity);
		}

	}
}
