/*
 * Runs the SDK end to end in a plain JVM under Robolectric against a local PlatformServer. The
 * test first puts the server url, pid, location and lang into the application's meta-data, then
 * builds an Activity and calls init, so init can read url and pid from that meta-data. It then
 * looks up phone codes, posts a notification, starts push, fetches the notice and sends one
 * tracking report. Last, it pumps the main looper until the async replies have landed.
 */
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinNoticeUtil;
import com.beldelin.platform.android.BeldelinPhoneCodes;
import com.beldelin.platform.android.BeldelinTrackingUtills;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import platformstub.PlatformServer;

/**
 * A game's part: settings, the platform stand-in, an Activity under Robolectric, Beldelin.init
 * and a few jobs. Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Runs the test class through JUnit, prints each failure's trace and exits with 0 on success
     * or 1 otherwise, so a script can check the result.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void game() throws Exception {
        PlatformServer server = new PlatformServer(0).start();
        Bundle meta = new Bundle();
        meta.putString("Beldelin.url", server.url());
        meta.putString("Beldelin.pid", "1001");
        meta.putString("Beldelin.location", "tw");
        meta.putString("Beldelin.lang", "en");
        // This must come before init, which reads "Beldelin.url" and "Beldelin.pid" from this
        // bundle through the stored application context.
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = meta;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores the application context, sets the server url, saves pid into the "BeldelinUser"
        // prefs and starts the update check.
        Beldelin.init(activity);

        System.out.println("phone codes (jp): " + Arrays.toString(BeldelinPhoneCodes.getInstance().getPhonecodes("jp")));

        BeldelinNoticeUtil.showNotification(activity, "Your energy is full", "", "My Game", null);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notifications shown: " + nm.getActiveNotifications().length);
        System.out.println("notifications enabled: " + BeldelinNoticeUtil.isNotificationEnabled(activity));

        BeldelinNoticeUtil.initPush(activity);
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        String[] notice = new String[1];
        // The listener stores the retcode and the data joined by a space, for example "0 {...}".
        BeldelinNoticeUtil.getNotice(activity, (code, msg, data) -> notice[0] = code + " " + data);
        BeldelinTrackingUtills.init(activity);
        BeldelinTrackingUtills.getInstance(activity).reportAction(BeldelinTrackingUtills.ENTER_GAME, "level 1", "0");
        // the replies come on the main looper: run it until they are in (10 s at most)
        for (int i = 0; i < 500 && (notice[0] == null || server.received("Tracking.action").isEmpty()
                || activity.getSharedPreferences("BeldelinUser", 0).getString("track_url", "").isEmpty()); i++) {
            // The notice callback is posted to the main looper, so notice[0] stays null until the
            // looper is idled here.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        System.out.println("notice: " + notice[0]);
        // Written by PushInitTask when the server answers with retcode 0; "" means no such reply
        // has been stored yet.
        System.out.println("track_url stored: " + activity.getSharedPreferences("BeldelinUser", 0).getString("track_url", ""));
        System.out.println("tracking reports received: " + server.received("Tracking.action"));
        server.stop();
    }
}
