/*
 * Downloads a URL into a local file, replacing any existing file, and reports percent done by
 * comparing the file's size on disk with the Content-Length. download() runs synchronously, and
 * any exception inside it sets mFailed instead of propagating. downloadAsyn runs download() on a
 * new thread and then posts a check to a Handler made on the calling thread. That check asks the
 * media scanner to index the file and, unless stop() was called, invokes the completed or failed
 * listener.
 */
package com.mivono.charge.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
	/**
	 * True when no download is running; download() returns at once while it is false.
	 */
	private boolean mTaskFinish;
	private boolean mFailed;
	private String mFileUrl;
	private File mLocFile;
	private boolean mStop;
	/**
	 * Content-Length of the last request, or -1 when the server sent none.
	 */
	private long mFileLength;

	public DownloadTask(String fileUrl, File locFile) {
		mTaskFinish = true;
		mFileUrl = fileUrl;
		mLocFile = locFile;
		mFailed = false;
	}

	public String getFileUrl() {
		return mFileUrl;
	}

	public File getLocFile() {
		return mLocFile;
	}

	/**
	 * Percent of the expected length already on disk. For example, 51200 of 102400 bytes gives 50.
	 * An unknown length of -1 gives a negative value; such a download succeeds without reaching 100.
	 */
	public int getProgress() {
		if (mLocFile.exists() && mFileLength != 0) {
			return (int) (100.0 * mLocFile.length() / mFileLength);
		}

		return 0;
	}

	public boolean isFailed() {
		return mFailed;
	}

	public void stop() {
		mStop = true;
	}

	public void download() {
		if (mTaskFinish) {
			mTaskFinish = false;
			mFailed = false;

			try {
				if (!mLocFile.getParentFile().exists()) {
					mLocFile.getParentFile().mkdirs();
				}

				// Starting from an empty file matters because the stream below appends;
				// getProgress then counts only bytes from this request.
				if (mLocFile.exists()) {
					mLocFile.delete();
				}

				mLocFile.createNewFile();

				URL url = new URL(mFileUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(20 * 1000);

				mFileLength = conn.getContentLength();

				InputStream inStream = conn.getInputStream();
				OutputStream outStream = new FileOutputStream(mLocFile, true);

				byte[] buffer = new byte[10 * 1024];

				Log.v("DownloadTask", "content len: " + mFileLength
						+ "; file length: " + mLocFile.length());
				// stop() ends the loop between 10 KB reads; the partial file is kept and mFailed
				// stays false.
				while (!mStop) {
					int tempLen = inStream.read(buffer);

					if (tempLen == -1)
						break;

					outStream.write(buffer, 0, tempLen);
				}

				inStream.close();
				outStream.flush();
				outStream.close();
				conn.disconnect();
			} catch (Exception e) {
				mFailed = true;
			}
			mTaskFinish = true;
		}
	}

	/**
	 * Clears the stop flag and downloads again from the start on the caller's thread, replacing
	 * the earlier file.
	 */
	public void restart() {
		mStop = false;
		download();
	}

	public void downloadAsyn(final Context context,
			final OnDownloadTaskCompleted comleteListener,
			final OnDownloadTaskFailed failListener) {
		mStop = false;
		// Created on the calling thread, so that thread needs a Looper; the result check runs
		// there after download() returns.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mLocFile.exists()) {
					// 刷新媒体库
					Uri data = Uri.fromFile(mLocFile);
					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
				}

				if (!mStop) {
					// Success needs no failure flag and exactly 100 percent of the reported
					// length, or the end of the stream when no length was reported.
					if (!mFailed && (mFileLength < 0 || getProgress() == 100)) {
						if (comleteListener != null) {
							comleteListener
									.onDownloadTaskCompleted(DownloadTask.this);
						}
					} else {
						if (failListener != null) {
							failListener.onDownloadTaskFailed(DownloadTask.this);
						}
					}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				download();
				handler.post(runnable);
			}
		}.start();
	}

	public interface OnDownloadTaskFailed {
		public void onDownloadTaskFailed(DownloadTask task);
	}

	public interface OnDownloadTaskCompleted {
		public void onDownloadTaskCompleted(DownloadTask task);
	}
}
