package com.allevia.quran.downloadManager;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	public final DownloadItem item;
	public String SDPath;
	public final DownloadTaskListener listener;

	public DownloadTask(DownloadItem item, DownloadTaskListener listener) {
		this.item = item;
		this.listener = listener;
	}

	@Override
	public Boolean doInBackground(Void... params) {
		OutputStream output = null;
		InputStream input = null;
		try {
			URLConnection connection;
			try {
				URL url = new URL(item.url);
				connection = url.openConnection();
				connection.connect();

				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int fileLength = connection.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream());
				
				// Cuts the last 8 characters of the output path to get its folder, e.g.
				// "/sd/quran/001.mp3" gives "/sd/quran"; this only holds when the file name plus
				// slash is exactly 8 characters.
				SDPath = item.outFile.substring(0, item.outFile.length() - 8);
				
				delete_file_if_needed(SDPath+"/temp.mp3");
				delete_file_if_needed(item.outFile);
				
				// Data is written to temp.mp3 first and only renamed to the final name after
				// success, so a partial download never sits under the real file name.
				output = new FileOutputStream(SDPath+"/temp.mp3");

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// On cancel the method returns null and onPostExecute is skipped, so no finish
					// callback is sent for a cancelled task.
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// the first attempt's streams are closed before the retry opens new ones
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
				// retry the download over https
				try {
					// Any failure in the first attempt, including a write error, restarts the
					// whole download over https from byte zero.
					URL url = new URL(item.url.replace("http:", "https:"));
					connection = url.openConnection();
					connection.connect();

					// this will be useful so that you can show a typical 0-100%
					// progress bar
					int fileLength = connection.getContentLength();

					// download the file
					input = new BufferedInputStream(url.openStream());

					SDPath = item.outFile.substring(0, item.outFile.length() - 8);

					delete_file_if_needed(SDPath+"/temp.mp3");
					delete_file_if_needed(item.outFile);

					output = new FileOutputStream(SDPath+"/temp.mp3");

					byte data[] = new byte[4096];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						if (isCancelled()) {
							input.close();
							return null;
						}

						total += count;
						// publishing the progress....
						if (fileLength > 0) // only if total length is known
							publishProgress((int) (total * 100 / fileLength));

						output.write(data, 0, count);
					}
					return true;
				} catch (Exception e2) {
					e.printStackTrace();
					return false;
				}
			}
			

		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}
		}
		return true;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		listener.onProgressUpdate(values[0], item.RealName);
	}

	@Override
	public void onPostExecute(Boolean success) {
		// A download counts as succeeded only once temp.mp3 is renamed to the final name.
		if (success)
		{
			//rename;
			
			if (rename_files(SDPath+"/temp.mp3", item.outFile))
			{
				listener.onDownloadFinish(item.url, item.outFile, success, item.RealName);
			}
			else
			{
				listener.onDownloadFinish(item.url, item.outFile, false, item.RealName);
			}
		}
		else
		{
			listener.onDownloadFinish(item.url, item.outFile, success, item.RealName);
		} 
	}

	//rename the downloaded files
	public final boolean rename_files(String path, String new_path)
	{
		File file = new File(path);
		File file2 = new File(new_path);
		return file.renameTo(file2);
	}
	
	public final void delete_file_if_needed(String path)
	{
		File toDelete = new File(path);
		if(toDelete.exists())
		{
			toDelete.delete();
		}
	}
}
