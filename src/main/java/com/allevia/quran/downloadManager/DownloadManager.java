package com.allevia.quran.downloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * this class is to simplify the operation of the download manager
 * it's need to give here pass in file path and the url of the download item
 */

public class DownloadManager implements DownloadTaskListener
{
	// this the entry to any download manager methods
	// in each place you use it call this method and not the 
	// construction
	public static DownloadManager getInstance()
	{
		// Lazy creation without locking; the manager is meant to be used from one thread.
		if (manager == null)
			manager = new DownloadManager();
		return manager;
	}

	public static DownloadManager manager;

	public Queue<DownloadItem> downloadQueue = new LinkedBlockingQueue<DownloadItem>(114);
	public final List<DownloadManagerListener> listeners = new ArrayList<DownloadManagerListener>(114);
	public DownloadTask task;
	public DownloadItem actualDownloading = null;

	public boolean running = false;

	// add link to download
	public void addToDownload(String url, String outFile, String RealName)
	{
		DownloadItem item = new DownloadItem(url, outFile, RealName);

		downloadQueue.add(item);
		
		if (!running)
			startDownloading();
	}

	// add a listener to listen to the download progress of th udpate
	public void addListener(DownloadManagerListener listener)
	{
		listeners.add(listener);
	}

	// remove the listener
	public void removeListener(DownloadManagerListener listener)
	{
		listeners.remove(listener);
	}


	public final void startDownloading()
	{
		// Takes the head of the queue; throws if the queue is empty, so callers only start when at
		// least one item is queued.
		actualDownloading = downloadQueue.remove();
		task = new DownloadTask(actualDownloading, this);
		task.execute();
		running = true;
	}

	public void stopDownloading()
	{
		if (task != null)
		{
			task.cancel(true);
			task = null;
		}
		
		// Clears the shared instance so the next getInstance call builds a fresh manager with a
		// new queue; this one is unusable after stop because its queue is null.
		manager = null;
		
		if(!downloadQueue.isEmpty())
			downloadQueue.clear();
		
		downloadQueue = null;
		running = false;
		actualDownloading = null;
	}

	@Override
	public void onProgressUpdate(int progress, String RealName)
	{
		for (DownloadManagerListener listener : listeners)
			listener.onProgressUpdate(downloadQueue.size() + 1, progress, RealName);
	}

	@Override
	public void onDownloadFinish(String url, String outFile,
			boolean success, String RealName)
	{
		for (DownloadManagerListener listener : listeners)
			listener.onDownloadFinish(url, outFile, success, RealName,
					downloadQueue.isEmpty());

		// Chains the next queued item only after listeners were told whether the queue was empty,
		// so each item is downloaded one at a time.
		if (!downloadQueue.isEmpty())
			startDownloading();
		else
		{
			running = false;
			actualDownloading = null;
		}
	}
}
