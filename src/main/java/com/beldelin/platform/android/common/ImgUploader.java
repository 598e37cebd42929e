/*
 * Lets the user pick a gallery image and uploads it as a multipart POST to the URL given to the
 * constructor, reporting through the abstract onComplete. On API 23 and above, onCreate first
 * checks storage permission, and the picker opens only once it is held or granted.
 * onActivityResult then looks up the file path, shows a progress dialog and hands the path to an
 * UploadThread. uploadFile does the network work and returns either the server's body or a
 * JSON-like error string with retcode and errmsg.
 */
package com.beldelin.platform.android.common;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;

import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public abstract class ImgUploader extends BeldelinActivityControl {
	
	/**
	 * Set once in the constructor and used by every uploadFile call.
	 */
	private String requestURL;

	protected ImgUploader(String url) {
		this.requestURL = url;
		BeldelinUtil.logd("ImgUploader", "requestURL:" + url);
	}
	
	/**
	 * On API 23+, checkPermission returning PERMISSION_DENIED defers the picker until the permission
	 * result arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//为使用SD卡中的文件申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.activity.checkPermission(permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED){
			CompatUtil.requestPermissions(activity, new String[] {
					permission.WRITE_EXTERNAL_STORAGE });
		} else {
			selectPic();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes are ignored; an empty grantResults, as when the request is
		// interrupted, counts as a denial.
		if (requestCode == 1002) {//判断请求码
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {//判断是否获取成功
				selectPic();
			} else {
				onComplete("{retcode:-2,errmsg:\"Need Write External Storage Permission.\"}");
				activity.finish();
			}
		}
	}

	private void selectPic(){
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI); //选择图片
		// Request code 1001 is what onActivityResult checks before accepting the result.
		activity.startActivityForResult(intent, 1001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BeldelinUtil.logd("ImgUploader", "onActivityResult:" + requestCode + "|" + resultCode + "|" + data);
		// Anything else, including a cancelled pick or a different request code, hides the dialog,
		// ends the screen and reports retcode -3.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			BeldelinUtil.logd("ImgUploader", "selectedImage:" + selectedImage);
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = activity.getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			if(c == null){
				activity.finish();
				onComplete("{retcode:-3,errmsg:\"System Error. Please try again later.\"}");
			} else {
				// The path comes from the MediaStore DATA column of the first row, and the cursor
				// is closed before the upload starts.
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				BeldelinUtil.logd("ImgUploader", "picturePath:" + picturePath);
				c.close();

				BeldelinToastUtil.showProgressDialog(activity,"","");
				new UploadThread(this, picturePath).start();
			}
		} else {
			BeldelinToastUtil.hideProgressDialog();
			activity.finish();
			onComplete("{retcode:-3,errmsg:\"System Error. Please try again later.\"}");
		}
	}
	
	final String uploadFile(String picturePath) {
		BeldelinUtil.logd("ImgUploader", "uploadFile:" + picturePath);
		// A fresh random boundary for each upload makes it unlikely to appear inside the file
		// bytes.
		String BOUNDARY = UUID.randomUUID().toString();// 边界标识随机生成
		String PREFIX = "--";// 必须存在
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";// 内容类型
		String CHARSET = "utf-8"; // 设置编码

		String retStatus = "";
		
		try {
			URL url = new URL(requestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// 允许输入输出流
			conn.setReadTimeout(1000 * 60);
			conn.setConnectTimeout(1000 * 60);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 使用POST方法
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);

			// 上传文件
			File file = new File(picturePath);
			// Builds the single part header: the opening boundary, a form field named "file" with
			// the file's name, an octet-stream type and the blank line that separates headers from
			// data.
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"" + LINE_END);
			sb.append("Content-Type: application/octet-stream; charset="
					+ CHARSET + LINE_END);
			sb.append(LINE_END);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(sb.toString().getBytes());
			InputStream is = new FileInputStream(file);
			int c;
			// Copies the file one byte at a time straight into the request body.
			while( (c = is.read()) != -1 ) {
				dos.write(c);
			}
			is.close();

			dos.write(LINE_END.getBytes());
			// The closing boundary carries the extra trailing "--" that marks the end of the
			// multipart body.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			dos.write(end_data);
			dos.flush();
			/**
			 * 获取响应码 200=成功 当响应成功，获取响应的流
			 */
			int res = conn.getResponseCode();
			BeldelinUtil.logd("ImgUploader", "response code:" + res);
			is = (res == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while( (c = is.read()) != -1 ) {
				baos.write(c);
			}
			retStatus = baos.toString();
			if(res != HttpURLConnection.HTTP_OK) {
				// Newlines are removed and double quotes become single, so the text sits inside
				// one quoted errmsg: a 500 whose body is say "bad" followed by a newline gives
				// {retcode:500,errmsg:"say 'bad'"}.
				retStatus = retStatus
						.replace("\n", "")
						.replace("\"", "'");
				retStatus = "{retcode:" + res + ",errmsg:\"" + retStatus + "\"}";
			}
			BeldelinUtil.logd("ImgUploader", "result:" + retStatus);
			return retStatus;
		} catch (Exception e) {
			Log.e("ImgUploader", "uploadFile Exception:" + e.getMessage());
			retStatus = "{retcode:-10,errmsg:\"" + e.getMessage() + "\"}";
		}
		return retStatus;
	}
	
	/**
	 * Called here with retcode -2 for refused permission and -3 for a failed pick, as strings in
	 * the same JSON-like form that uploadFile returns.
	 */
	public abstract void onComplete(String result);
}
