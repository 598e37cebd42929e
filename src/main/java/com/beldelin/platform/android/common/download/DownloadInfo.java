/*
 * Holds one download's record as mirrored in the download_info table: which app is fetched and
 * from where, how many bytes are expected and how many are on disk, when the file last changed,
 * which user it was for, and the isSend flag that setupComplete checks before reporting an
 * install.
 */
package com.beldelin.platform.android.common.download;

public class DownloadInfo {

	private String appName;     // 下载软件名称
	private String packageName; // 下载软件包名
	private String versionCode; // 版本号
	private String versionName; // 版本名称
	private String downloadUrl; // 下载地址
	/**
	 * 0 until the first response reports a length; Downloader treats 0 or less as unknown.
	 */
	private long totalSize;     // 下载软件总大小
	/**
	 * Kept equal to the file's length on disk during a download, and used as the offset to resume
	 * from.
	 */
	private long compeleteSize; // 已下载文件大小
	private long lastModified;  //最后一次修改时间
	private String userId;     //用户ID
	/**
	 * 0 or less counts as not yet reported in setupComplete.
	 */
	private int isSend; //是否已经记录

	/**
	 * Arguments follow the column order of the DownloadDBHelper queries.
	 */
	public DownloadInfo(String appName, String packageName, String versionCode,
			String versionName, String downloadUrl, long totalSize,
			long compeleteSize, long lastModified,String userId,int isSend) {
		this.appName = appName;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
		this.totalSize = totalSize;
		this.compeleteSize = compeleteSize;
		this.lastModified = lastModified;
		this.userId = userId;
		this.isSend = isSend;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(long compeleteSize) {
		this.compeleteSize = compeleteSize;
	}
	
	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public int getIsSend() {
		return isSend;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
	
	@Override
	public String toString() {
		return "DownloadInfo [appName=" + appName + ", packageName="
				+ packageName + ", versionCode=" + versionCode
				+ ", versionName=" + versionName + ", downloadUrl="
				+ downloadUrl + ", totalSize=" + totalSize + ", compeleteSize="
				+ compeleteSize + ", lastModified=" + lastModified
				+ ", userId=" + userId + ", isSend=" + isSend + "]";
	}

}
