/*
 * Runs BeldelinShare under Robolectric. Sharing a web or local image starts a host activity, which
 * opens a chooser for a FileProvider content URI and reports the chooser result to a listener.
 * Saved images go to the game's Images folder, or to the internal files folder when there is no
 * external one. ImgUploader asks for permission, reads the picked path through a content cursor
 * and posts the file to the server. Every listener call is appended to results as "code message",
 * and the helpers consume these in order.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.beldelin.platform.android.common.*;

import java.io.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeldelinShareTest {
	@Rule
	public SdkRule sdk = new SdkRule();
	final List<String> results = new ArrayList<>();
	final Beldelin.DialogListener listener = (c, m) -> results.add(c + " " + m);
	final BeldelinShare share = BeldelinShare.getInstance();
	String uploaded;

	@Before
	public void init() throws Exception {
		// FileProvider keeps the roots of an earlier test's folders.
		java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		sdk.init();
	}

	/**
	 * Robolectric only records started activities, so this waits for the SDK's intent and then
	 * builds and sets up BeldelinHostActivity from it by hand.
	 */
	Activity host() throws Exception {
		SdkRule.await(() -> shadowOf(sdk.activity).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(BeldelinHostActivity.class,
				shadowOf(sdk.activity).getNextStartedActivity()).setup().get();
	}

	/** The chooser for img.png with the code drawn in red; its result goes to the listener. */
	void shared() throws Exception {
		Activity host = host();
		var chooser = shadowOf(host).getNextStartedActivityForResult();
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Request code 115, the SEND action, subject T and the content URI are joined so one
		// assertion checks all four.
		assertEquals("115 " + Intent.ACTION_SEND + "T content://com.beldelin.fileprovider/images/img.png",
				chooser.requestCode + " " + send.getAction() + send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + uri);
		// The shared file is decoded back through the content resolver, and this pixel must be
		// red, the colour passed to the share call.
		assertEquals(Color.RED, BitmapFactory.decodeStream(host.getContentResolver().openInputStream(uri)).getPixel(60, 40));
		// Delivering result code 7 to the chooser request makes the host report it to the listener
		// and finish.
		shadowOf(host).receiveResult(chooser.intent, 7, null);
		assertEquals("7 share complete", results.remove(0));
		assertTrue(host.isFinishing());
	}

	/**
	 * Waits for any listener call, then requires code -1 and the failure message.
	 */
	void failed() throws Exception {
		SdkRule.await(() -> !results.isEmpty());
		assertEquals("-1 分享失败", results.remove(0));
	}

	@Test
	public void shareWebImgDownloadsOnce() throws Exception {
		String url = sdk.server.url() + "/?act=Image.get";
		// Two shares of the same URL but only one Image.get request show that the second share
		// reuses the first download.
		for (int i = 0; i < 2; i++) {
			share.shareWebImg(sdk.activity, "T", "I", url, 80, 60, 30, Color.RED, listener);
			shared();
		}
		assertEquals(1, sdk.server.received("Image.get").size());
		// The None action returns no image, so this share must fail.
		share.shareWebImg(sdk.activity, "", "", sdk.server.url() + "/?act=None", 0, 0, 0, 0, listener);
		failed();
	}

	@Test
	public void shareLocalImg() throws Exception {
		share.shareLocalImg(sdk.activity, "T", "I", saved("a"), 80, 60, 30, Color.RED, listener);
		shared();
		share.shareLocalImg(sdk.activity, "", "", "/no.png", 0, 0, 0, 0, listener);
		failed();
	}

	/** getImageBitmap and saveImgInGameDir, as a game saves a picture. */
	String saved(String name) {
		// The downloaded image is 120 by 80; reloading the saved file and finding width 120
		// confirms the PNG round trip.
		Bitmap bitmap = BeldelinShare.getImageBitmap(sdk.server.url() + "/?act=Image.get&w=120&h=80");
		String path = share.saveImgInGameDir(sdk.activity, bitmap, name);
		assertEquals(sdk.activity.getExternalFilesDir("Images") + "/" + name + ".png", path);
		assertEquals(120, BeldelinShare.loadBitmapFromPath(path).getWidth());
		return path;
	}

	@Test
	public void savesInFilesDirWithoutExternalStorage() {
		// A wrapper whose getExternalFilesDir returns null forces saveImgInGameDir to fall back to
		// getFilesDir()/Images.
		android.content.Context noExternal = new android.content.ContextWrapper(sdk.activity) {
			public File getExternalFilesDir(String type) {
				return null;
			}
		};
		String path = share.saveImgInGameDir(noExternal, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "b");
		assertEquals(sdk.activity.getFilesDir() + "/Images/b.png", path);
		// A non-empty file shows the bitmap was actually written, not just the path returned.
		assertTrue(new File(path).length() > 0);
	}

	/** An uploader started as a game does; permission denied when picked is null, else the pick. */
	void upload(int pickResult, String picked) throws Exception {
		uploaded = null;
		BeldelinActivityUtil.start(sdk.activity, new ImgUploader(sdk.server.url() + "/?act=Image.upload") {
			public void onComplete(String result) {
				uploaded = result;
			}
		});
		Activity host = host();
		// Grant result -1 denies the permission; 0 grants it, and the uploader then opens the
		// picker.
		host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode, null,
				new int[] { picked == null ? -1 : 0 });
		if (picked != null) {
			Uri uri = Uri.parse("content://picked/7");
			// The cursor answers every column with the picked path, so the uploader gets that path
			// whichever column it asks for.
			shadowOf(host.getContentResolver()).setCursor(uri, new BaseCursor() {
				public boolean moveToFirst() { return true; }
				public int getColumnIndex(String column) { return 0; }
				public String getString(int i) { return picked; }
				public void close() {}
			});
			// The picker result carries the content URI that the cursor above serves.
			shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, pickResult,
					new Intent().setData(uri));
		}
		// Each case, success or error, must end in onComplete and the host finishing.
		SdkRule.await(() -> uploaded != null);
		assertTrue(host.isFinishing());
	}

	@Test
	public void uploadPickedImage() throws Exception {
		String path = saved("pick");
		upload(Activity.RESULT_OK, path);
		// The server reply ends with the file name and its byte size, so both the file and its
		// full length reached the server.
		assertTrue(uploaded.endsWith("pick.png\",\"size\":" + new File(path).length() + "}}"));
	}

	@Test
	public void uploadErrors() throws Exception {
		File text = new File(sdk.activity.getCacheDir(), "a.txt");
		new FileOutputStream(text).close();
		// Denied permission gives -2, a cancelled pick -3, a non-image file the server's 500 error
		// text, and a stopped server -10.
		upload(0, null);
		assertTrue(uploaded.startsWith("{retcode:-2,"));
		upload(Activity.RESULT_CANCELED, text.getPath());
		assertTrue(uploaded.startsWith("{retcode:-3,"));
		upload(Activity.RESULT_OK, text.getPath());
		assertEquals("{retcode:500,errmsg:\"{'retcode':1,'retmsg':'a.txt is not an image'}\"}", uploaded);
		sdk.server.stop();
		upload(Activity.RESULT_OK, text.getPath());
		assertTrue(uploaded.startsWith("{retcode:-10,"));
	}
}
