/*
 * Schedules file downloads from one polling thread shared as a singleton. addTask puts a task in a
 * FIFO queue of at most 4 entries. Once 10 tasks are downloading or the queue is full, it puts the
 * task in pendingTasks instead. run() moves each polled task into downloadingTasks and starts it.
 * The listener built in the constructor sets entity state, writes through DownloadStore after
 * initCache, and forwards each event to every registered callback. Completion and pausing each
 * promote the first pending task; release stops the thread and clears the singleton so getInstance
 * builds a fresh one.
 */
package com.tc.lib.core;

import android.content.Context;
import android.text.TextUtils;

import app.database.DatabaseManager;
import app.database.DownloadStore;
import app.download.AppPaths;
import app.download.Logger;
import com.tc.lib.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class DownloadManager2 extends Thread {

	private final String tag = DownloadManager2.class.getSimpleName();
	private static DownloadManager2 instance;
	/**
	 * Replaced as a whole by registerCallback rather than changed in place, so a listener method
	 * already walking the old key set keeps a map that is not modified under it.
	 */
	private static volatile HashMap<String, DownloadCallback> callbacks;
	private Boolean running = false;
	private TaskQueue queue = new TaskQueue();
	/**
	 * Tasks taken from the queue by run() and handed to a worker; its size is the limit of 10
	 * checked by addTask, resumeTask and pauseTask.
	 */
	private List<DownloadTask> downloadingTasks = new ArrayList<>();
	/**
	 * Holds tasks created by pauseTask; resumeTask moves them back to the queue, or to
	 * pendingTasks when the limit is reached.
	 */
	private List<DownloadTask> pausedTasks = new ArrayList<>();
	/**
	 * Tasks over the limits, promoted one at a time from the front; getTotalCount does not count
	 * them.
	 */
	private List<DownloadTask> pendingTasks = new ArrayList<>();
	private DownloadListener2 listener;
	private DownloadStore cacheHelper;
	private static final String downloadDir = AppPaths.storageRoot + "DownloadDemo" + "/";

	private DownloadManager2() {
		this(downloadDir);
	}
	
	private DownloadManager2(String downloadDir){
		callbacks = new HashMap<>();
		// Each method forwards its event to every registered callback; some first set the entity
		// state or use the cache, which stays null until initCache runs.
		listener = new DownloadListener2() {
			@Override
			public void onComplete(DownloadEntity entity) {
				entity.state = 1005;
				// finishTask runs before the callbacks, so a callback reading the counts already
				// sees the finished task removed and any pending task promoted.
				finishTask(entity);
				if (cacheHelper != null)
					cacheHelper.updateFileState(entity);

				Set<String> objects = callbacks.keySet();
				Iterator<String> iterator = objects.iterator();
				while (iterator.hasNext()) {
					DownloadCallback callback = callbacks.get(iterator.next());
					callback.onComplete(entity);
				}
			}

			@Override
			public void onPause(DownloadEntity entity) {
				Set<String> objects = callbacks.keySet();
				Iterator<String> iterator = objects.iterator();
				while (iterator.hasNext()) {
					DownloadCallback callback = callbacks.get(iterator.next());
					callback.onPause(entity);
				}
			}

			@Override
			public void onProgress(DownloadEntity entity) {
				Set<String> objects = callbacks.keySet();
				Iterator<String> iterator = objects.iterator();
				while (iterator.hasNext()) {
					DownloadCallback callback = callbacks.get(iterator.next());
					callback.onProgress(entity);
				}
			}

			@Override
			public void onResume(DownloadEntity entity) {
				entity.state = 1002;
				Set<String> objects = callbacks.keySet();
				Iterator<String> iterator = objects.iterator();
				while (iterator.hasNext()) {
					DownloadCallback callback = callbacks.get(iterator.next());
					callback.onResume(entity);
				}
			}

			@Override
			public void onStart(DownloadEntity entity) {
				if (cacheHelper != null)
					entity.Notifiid = cacheHelper.saveFileDownload(entity);
				entity.state = 1002;
				Set<String> objects = callbacks.keySet();
				Iterator<String> iterator = objects.iterator();
				while (iterator.hasNext()) {
					DownloadCallback callback = callbacks.get(iterator.next());
					callback.onStart(entity);
				}
				Logger.logError(tag, "Start download: " + entity.Url + "  " + entity.Notifiid);
			}

			@Override
			public void onDelete(DownloadEntity entity) {
				// The stored id is read before its row is deleted, so the callbacks and the log
				// line still see it.
				if (cacheHelper != null)
					entity.Notifiid = cacheHelper.getFileId(entity);
				if (cacheHelper != null)
					cacheHelper.deleteFileTask(entity);

				Set<String> objects = callbacks.keySet();
				Iterator<String> iterator = objects.iterator();
				while (iterator.hasNext()) {
					DownloadCallback callback = callbacks.get(iterator.next());
					callback.onDelete(entity);
				}
				Logger.logError(tag, "Delete download: " + entity.Url + "   " + entity.Notifiid);
			}

			@Override
			public void onFail(DownloadEntity entity) {
				entity.state = 1004;
				Set<String> objects = callbacks.keySet();
				Iterator<String> iterator = objects.iterator();
				while (iterator.hasNext()) {
					DownloadCallback callback = callbacks.get(iterator.next());
					callback.onFail(entity, "下载失败");
				}
				Logger.logError(tag, "Fail download: " + entity.Url);
			}

		};
	}

	/**
	 * Cancels and removes the downloading task with this Url and moves the first pending task into
	 * the queue. It fires onAllFinished when the queue, downloading and paused lists are all
	 * empty. Example: the last download completes with nothing pending or paused, the total drops
	 * from 1 to 0, and each callback gets onAllFinished.
	 */
	private synchronized void finishTask(DownloadEntity entity){
		for(int i = 0;i < downloadingTasks.size(); i++){
			DownloadTask downloadingTask = downloadingTasks.get(i);
			if(downloadingTask.getEntity().Url.equals(entity.Url)){
				downloadingTask.cancelWorker(true);
				downloadingTasks.remove(downloadingTask);
			}
		}

		if(pendingTasks.size()>0){
			DownloadTask task = pendingTasks.get(0);
			pendingTasks.remove(0);
			queue.offer(task);
			task.getEntity().state = 1002;
		}

		if(getTotalCount() == 0){
			Set<String> objects = callbacks.keySet();
			Iterator<String> iterator = objects.iterator();
			while(iterator.hasNext()){
				DownloadCallback callback = callbacks.get(iterator.next());
				callback.onAllFinished();
			}
		}
	}

	/**
	 * Creates the instance lazily under the class lock; after release, a call here builds a new,
	 * unstarted manager.
	 */
	public static synchronized DownloadManager2 getInstance() {
		if (instance == null)
			instance = new DownloadManager2();
		return instance;
	}

	private synchronized DownloadTask createTask(DownloadEntity entity, Context context) {
		return new DownloadTask(context, entity, listener);
	}

	public synchronized void registerCallback(String key, DownloadCallback callback) {
		HashMap<String, DownloadCallback> copy = new HashMap<>(callbacks);
		copy.put(key, callback);
		callbacks = copy;
	}

	/**
	 * At 10 or more downloads, or with the queue full, the task goes to pendingTasks with state
	 * 1006 and callbacks get onQueued. Empty Urls and Urls already held are ignored only below those limits.
	 */
	public synchronized void addTask(DownloadEntity entity, Context context) {
		// Example: 9 downloading with 3 queued passes; 10 downloading, or 4 queued, sends the
		// entity to pendingTasks.
		if (getDownloadingCount() < 10 && queue.size() < queue.maxSize) {
			if (!TextUtils.isEmpty(entity.Url) && !containsTask(entity)) {
				// Reached only while the queue has room; TaskQueue.offer drops tasks once 4 are queued.
				queue.offer(createTask(entity, context));
				startWorker();
				Logger.logError(tag, "Add task: " + entity.Url + "   " + entity.Notifiid);
			}
		}else{
			Set<String> objects = callbacks.keySet();
			Iterator<String> iterator = objects.iterator();
			while(iterator.hasNext()){
				DownloadCallback callback = callbacks.get(iterator.next());
				callback.onQueued(entity);
			}
			entity.state = 1006;
			pendingTasks.add(createTask(entity,context));
		}

	
	}

	/**
	 * Stops the polling loop, cancels running workers and empties the lists. interrupt() wakes
	 * run() from its 100 ms sleep. Clearing instance matters because a Java Thread can be started
	 * only once, so the next getInstance must build a new manager.
	 */
	public synchronized void release()
	{
		running = false;
		
		for(int i = 0;i < queue.size();i ++){
			DownloadTask task = queue.getTask(i);
			if(task != null){
				queue.remove(task);
			}else{
				return;
			}
		}
		
		for(int i = 0;i < downloadingTasks.size();i ++){
			DownloadTask worker = downloadingTasks.get(i);
			worker.cancel();
			downloadingTasks.remove(worker);
			// Steps back after each removal so the element that shifted into slot i is not
			// skipped.
			i--;
		}

        for(int i = 0;i < pausedTasks.size(); i++){
			DownloadTask worker = pausedTasks.get(i);
			pausedTasks.remove(worker);
		}
		interrupt();
		instance = null;//务必清空
	}
	
	/**
	 * 继续一个任务
	 */
	public synchronized void resumeTask(DownloadEntity entity,Context context) {
		if(entity != null && getDownloadingCount()<10){
			for(int i = 0;i < downloadingTasks.size();i ++ ){
				DownloadTask task = downloadingTasks.get(i);
				if(task.getEntity().Url.equals(entity.Url)){
					return;
				}
			}
			for(int i = 0;i < pausedTasks.size();i++){
				DownloadTask pausedTask = pausedTasks.get(i);
				if(pausedTask != null){
					if(pausedTask.getEntity().Url.equals(entity.Url)){
						pausedTasks.remove(pausedTask);
						queue.offer(pausedTask);
					}
				}
			}
		}else{
			entity.state = 1006;
			for(int i = 0;i < pausedTasks.size(); i ++){
				DownloadTask pausedTask = pausedTasks.get(i);
				if(pausedTask != null){
					if(pausedTask.getEntity().Url.equals(entity.Url)){
						pausedTasks.remove(pausedTask);
						pendingTasks.add(pausedTask);
					}
				}
			}
			Set<String> objects = callbacks.keySet();
			Iterator<String> iterator = objects.iterator();
			while(iterator.hasNext()){
				DownloadCallback callback = callbacks.get(iterator.next());
				callback.onQueued(entity);
			}
			return;
		}
		Logger.logError(tag, "Continue task: " + entity.Url + "   " + entity.Notifiid);
		listener.onResume(entity);
	}

	/**
	 * 删除一个任务
	 */
	public synchronized void deleteTask(DownloadEntity entity,Context context) {
		// Searches the downloading, queued, paused and pending lists by Url. Running workers are cancelled
		// before removal.
		for(int i = 0;i < downloadingTasks.size();i ++ ) {
			DownloadTask task = downloadingTasks.get(i);
			if (task.getEntity().Url.equals(entity.Url)) {
				task.cancelWorker(true);
				downloadingTasks.remove(task);
			}
		}

		if(queue == null)
			return;
		for(int i = 0;i < queue.size();i ++) {
			DownloadTask task = queue.getTask(i);
			if (task == null) {
				return;
			}
			if (task.getEntity().Url.equals(entity.Url)) {
				queue.remove(task);
			}
		}

		for(int i = 0;i < pausedTasks.size(); i ++) {
			DownloadTask task = pausedTasks.get(i);
			if(task.getEntity().Url.equals(entity.Url)){
				pausedTasks.remove(task);
			}
		}

		for(int i = 0;i < pendingTasks.size(); i ++) {
			DownloadTask task = pendingTasks.get(i);
			if(task.getEntity().Url.equals(entity.Url)){
				pendingTasks.remove(task);
				// Steps back after a removal so consecutive entries with the same Url are all
				// removed.
				i--;
			}
		}

		listener.onDelete(entity);
	}

	/**
	 * 获取正在下载的任务数量
	 */
	public synchronized int getDownloadingCount() {
		return downloadingTasks.size();
	}

	/**
	 * 获取暂停下载的任务数量
	 */
	public synchronized int getPausedCount() {
		return pausedTasks.size();
	}

	/**
	 * 正在等待中的任务
	 */
	public synchronized int getQueuedCount() {
		return queue.size();
	}

	/**
	 * 获取总的下载数量
	 */
	public synchronized int getTotalCount() {
		// pendingTasks is left out, so tasks waiting over the limit do not hold back
		// onAllFinished.
		return getQueuedCount() + getDownloadingCount() + getPausedCount();
	}

	/**
	 * 当前任务列表中是否已经有该下载对象
	 * @return true-有 false-没有
	 */
	public boolean containsTask(DownloadEntity entity) {
		for(int i = 0; i < downloadingTasks.size(); i ++){
			DownloadTask task = downloadingTasks.get(i);
			if(task.getEntity().Url.equals(entity.Url)){
				return true;
			}
		}
		for(int i = 0;i < queue.size();i ++){
			DownloadTask task = queue.getTask(i);
			if(task == null)
				return false;
			else if(task.getEntity().Url.equals(entity.Url))
				return true;
		}

		for(int i = 0;i < pausedTasks.size(); i++){
			DownloadTask task = pausedTasks.get(i);
			if(task.getEntity().Url.equals(entity.Url)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 任务是否在等待下载：排在队列中，或超过上限在等候
	 */
	public synchronized boolean isWaiting(DownloadEntity entity) {
		for (int i = 0; i < queue.size(); i++) {
			DownloadTask task = queue.getTask(i);
			if (task != null && task.getEntity().Url.equals(entity.Url)) {
				return true;
			}
		}
		for (DownloadTask task : pendingTasks) {
			if (task.getEntity().Url.equals(entity.Url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 任务是否正在下载
	 */
	public boolean isDownloading(DownloadEntity entity){
		for(int i = 0;i < downloadingTasks.size(); i++){
			DownloadTask task = downloadingTasks.get(i);
			if(task.getEntity().Url.equals(entity.Url)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 线程是否正在运行
	 * @return true-是 false-否
	 */
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		super.run();

		// Polls the queue; an empty queue is checked again after a short wait.
		while (running) {
			DownloadTask task;
			// Polling and adding happen under the manager lock, so the synchronized counts see the
			// task either in the queue or in downloadingTasks.
			synchronized (this) {
				task = queue.poll();
				if (task != null)
					downloadingTasks.add(task);
			}
			if (task != null) {
				task.getEntity().state = 1002;
				// start2 builds the FileDownloader on this thread, and its constructor makes the
				// size request, so each start blocks the loop until that request ends; the
				// transfer itself runs on the downloader's own thread.
				task.start2();
				// A first request that failed has already reported onFail and set 1004.
				if (task.getEntity().state != 1004)
					listener.onStart(task.getEntity());
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * 暂停一个任务
	 */
	public synchronized void pauseTask(DownloadEntity entity, Context context) {
		for(int i= 0;i < downloadingTasks.size(); i ++){
			DownloadTask task = downloadingTasks.get(i);
			if(task != null){
				if(task.getEntity().Url.equals(entity.Url)){
					task.cancel();
					DownloadTask demo = createTask(entity,context);
					pausedTasks.add(demo);
					downloadingTasks.remove(i);
					break;
				}
			}
		}

		for(int i = 0;i < pendingTasks.size();i++){
			DownloadTask task = pendingTasks.get(i);
			if(task != null){
				if(task.getEntity().Url.equals(entity.Url)){
					task.cancel();
					pendingTasks.remove(task);
					DownloadTask demo = createTask(entity,context);
					pausedTasks.add(demo);
				}
			}
		}

		if(pendingTasks.size()>0 && downloadingTasks.size()<10){
			DownloadTask task = pendingTasks.get(0);
			pendingTasks.remove(0);
			queue.offer(task);
		}
		listener.onPause(entity);
	}

	/**
	 * Must run before the listener can save, update or delete stored rows; until then those steps
	 * are skipped.
	 */
	public void initCache(Context context){
		cacheHelper = new DownloadStore(DatabaseManager.getInstance(context).getDatabase(), context);
	}

	/**
	 * A Thread can be started only once, so after this thread has ended start() throws
	 * IllegalThreadStateException, which is caught and printed here.
	 */
	public synchronized void startWorker(){

		try {
			if(!running && !this.isAlive())
			{
				running = true;
				start();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * FIFO of tasks waiting for the polling thread, capped at maxSize; only offer locks the queue
	 * itself, and the manager's callers hold the manager lock.
	 */
	private class TaskQueue{
		private int maxSize = 4;
		private Queue<DownloadTask> tasks;

		public TaskQueue(){
			tasks = new LinkedList<>();
		}

		/**
		 * 获取任务
		 */
		public DownloadTask getTask(int index){
			// Returns null for an index at or past the end, or when the list lookup throws.
			try {
				DownloadTask task  = null;
				if(index < size() && tasks != null)
					task = ((LinkedList<DownloadTask>)tasks).get(index);
				return task;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * 加入任务
		 */
		public synchronized void offer(DownloadTask task){
			if(tasks.size() >= maxSize)
				return ;

			tasks.offer(task);
		}

		/**
		 * 拉取任务
		 */
		public DownloadTask poll() {
			DownloadTask task = null;
			try {
				task = tasks.poll();
			}catch (Exception e){
				e.printStackTrace();
			}

			return task;
		}

		/**
		 * 移除任务
		 */
		public boolean remove(DownloadTask task){
			return tasks.remove(task);
		}

		/**
		 * 获取队列大小
		 */
		public int size() {
			return tasks.size();
		}
	}
}
