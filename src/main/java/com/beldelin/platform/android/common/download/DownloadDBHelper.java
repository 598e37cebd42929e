/*
 * Stores one download record per URL in the SQLite table download_info and serves it to the
 * download code. A single shared instance comes from getInstance; each writing method is
 * synchronized and runs its statements in a transaction that commits only if no exception escapes.
 * Records are read back by URL or by package name, written whole with REPLACE, patched with only
 * the progress columns by updataInfos, or removed by delete.
 */
package com.beldelin.platform.android.common.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper extends SQLiteOpenHelper {
	private static DownloadDBHelper instance;
	
	/**
	 * Created once under the class lock; the first caller's context is the one handed to the
	 * helper.
	 */
	public synchronized static DownloadDBHelper getInstance(Context context){
        if(instance == null)
            instance = new DownloadDBHelper(context);
		return instance;
	}
	
	public DownloadDBHelper(Context context) {
		// Database file name and schema version 1; onCreate runs only when the database does not
		// exist yet.
		super(context, "beldelin_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// downloadUrl is UNIQUE, so REPLACE INTO in saveInfo overwrites the earlier row for that
		// URL instead of adding a second one; the replacing row gets a new _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,appName VARCHAR, packageName VARCHAR,versionCode VARCHAR,versionName VARCHAR,downloadUrl VARCHAR UNIQUE,totalSize Long, compeleteSize Long,lastModified Long,userId VARCHAR,isSend INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Returns the row for this URL, or null when there is none; columns are read by position, so
	 * the select list must keep the order of the DownloadInfo constructor.
	 */
	public DownloadInfo getInfo(String urlstr){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("select appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend from download_info where downloadUrl=?", new String[]{urlstr});
		DownloadInfo info = null;
		if(cursor.moveToFirst()){
			info = new DownloadInfo(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getLong(5),cursor.getLong(6),cursor.getLong(7),cursor.getString(8),cursor.getInt(9));
		}
		cursor.close();
		return info;
	}

	/**
	 * Same mapping keyed by package name; when several rows share a package, only the first row
	 * the cursor returns is used.
	 */
	public DownloadInfo getInfoByPackage(String packageName){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("select appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend from download_info where packageName=?", new String[]{packageName});
		DownloadInfo info = null;
		if(cursor.moveToFirst()){
			info = new DownloadInfo(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getLong(5),cursor.getLong(6),cursor.getLong(7),cursor.getString(8),cursor.getInt(9));
		}
		cursor.close();
		return info;
	}

	public synchronized void saveInfo(DownloadInfo info){
		SQLiteDatabase database = this.getWritableDatabase();
		database.beginTransaction();
		try{
			database.execSQL("REPLACE INTO download_info(appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend) values (?,?,?,?,?,?,?,?,?,?)", new Object[]{info.getAppName(),info.getPackageName(),info.getVersionCode(),info.getVersionName(),info.getDownloadUrl(),info.getTotalSize(),info.getCompeleteSize(),info.getLastModified(),info.getUserId(),info.getIsSend()});
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
		}
	}
	
	/**
	 * All rows go in one transaction, so either every row is saved or none is; an empty list
	 * commits nothing.
	 */
	public synchronized void saveInfos(List<DownloadInfo> infos){
		SQLiteDatabase database = this.getWritableDatabase();
		database.beginTransaction();
		try{
			for(DownloadInfo info : infos){
				database.execSQL("REPLACE INTO download_info(appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend) values (?,?,?,?,?,?,?,?,?,?)", new Object[]{info.getAppName(),info.getPackageName(),info.getVersionCode(),info.getVersionName(),info.getDownloadUrl(),info.getTotalSize(),info.getCompeleteSize(),info.getLastModified(),info.getUserId(),info.getIsSend()});
			}
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
		}
	}
	
	/**
	 * Because downloadUrl is unique, the list holds at most one record; it is empty, not null, for
	 * an unknown URL.
	 */
	public List<DownloadInfo> getInfos(String urlstr){
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("select appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend from download_info where downloadUrl=?", new String[]{urlstr});
		while(cursor.moveToNext()){
			DownloadInfo info = new DownloadInfo(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getLong(5),cursor.getLong(6),cursor.getLong(7),cursor.getString(8),cursor.getInt(9));
			infos.add(info);
		}
		cursor.close();
		return infos;
	}
	
	/**
	 * Changes only compeleteSize and lastModified; Downloader calls it after every chunk it
	 * writes, and a URL with no row changes nothing.
	 */
	public synchronized void updataInfos(long compeleteSize ,long lastModified,String urlstr){
		SQLiteDatabase database = this.getWritableDatabase();
		database.beginTransaction();
		try{
			database.execSQL("update download_info set compeleteSize=?,lastModified=? where downloadUrl=?", new Object[]{compeleteSize,lastModified,urlstr});
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
		}
	}
	
	/**
	 * Removes the row for this URL; an unknown URL deletes nothing and is not an error.
	 */
	public synchronized void delete(String url){
		SQLiteDatabase database = this.getWritableDatabase();
		database.beginTransaction();
		try{
			database.delete("download_info", "downloadUrl=?", new String[]{url});
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
		}
	}
	
}
