/*
 * Shares an image through the system chooser after optionally drawing a text string onto it. The
 * public share methods first set saveDir through prepareSaveDir, then start a worker thread that
 * is given this object. startShare takes the instance, shows a progress dialog, writes the bitmap
 * as img.png under saveDir and launches the inner ImageShareActivity, which sends that file and
 * reports the chooser result to the listener. The object is a single eagerly created instance, so
 * saveDir is shared by every caller and each prepareSaveDir call overwrites it.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.beldelin.platform.android.common.BeldelinActivityControl;
import com.beldelin.platform.android.common.BeldelinActivityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BeldelinShare {
	private static final BeldelinShare instance = new BeldelinShare();

	private BeldelinShare() {

	}

	public static BeldelinShare getInstance() {
		return instance;
	}
	/**
	 * Set only by prepareSaveDir and empty until then. saveBitmapToFile callers and startShare
	 * depend on prepareSaveDir having run first.
	 */
	String saveDir = "";

	/**
	 * 分享网络图片
	 * @param activity 传递给此方法的activity
	 * @param dialogTitle 分享弹窗的标题
	 * @param code 绘制在图片上的文字
	 * @param imgUrl 网络图片地址
	 * @param fontSize 文字大小
	 * @param pX 文字横坐标
	 * @param pY 文字纵坐标
	 * @param color 文字颜色
	 * @param listener 监听器
	 */
	public void shareWebImg(Activity activity, String dialogTitle, String code, String imgUrl, int fontSize, int pX,
			int pY, int color, Beldelin.DialogListener listener) {
		String md5Url = BeldelinUtil.md5(imgUrl);
		// Runs on the calling thread before the worker is created, so saveDir is already set on
		// the object the thread receives.
		prepareSaveDir(activity);
		new WebImgShareThread(this, md5Url, imgUrl, activity, listener, code, fontSize, pX, pY, color, dialogTitle).start();
	}

	/**
	 * 分享本地图片
	 * @param activity 传递给此方法的activity
	 * @param dialogTitle 分享弹窗的标题
	 * @param code 绘制在图片上的文字
	 * @param path 本地图片文件地址
	 * @param fontSize 文字大小
	 * @param pX 文字横坐标
	 * @param pY 文字纵坐标
	 * @param color 文字颜色
	 * @param listener 监听器
	 */
	public void shareLocalImg(Activity activity, String dialogTitle, String code, String path, int fontSize, int pX,
			int pY, int color, Beldelin.DialogListener listener) {
		prepareSaveDir(activity);
		new LocalImgShareThread(this, path, listener, code, fontSize, pX, pY, color, activity, dialogTitle).start();
	}


	/**
	 * 下载网络图片
	 * @param url 网络图片地址
	 * @return 网络图片
	 */
	public static Bitmap getImageBitmap(String url) {
		// Makes a blocking HTTP request on the calling thread. Any failure is logged and yields
		// null, including NetworkOnMainThreadException when called from the main thread, a
		// malformed URL, or a body that BitmapFactory cannot decode.
		Bitmap bitmap = null;
		try {
			URL imgUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			BeldelinUtil.logd("beldelinShare", e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 保存网络资源图片
	 * @param context 上下文对象
	 * @param bitmap 网络资源图片
	 * @param name 保存到本地的名字
	 * @return 保存到本地的地址
	 */
	public String saveImgInGameDir(Context context, Bitmap bitmap, String name) {
		// The returned path is built separately from the write, so it is returned even if
		// saveBitmapToFile failed and only logged. For name "abc" it is saveDir followed by
		// "/abc.png".
		prepareSaveDir(context);
		saveBitmapToFile(context, bitmap, saveDir, name);
		return saveDir + "/" + name + ".png";
	}

	/**
	 * @param context 上下文对象
	 * 确定图片保存目录
	 */
	private void prepareSaveDir(Context context) {
		// 优先使用外部存储的Images目录，不可用时使用内部存储的Images目录
		File cacheDir = context.getExternalFilesDir("Images");
		// getExternalFilesDir returns null when shared storage is unavailable. The fallback
		// subfolder is created explicitly because getFilesDir does not create it.
		if (cacheDir == null) {
			File cacheFile = context.getFilesDir();
			cacheDir = new File(cacheFile.getPath() + "/Images");
			cacheDir.mkdirs();
		}
		saveDir = cacheDir.getAbsolutePath();
	}

	/**
	 * 保存位图到文件
	 * @param context 上下文对象
	 * @param bitmap 位图
	 * @param savePath 保存到本地的路径
	 * @param name 文件的名字
	 */
	static void saveBitmapToFile(Context context, Bitmap bitmap, String savePath, String name) {
		try {
			// The .png suffix is added here, so callers pass a bare name. An existing file with
			// that name is overwritten, which lets startShare reuse img.png.
			File imgFile = new File(savePath + "/" + name + ".png");
			FileOutputStream fout = new FileOutputStream(imgFile);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(context, "com.beldelin.fileprovider", imgFile);
			}else{
				uri = Uri.fromFile(imgFile);

			}
			// Asks the media scanner to index the file. This runs only after the stream is closed,
			// so the scanner sees the complete data.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , uri));
		} catch (Exception e) {
			BeldelinUtil.logd("beldelinShare", e.getMessage());
		}
	}

	
	/**
	 * 从文件加载位图
	 * @param loadPath 从本地加载的位图路径
	 * @return 加载本地的位图文件
	 */
	static Bitmap loadBitmapFromPath(String loadPath) {
		Bitmap bitmap = null;
		try {
			File imgFile = new File(loadPath);
			// A missing path returns null without logging.
			if(imgFile.exists()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(imgFile);
				BitmapFactory.decodeStream(fis , null , options);
				fis.close();
				
				// The bounds pass only fills in the size on the first options object. A fresh
				// options object with sample size 1 then decodes the image at full resolution.
				options = new BitmapFactory.Options();
				options.inSampleSize = 1;  
				fis = new FileInputStream(imgFile);
				bitmap = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
			}
		} catch (Exception e) {
			BeldelinUtil.logd("BeldelinShare", e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 在位图上绘制文字
	 * @param bitmap 原位图
	 * @param text 文字
	 * @param textSize 文字大小
	 * @param x 文字中心横坐标
	 * @param y 文字纵坐标
	 * @param color 文字颜色
	 * @return 绘制后的新位图
	 */
	static Bitmap drawTextOnBitmap(Bitmap bitmap, String text, int textSize, int x, int y, int color) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Draws onto a new ARGB_8888 bitmap of the same size and leaves the input bitmap
		// unchanged.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(color);
		paint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// With CENTER alignment, x is the horizontal centre of the text. The baseline is y plus a
		// quarter of the font height: if bottom minus top is 40 pixels, the baseline sits at y +
		// 10. String.valueOf turns a null text into "null".
		canvas.drawText(String.valueOf(text), x, (fontMetrics.bottom - fontMetrics.top) / 4.0F + y, paint);
		canvas.save();
		// Marks the result as opaque, so transparency from the source is not carried into the
		// shared image.
		output.setHasAlpha(false);
		output.prepareToDraw();
		return output;
	}

	/**
	 * 保存为img.png并打开分享界面
	 * @param share 分享实例
	 * @param context 上下文对象
	 * @param bitmap 要分享的位图
	 * @param shareTitle 分享标题
	 * @param listener 监听器
	 */
	static void startShare(BeldelinShare share, Context context, Bitmap bitmap, String shareTitle, Beldelin.DialogListener listener) {
		// The dialog stays up until ImageShareActivity hides it, either after the chooser result
		// or on failure.
		BeldelinToastUtil.showProgressDialog(context, "", "loading");
		// Always writes the fixed name img.png, which onCreate later reads from the same
		// directory. Each new share overwrites the previous file.
		saveBitmapToFile(context, bitmap, share.saveDir, "img");
		BeldelinActivityUtil.start(context, share.new ImageShareActivity(bitmap, shareTitle, listener, share.saveDir));
	}

	/**
	 * Inner class, created through share.new so it can be passed to BeldelinActivityUtil.start.
	 * The activity field it uses comes from BeldelinActivityControl.
	 */
	final class ImageShareActivity extends BeldelinActivityControl {
	    Bitmap bitmap = null;
		String shareTitle = "";
		String dirPath = "";
		Beldelin.DialogListener listener;
		ImageShareActivity(Bitmap bitmap, String shareTitle, Beldelin.DialogListener listener, String dirPath){
			this.bitmap = bitmap;
			this.shareTitle = shareTitle;
			this.listener = listener;
			this.dirPath = dirPath;
		}

		@Override
		public final void onCreate (Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			try {
				// The intent is built from the file on disk, not from the bitmap field, so it
				// depends on startShare having written img.png to dirPath.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				File imgFile = new File(dirPath, "img.png");

				Uri uri = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(activity, "com.beldelin.fileprovider", imgFile);
					// Gives the receiving app temporary read access to the content URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}else{
					uri = Uri.fromFile(imgFile);
				}
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// onActivityResult matches request code 115 to report the result and finish this
				// activity.
				activity.startActivityForResult(Intent.createChooser(intent, shareTitle), 115);
			} catch (Exception e) {
				// On any failure the activity finishes at once, the progress dialog is dismissed
				// and the listener receives -1 with a failure message.
				activity.finish();
				BeldelinToastUtil.hideProgressDialog();
				System.out.println(e.getMessage());
				if(listener != null){
					listener.onComplete(-1, "分享失败");
				}
				BeldelinUtil.logd("beldelinShare", e.getMessage());
				if(bitmap == null){
					BeldelinUtil.logd("beldelinShare", "drawable is null");
				}

				if (activity == null) {
					BeldelinUtil.logd("beldelinShare","activity is null");
				}
			}
		}

		@Override
		public final void onResume() {
			super.onResume();
		}

		@Override
		public final void onActivityResult (int requestCode, int resultCode, Intent data){
			super.onActivityResult(requestCode, resultCode, data);
			// The activity is finished only for this request. The result code is passed through as
			// received.
			if(requestCode == 115){
				if(listener != null){
					listener.onComplete(resultCode, "share complete");
				}
				activity.finish();
			}
			// Runs for every request code, not only 115.
			BeldelinToastUtil.hideProgressDialog();
		}
	}
}
