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
import java.lang.reflect.Field;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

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
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		sdk.init();
	}

	Activity host() throws Exception {
		SdkRule.await(() -> shadowOf(sdk.activity).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(BeldelinHostActivity.class,
				shadowOf(sdk.activity).getNextStartedActivity()).setup().get();
	}

	/** The chooser for img.png, with the code drawn in red, and its result to the listener. */
	void shared(String title) throws Exception {
		Activity host = host();
		IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(115, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + title, send.getAction() + send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.beldelin.fileprovider/images/img.png", uri.toString());
		Bitmap img = BitmapFactory.decodeStream(host.getContentResolver().openInputStream(uri));
		int red = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getPixel(x, y) == Color.RED) red++;
		assertTrue(red > 30);
		shadowOf(host).receiveResult(chooser.intent, 7, null);
		assertEquals("7 share complete", results.remove(0));
		assertTrue(host.isFinishing());
	}

	void failed() throws Exception {
		SdkRule.await(() -> !results.isEmpty());
		assertEquals("-1 分享失败", results.remove(0));
	}

	@Test
	public void shareWebImgDownloadsOnce() throws Exception {
		String url = sdk.server.url() + "/?act=Image.get&w=200&h=100";
		for (int i = 0; i < 2; i++) {
			share.shareWebImg(sdk.activity, "Web", "CODE7", url, 40, 100, 50, Color.RED, listener);
			shared("Web");
		}
		assertEquals(1, sdk.server.received("Image.get").size());
		share.shareWebImg(sdk.activity, "Web", "C", sdk.server.url() + "/?act=None", 9, 0, 0, 0, listener);
		failed();
	}

	@Test
	public void shareLocalImg() throws Exception {
		share.shareLocalImg(sdk.activity, "Local", "L1", saved("a"), 40, 60, 40, Color.RED, listener);
		shared("Local");
		share.shareLocalImg(sdk.activity, "Local", "L1", "/no.png", 40, 60, 40, Color.RED, listener);
		failed();
	}

	/** getImageBitmap and saveImgInGameDir, as a game saves a picture. */
	String saved(String name) {
		Bitmap bitmap = BeldelinShare.getImageBitmap(sdk.server.url() + "/?act=Image.get&w=120&h=80");
		String path = share.saveImgInGameDir(sdk.activity, bitmap, name);
		assertEquals(sdk.activity.getExternalFilesDir("Images") + "/" + name + ".png", path);
		return path;
	}

	@Test
	public void saveImgInGameDir() {
		assertEquals(120, BeldelinShare.loadBitmapFromPath(saved("NAME")).getWidth());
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
		assertEquals(1002, shadowOf(host).getLastRequestedPermission().requestCode);
		host.onRequestPermissionsResult(1002, new String[0], new int[] { picked == null ? -1 : 0 });
		if (picked != null) {
			Uri uri = Uri.parse("content://picked/7");
			shadowOf(host.getContentResolver()).setCursor(uri, new BaseCursor() {
				public boolean moveToFirst() { return true; }
				public int getColumnIndex(String column) { return 0; }
				public String getString(int i) { return picked; }
				public void close() {}
			});
			shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, pickResult,
					new Intent().setData(uri));
		}
		SdkRule.await(() -> uploaded != null);
		assertTrue(host.isFinishing());
	}

	@Test
	public void uploadPickedImage() throws Exception {
		upload(Activity.RESULT_OK, saved("pick"));
		assertTrue(uploaded.endsWith("\"received pick.png\",\"data\":{\"name\":\"pick.png\",\"size\":"
				+ new File(saved("pick")).length() + "}}"));
	}

	@Test
	public void uploadErrors() throws Exception {
		File text = new File(sdk.activity.getCacheDir(), "a.txt");
		new FileOutputStream(text).close();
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
