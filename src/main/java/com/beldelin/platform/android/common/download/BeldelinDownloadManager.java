/*
 * Runs app package downloads keyed by download URL: start either resumes a Downloader kept in the
 * downloaders map, asks the user first through a notice dialog, or goes straight to startDownload,
 * which builds and registers a new Downloader. Downloaders report through a Handler bound to the
 * main looper, and showProgress keeps one ProgressDialog per URL, creating it on the first report,
 * advancing it afterwards and dropping it once the completed size reaches the total. When a
 * Downloader returns state 2, installApk opens the package installer on the saved file, and the
 * listener given to init hears each state change. setupComplete looks up a stored record by
 * package name and, for a finished record not yet marked sent, fires an install report request.
 */
package com.beldelin.platform.android.common.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.widget.BeldelinDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BeldelinDownloadManager {
	Context context;
	/**
	 * One Downloader per download URL, kept across start calls so that a repeated start on the
	 * same URL reuses it instead of building a new one.
	 */
	Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	/**
	 * Progress dialogs keyed by download URL; start clears the map, and showProgress removes an
	 * entry once its download is complete.
	 */
	Map<String, ProgressDialog> progressDialogs = new HashMap<String, ProgressDialog>();
	/**
	 * dialogEnabled stays false until start sets it; while it is false, showProgress still creates
	 * and updates dialogs but does not show them.
	 */
	boolean cancelable = true, dialogEnabled;
	boolean backgroundable = true;
	Beldelin.DownloadListener downloadListener = null;

	private volatile static BeldelinDownloadManager instance = null;
    /**
     * Labels default to English; getInstance overwrites them for the "tw" location and for
     * locations starting with "cn".
     */
    private static String noticeTitle = "Notice";
	private static String readyMessage = "Ready to download";
	private static String cancelLabel = "Cancel";
    private static String continueLabel = "Continue";
	private static String versionLabel = "Version";
	static String downloadingLabel = "Downloading";
    static String fileSizeLabel = "File size";
    static String cancelDownloadLabel = "Cancel download";
    static String backgroundLabel = "Running in the background";
    static String downloadFailedLabel = "Download failed";
    private boolean showNotice = true;

	/**
	 * Built on the main looper, so messages sent from download threads are handled on the main
	 * thread, where dialogs can be touched.
	 */
	private Handler handler = new DownloadMessageHandler(this, Looper.getMainLooper());

	// Creates, updates or closes the progress dialog for a download
	static void showProgress(BeldelinDownloadManager manager, DownloadInfo info) {
		if (info != null) {
			ProgressDialog progressDialog = manager.progressDialogs.get(info.getDownloadUrl());
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(manager.context);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle(downloadingLabel + " " + info.getAppName());
				progressDialog.setProgress(0);
				// The dialog counts in kilobytes by integer division: a total of 2,560,000 bytes
				// gives a maximum of 2500.
				int maxKb = (int) (info.getTotalSize() / 1024);
				progressDialog.setMax(maxKb);
				progressDialog.setMessage(fileSizeLabel + maxKb + "KB");
				if (manager.cancelable) {
					progressDialog.setButton(cancelDownloadLabel, new CancelDownloadListener(manager, info));
				}
				if (manager.backgroundable) {
					progressDialog.setButton2(backgroundLabel, new HideDownloadListener(manager, info));
				}
				// Stored before showing, so the next report for the same URL updates this dialog
				// rather than creating another.
				manager.progressDialogs.put(info.getDownloadUrl(), progressDialog);
				if (manager.dialogEnabled) {
					progressDialog.show();
				}
			} else {
				// show is called again on every report while dialogEnabled is true.
				if (manager.dialogEnabled) {
					progressDialog.show();
				}
				progressDialog.setProgress((int) info.getCompeleteSize() / 1024);
			}
			// Once the completed bytes reach the total, the dialog is dismissed and forgotten; a
			// record with total 0 and complete 0 closes on its first report, because 0 >= 0.
			if (info.getCompeleteSize() >= info.getTotalSize() && progressDialog != null) {
				progressDialog.dismiss();
				manager.progressDialogs.remove(info.getDownloadUrl());
			}
		}
	}

	/**
	 * Stops progress dialogs from being shown until the next start; the result is always false.
	 */
	static boolean disableDialogs(BeldelinDownloadManager manager) {
		manager.dialogEnabled = false;
		return false;
	}

    /**
     * Lazy creation with a second null check under the class lock; the volatile field makes the
     * finished instance visible to other threads.
     */
    public static BeldelinDownloadManager getInstance() {
		if (instance == null) {
			synchronized (BeldelinDownloadManager.class) {
				if (instance == null) {
					instance = new BeldelinDownloadManager();
				}
			}
		}
        // The labels are chosen again on every call: an exact "tw" gives one set, any location
        // starting with "cn" gives the other, and any other location keeps whatever labels were
        // set last.
        if ("tw".equals(Beldelin.getLocation())) {
            noticeTitle = "下載提示";
            readyMessage = "準備下載";
            cancelLabel = "取消";
            continueLabel = "繼續";
            versionLabel = "軟件版本";
            downloadingLabel = "正在下載";
            fileSizeLabel = "軟件大小";
            cancelDownloadLabel = "取消下載";
            backgroundLabel = "後台運行";
            downloadFailedLabel = "下載失敗";
        } else if (Beldelin.getLocation().startsWith("cn")) {
            noticeTitle = "下载提示";
            readyMessage = "准备下载";
            cancelLabel = "取消";
            continueLabel = "继续";
            versionLabel = "软件版本";
            downloadingLabel = "正在下载";
            fileSizeLabel = "软件大小";
            cancelDownloadLabel = "取消下载";
            backgroundLabel = "后台运行";
            downloadFailedLabel = "下载失败";
        }
		return instance;
	}
	
	/**
	 * Sets the behaviour flags and the listener on the shared instance and returns it, so calls
	 * can be chained as getInstance().init(...).start(...).
	 */
	public BeldelinDownloadManager init(boolean cancelable, boolean showNotice,boolean backgroundable,Beldelin.DownloadListener downloadListener){
		this.cancelable = cancelable;
		this.showNotice = showNotice;
		this.backgroundable = backgroundable;
		this.downloadListener = downloadListener;
		return this;
	}

	public void start(Context context, String appName, String pkgname,
			String versionCode, String versionName, String downloadUrl) {
		// Keeps the context that showProgress and installApk use later; dialogs from earlier calls
		// are forgotten, not dismissed.
		this.context = context;
		dialogEnabled = true;
		progressDialogs.clear();
		
		Downloader downloader = downloaders.get(downloadUrl);
		if(downloadListener != null){
			downloadListener.onChangeStat(0, "start");
		}
		if (downloader != null) {
			// download returns 2 when the file on disk already matches the recorded total, so the
			// installer opens without downloading again.
			int state = downloader.download();
			if (state == 2) {
				installApk(downloadUrl);
			} else if(downloadListener != null){
				downloadListener.onChangeStat(state, "loading");
			}
		} else if(showNotice){
			BeldelinDialog alertDialog = new BeldelinDialog(context);
			alertDialog.setCancelable(false);
			alertDialog.setTitle(noticeTitle);
			alertDialog.setMessage(readyMessage + appName + "\n" + versionLabel + versionName);
			if (cancelable) {
				alertDialog.setNegativeButton(cancelLabel, new CancelListener(this));
			}
			alertDialog.setPositiveButton(continueLabel, new ContinueListener(this, context, appName, pkgname, versionCode, versionName, downloadUrl));
			alertDialog.show();
		} else {
			startDownload(context, appName, pkgname, versionCode, versionName, downloadUrl);
		}
	}

	final void startDownload(Context context, String appName, String pkgname, String versionCode, String versionName, String downloadUrl) {
		// Records are tagged with the user id when logged in, and with the empty string otherwise.
		String userId = Beldelin.isLogin() ? Beldelin.getUserId() : "";
		Downloader downloader = new Downloader(context, appName, pkgname, versionCode, versionName, downloadUrl, userId, handler);
		// Registered before download runs, so installApk below can find it by URL.
		downloaders.put(downloadUrl, downloader);
		int state = downloader.download();
		if (state == 2) {
			installApk(downloadUrl);
		} else if(downloadListener != null){
			downloadListener.onChangeStat(state, "loading");
		}
	}


	public static void setupComplete(final Context context, Uri uri){
		// Uses the URI's scheme-specific part as the package name, so "package:com.example.app"
		// looks up "com.example.app".
		String packageName = uri.getSchemeSpecificPart().trim();
		DownloadDBHelper dbHelper = DownloadDBHelper.getInstance(context);
	   	DownloadInfo info = dbHelper.getInfoByPackage(packageName);
	   	BeldelinUtil.logd("BeldelinDownloadManager", packageName + "=" + info);
	    // Reports only a record not yet marked sent (isSend 0 or less) whose completed size has
	    // reached its total; InstallCallback receives the record and the helper.
	    if(info != null && info.getIsSend() <= 0
	    && info.getCompeleteSize() >= info.getTotalSize()
	    ){
			// The request carries the device id, the stored user id and the package name as query
			// parameters.
			String url = "http://api.stats.example/?act=Convert.install&deviceId="+ BeldelinUtil.getDeviceUuid(context)
			+ "&userId="+ info.getUserId()
			+ "&packageName=" + packageName;
			Beldelin.asyncRequest(url, null, "GET", new InstallCallback(info, dbHelper));
	    }
	}



	/**
	 * State 2 reaches the listener first, even when no file is found; the installer opens only for
	 * a registered URL whose file exists, and only then is state 3 reported.
	 */
	final void installApk(String downloadUrl) {
        if(downloadListener != null){
        	downloadListener.onChangeStat(2, "finish");
        }
		if (downloadUrl != null && downloaders.containsKey(downloadUrl)) {
			Downloader downloader = downloaders.get(downloadUrl);
			File apkfile = downloader.getFile();
			if (apkfile.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Required when context is not an Activity; starting an activity from another kind
				// of context without this flag throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A file URI to the saved path, typed as a package archive, opens the system
				// installer.
				intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
				context.startActivity(intent);
                if(downloadListener != null){
                	downloadListener.onChangeStat(3, "setuping");
                }
			}
		}
	}

}
