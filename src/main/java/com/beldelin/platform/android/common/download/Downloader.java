/*
 * Downloads one app package over HTTP to a fixed file on external storage, resuming from the bytes
 * already on disk. The constructor finds or creates the stored record for the URL and brings its
 * names, version and user id up to date; download then checks the file, starts a DownloadThread
 * when needed and returns a state code. The thread asks for the remaining byte range, learns the
 * total size from the first response, appends chunks of up to 4096 bytes while state stays 1, and
 * saves progress after each chunk. State changes reach the caller as Handler messages whose what
 * is the state.
 */
package com.beldelin.platform.android.common.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.beldelin.platform.android.BeldelinUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	private String LOG_TAG = "com.beldelin.platform.android.common.download.Downloader";
	private DownloadDBHelper dbHelper;
	private Handler handler;
	private File file;
	private DownloadInfo info;
	/**
	 * volatile because stop, called on another thread, ends the copy loop in DownloadThread, which
	 * rereads the state before every chunk.
	 */
	private volatile int state = 0; // 0:暂停 1:进行中 2:成功 -1:空间不足 -2:下载失败 -3:处理失败或异常 -4:下载异常

	/**
	 * While false, per-chunk progress messages are skipped; the completion message is still sent,
	 * and download sets this back to true.
	 */
	private boolean visible = true;

	public Downloader(Context context, String appName, String packageName,
			String versionCode, String versionName,String downloadUrl, String userId,
			Handler handler){
		// Package com.example.app with version name 1.2 saves to
		// beldelin/download/com.example.app.1.2.apk under external storage.
		String filename = packageName + "." + versionName;
		String filepath = Environment.getExternalStorageDirectory()
				+ "/beldelin/download/" + filename + ".apk";
		file = new File(filepath);
		this.handler = handler;
		boolean space = BeldelinUtil.isWrite(context);
		// mkdirs is tried only when storage is writable and the folder is missing; either failure
		// leaves dbHelper and info null, which download then reports as -1 again.
		boolean path = space && (file.getParentFile().exists()
				|| file.getParentFile().mkdirs());
		if (!space || !path) {
			state = -1;
			this.handler.sendEmptyMessage(state);
		} else {
			dbHelper = DownloadDBHelper.getInstance(context);
			info = dbHelper.getInfo(downloadUrl);

			boolean save = false;
			if (info == null) {
				info = new DownloadInfo(appName,packageName, versionCode, versionName, downloadUrl, 0, 0, 0, userId, 0);
				save = true;
			}
			if (!appName.equals(info.getAppName())) {
				info.setAppName(appName);
				save = true;
			}
			// Package names are stored trimmed and lowercased, so "Com.App " matches a stored
			// "com.app" without a rewrite.
			if (!packageName.trim().toLowerCase().equals(info.getPackageName())) {
				info.setPackageName(packageName.trim().toLowerCase());
				save = true;
			}
			if (!versionCode.equals(info.getVersionCode())) {
				info.setVersionCode(versionCode);
				save = true;
			}
			if (!versionName.equals(info.getVersionName())) {
				info.setVersionName(versionName);
				save = true;
			}
			if (!userId.equals(info.getUserId())) {
				info.setUserId(userId);
				save = true;
			}
			// Written only when something changed, which spares a database write when the stored
			// record already matches.
			if (save) {
				dbHelper.saveInfo(info);
			}

			BeldelinUtil.logd(LOG_TAG, info + " state=" + state);
		}
	}

	public int download() {
		if (dbHelper == null || info == null) {
			state = -1;
			handler.sendEmptyMessage(state);
			return state;
		}
		visible = true;
		if (file.exists()) {
			// A file whose length equals a positive recorded total is complete, so 2 is returned
			// with no handler message and no thread; a shorter file gives the point to resume
			// from.
			if (file.length() == info.getTotalSize() && info.getTotalSize() > 0) {
				state = 2;
				return state;
			} else {
				info.setCompeleteSize(file.length());
				info.setLastModified(file.lastModified());
			}
		} else {
			// With no file on disk, the stored row is deleted and the in-memory record is zeroed,
			// so the thread's next save writes a fresh row.
			state = 0;
			dbHelper.delete(info.getDownloadUrl());
			info.setTotalSize(0);
			info.setCompeleteSize(0);
			info.setLastModified(0);
			info.setIsSend(0);
		}
		
		// A thread starts only from a paused or failed state; a call while state is 1 just sends 1
		// again without starting a second thread.
		if (state <= 0) {
			state = 1;
			new DownloadThread().start();
		}
		handler.sendEmptyMessage(state);

		return state;
	}

	public File getFile() {
		return file;
	}
	
	public void stop() {
		// Ends the copy loop after its current chunk; the thread then sends no failure message,
		// because state is no longer 1.
		state = 0;
	}

	public void hide() {
		visible = false;
	}

	public class DownloadThread extends Thread {
		@Override
		public void run() {
			RandomAccessFile randomFile = null;
			InputStream inStream = null;
			HttpURLConnection conn = null;
			try {
				// In "rwd" mode each change to the file's content is written to the device
				// synchronously.
				randomFile = new RandomAccessFile(file, "rwd");// 本地访问文件
				URL url = new URL(info.getDownloadUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				if (info.getCompeleteSize() < 0) {
					info.setCompeleteSize(0);
				}
				// resume from the bytes already on disk
				conn.setRequestProperty("Range", "bytes=" + info.getCompeleteSize() + "-");
				// a server that ignores the Range sends the whole file: write it from the start
				if (info.getCompeleteSize() > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					info.setCompeleteSize(0);
					randomFile.setLength(0);
				}
				if (info.getTotalSize() <= 0) {
					// The total is set only from a body over 1024 bytes typed as a binary stream
					// or package archive; any other body ends the thread with -4. Total is bytes
					// on disk plus body length, for example 300000 + 700000 = 1000000.
					int contentLength = conn.getContentLength();
					int responseCode = conn.getResponseCode();
					String contentType = conn.getContentType();
					if (contentLength > 1024 && responseCode > 0
							&& ("application/octet-stream".equals(contentType)
									|| "application/vnd.android.package-archive".equals(contentType))) {
						// With 416, nothing is added to the bytes already on disk, so the total
						// becomes the completed size.
						if (responseCode == 416) {
							contentLength = 0;
						}
						info.setTotalSize(info.getCompeleteSize() + contentLength);
						dbHelper.saveInfo(info);
						BeldelinUtil.logd(LOG_TAG,
								"saveInfo=>" + info + " state=" + state);
					} else {
						state = -4;
						handler.sendEmptyMessage(state);
						return;
					}
				}

				if (info.getCompeleteSize() < info.getTotalSize()) {
					randomFile.seek(info.getCompeleteSize());
					inStream = conn.getInputStream();
					byte[] buffer = new byte[4096];
					int length = -1;

					while ((length = inStream.read(buffer)) != -1
							&& state == 1) {
						randomFile.write(buffer, 0, length);
						// Progress is taken from the file length rather than a sum of reads, and
						// saved after every chunk, so a later download resumes from it.
						info.setCompeleteSize(file.length());
						info.setLastModified(file.lastModified());
						dbHelper.updataInfos(info.getCompeleteSize(),info.getLastModified(),info.getDownloadUrl());
						if (visible) {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = info;
							handler.sendMessage(msg);
						}
					}
				}

				// The success message carries the URL in obj, while progress messages carry the
				// record.
				if (info.getCompeleteSize() >= info.getTotalSize()) {
					state = 2;
					Message msg = Message.obtain();
					msg.what = state;
					msg.obj = info.getDownloadUrl();
					handler.sendMessage(msg);
				} else if (state == 1) {
					// the connection closed before the whole file came
					state = -2;
					handler.sendEmptyMessage(state);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while connecting, reading or writing ends the download with -2.
				state = -2;
				handler.sendEmptyMessage(state);
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (randomFile != null) {
						randomFile.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A failure while closing replaces the earlier state with -3.
					state = -3;
					handler.sendEmptyMessage(state);
				}
			}
		}
	}

}
