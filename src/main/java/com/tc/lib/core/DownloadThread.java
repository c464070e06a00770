/*
 * Downloads one byte range of a file into a RandomAccessFile shared with its FileDownloader. The
 * range comes from the block size, the 1-based block number and the bytes already done. Each chunk
 * read is written in place and added to the downloader's total. Progress is saved when reading
 * stops. On any exception it saves progress, marks itself failed with -1, sets the downloader's
 * cancel flag and reports onFail.
 */
package com.tc.lib.core;

import app.download.Logger;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread
{
	private URL url;
	private File file;
	private int blockSize;

	private FileDownloader downloader;
	private int threadId = -1;
	private int downloaded;
	private boolean finished = false;
	private DownloadListener2 listener;
	private DownloadEntity entity;

	/*
	 * param1:所属的下载服务 param2:下载的具体网址 param3:本地存储文件
	 * param4:每块的文件大小 param5:此块已下载的长度 param6:下载的第几块（从1开始）
	 * param7:下载监听 param8:下载对象
	 */
	public DownloadThread(FileDownloader downloader, URL url, File file,
			int blockSize, int downloadedLength, int threadId,DownloadListener2 listener
			, DownloadEntity entity)
	{
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.downloader = downloader;
		this.threadId = threadId;
		downloaded = downloadedLength;
		this.listener = listener;
		this.entity = entity;
	}

	public long getDownloaded()
	{
		return downloaded;
	}

	// 判断此线程相对应的文件块是否下载完成
	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * 下载线程的入口
	 */
	@Override
	public void run()
	{
		if (downloaded < blockSize) // 尚未完成此部分下载
		{
			try
			{
				// 下面是断点续传的获取
				HttpURLConnection http = (HttpURLConnection) url.openConnection();
				// Resets this block's saved length to 0 before the request; the real value is
				// written back when reading stops or fails.
				downloader.saveProgress(threadId, 0);// 从头开始
				http.setConnectTimeout(5 * 1000);
				http.setRequestMethod("GET");
				
				http.setRequestProperty(
						"Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				http.setRequestProperty("Accept-Language",
						"zh-cn,zh;q=0.8,en-us;q=0.5,en;q=0.3");
				http.setRequestProperty("Accept-Encoding","identity");
				// Example: blockSize 1000, threadId 1, downloaded 200 gives the header
				// bytes=200-999.
				int startPos = blockSize * (threadId - 1) + downloaded;// 开始位置
				int endPos = blockSize * threadId - 1;// 结束位置
				http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);// 设置获取实体数据的范围
				http.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:32.0) Gecko/20100101 Firefox/32.0");
				http.setRequestProperty("Connection", "keep-alive");

				InputStream inStream = http.getInputStream();
				byte[] buffer = null;
				// 按块大小（MB）选择缓冲区大小
				int sizeMb = this.blockSize / 1024 / 1024;
				int b;
				if (sizeMb < 5) {
					b = 10240;
				} else if (sizeMb < 15) {
					b = 307200;
				} else if (sizeMb < 35) {
					b = 512000;
				} else if (sizeMb < 55) {
					b = 716800;
				} else if (sizeMb < 75) {
					b = 921600;
				} else {
					b = 1024 * 1024 * 1;
				}
				buffer = new byte[b];

				int offset = 0;
				// 将该线程负责下载部分所对应的文件信息输入到缓存中明确的位置，然后写入到本地磁盘的对应文件中
				try (RandomAccessFile threadFile = new RandomAccessFile(this.file, "rw")) {
					threadFile.seek(startPos);
					// 如果没有停止下载且数据未读完
					synchronized(downloader){
						while (!downloader.isCancelled() && (offset = inStream.read(buffer, 0, b)) != -1)
						{
							// 先将数据读到缓冲区，然后写入到文件
							threadFile.write(buffer, 0, offset);
							downloaded += offset;
							downloader.addDownloaded(offset);
						}
						downloader.saveProgress(threadId, downloaded);
					}
				} finally {
					try {
						inStream.close();
					} finally {
						http.disconnect();
					}
				}
				// Also reached after a cancel, since the loop then exits normally.
				this.finished = true;
			} catch (Exception e)
			{
				downloader.saveProgress(threadId, downloaded);
				// -1 tells FileDownloader.run that this block failed and should be restarted.
				downloaded = -1;
				downloader.cancelled = true;
				listener.onFail(entity);
				interrupt();//中断线程
				Logger.logWarning("DownloadThread", "Thread " + this.threadId+e);
			}
		}
	}
}
