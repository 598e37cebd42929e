/*
 * Collects device, app, user and location details into a Bundle and sends each event or error
 * report on its own background thread, through ActionReportTask or ErrorReportTask. One shared
 * instance from getInstance holds the Context, a TrackingHandler and the ip and location strings
 * that reports copy. Its constructor starts InitRunnable at once. The static init instead starts
 * InitReportRunnable for any Context it is given, without touching that instance. Either report
 * method returns before any thread starts when its switch value is "1" or "4": reportAction reads
 * a stored preference and reportError reads a configuration value.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.beldelin.platform.android.klTracking.PingNetEntity;

public class BeldelinTrackingUtills {
    public static final String TAG = "BeldelinTrackingUtills";
    /**
     * Created on the first getInstance call and never reset here; the Context passed then is the
     * one every later report uses.
     */
    private static BeldelinTrackingUtills instance = null;

    /**
     * Event name strings; the tag helpers at the end append a suffix to names like these.
     */
    public static final String INIT ="init";

    public static final String ORDER ="GetOrder";//下单
    public static final String PAYMENT ="Payment";//充值
    public static final String PURCHASE ="Purchase";//购买
    public static final String CONSUME ="ConsumePurchase";
    public static final String KL_REGIST ="beldelinRegist";
    public static final String KL_LOGIN ="beldelinLogin";
    public static final String FB_LOGIN ="fbLogin";
    public static final String GG_LOGIN ="googleLogin";
    public static final String GG_LOGOUT ="googleLogout";
    public static final String FORGET_PSW ="forgetPassword";
    public static final String DIALOG_OPEN ="loginDialogOpen";
    public static final String DIALOG_CLOSE ="loginDialogClose";
    public static final String CREATE_ROLE ="createRole";
    public static final String ENTER_GAME ="enterGame";
    public static final String BANDING_ACCOUNT ="bandingAccount";
    public static final String CHANGE_PSD ="changePassword";
    public static final String AUTO_LOGIN ="autoLogin";
    public static final String CHANGE_ACCOUNT ="changeAccount";


    Handler handler;
    Context context;
    /**
     * Copied into reports as they stand at call time; they start empty and nothing in this class
     * assigns them, so reports carry empty strings until other code sets them.
     */
    String ip = "";
    String country = "";
    String province = "";
    String city ="";
    static PingNetEntity pingEntity;

    /**
     * The handler is assigned before the InitRunnable thread starts, so that runnable sees a
     * non-null handler on the instance it receives.
     */
    private BeldelinTrackingUtills(Context context) {
        handler = new TrackingHandler(this);
        this.context = context;
        new Thread(new InitRunnable(this)).start();
    }

    /**
     * Each call starts another TrackingRunnable thread, so repeated calls run side by side.
     */
    void startTrackingThread() {
        new Thread(new TrackingRunnable(this)).start();
    }

    /**
     * Later calls return the same instance and ignore their Context argument.
     */
    public static BeldelinTrackingUtills getInstance(Context context) {
        if(instance == null)
            instance = new BeldelinTrackingUtills(context);
        return instance;
    }

    /**
     * Works without the singleton: each call starts a new InitReportRunnable thread with the given
     * Context.
     */
    public static void init(Context context){
        BeldelinUtil.logd(TAG,"track Init");
        new Thread(new InitReportRunnable(context)).start();
    }

    /**
     * Skipped when the "action" value stored in the "beldelinTrack" prefs is "1" or "4".
     */
    public void reportAction(String action, String action_value, String amount) {
        BeldelinUtil.logd(TAG,"reportAction");
        String track_action = BeldelinUtil.readPrefs(context, "beldelinTrack", "action");
        if("1".equals(track_action)||"4".equals(track_action)) return;

        Bundle data = new Bundle();
        // auto_device_id carries the MD5 hash of the auto id, while device_id further down carries
        // the same id unhashed.
        data.putString("auto_device_id", BeldelinUtil.md5(BeldelinUtil.getAutoId(context)));
        data.putString("user_name", Beldelin.getUname());
        data.putString("user_id", Beldelin.getUserId());
        data.putString("ip", ip);
        data.putString("device_platform", "android");
        data.putString("device_info", Build.BRAND + " " + Build.MODEL);
        data.putString("device_version", String.valueOf(Build.VERSION.SDK_INT));
        data.putString("sdk_version", "6.111.2510");
        data.putString("app_version", BeldelinUtil.getApplicationVersion(context));
        data.putString("app_name", BeldelinUtil.getApplicationName(context));
        data.putString("action", action);
        data.putString("action_value", action_value);
        data.putString("amount", amount);
        data.putString("mac", BeldelinUtil.getLocalMacAddress(context));
        data.putString("ipv6", BeldelinUtil.getLocalIpV6());
        data.putString("is_root", "0");
        data.putString("device_id", BeldelinUtil.getAutoId(context));
        data.putString("package", context.getPackageName());
        data.putString("sys_language", Beldelin.getSystemLang(context));
        data.putString("sys_country", Beldelin.getSystemLocation(context));
        data.putString("app_language", Beldelin.getLang());
        data.putString("app_country", Beldelin.getLocation());
        data.putString("product_id", Beldelin.getProductId());
        data.putString("region_id", Beldelin.getServerId());
        data.putString("unionid",BeldelinConf.getParam("u"));
        data.putString("subunionid",BeldelinConf.getParam("u2"));
        data.putString("country",country);
        data.putString("province",province);
        data.putString("city",city);
        data.putString("domain",BeldelinConf.getParam("url"));
        data.putString("ext_value","");
        data.putString("node", Beldelin.getLocation());
        // The Bundle is filled on the caller's thread, so it holds values as of the call; each
        // report then gets its own thread, so reports may finish out of call order.
        Thread thread = new Thread(new ActionReportTask(this, data));
        thread.start();

    }

    public void reportError(String action,String error,String function){
        BeldelinUtil.logd(TAG,"reportError");
        // This switch is read from BeldelinConf, not from the "beldelinTrack" prefs that reportAction
        // checks, so the two can disagree.
        String track_action = BeldelinConf.getParam("action");
        if("1".equals(track_action)||"4".equals(track_action)) return;
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("product_id", Beldelin.getProductId());
        data.putString("region_id", Beldelin.getServerId());
        data.putString("user_id", Beldelin.getUserId());
        data.putString("ip", ip);
        data.putString("device_info", Build.BRAND + " " + Build.MODEL);
        data.putString("device_id", BeldelinUtil.getAutoId(context));
        data.putString("user_name", Beldelin.getUname());
        data.putString("package", context.getPackageName());
        data.putString("channel", "");
        data.putString("function", function);
        // error_title keeps at most the first 50 characters: a 120-character error gives a
        // 50-character title, while error_info keeps all 120. A null error throws
        // NullPointerException here, before any thread starts.
        data.putString("error_title", error.length() > 50 ? error.substring(0, 50) : error);
        data.putString("error_info", error);
        data.putString("node", Beldelin.getLocation());
        Thread thread = new Thread(new ErrorReportTask(this, data));
        thread.start();
    }

    /**
     * Tags are plain concatenation: getErrTag(PAYMENT) gives "PaymentFailed" and
     * getCancelTag(KL_LOGIN) gives "beldelinLoginCancel".
     */
    public String getErrTag(String action){return action + "Failed";}

    public String getSuccessTag(String action){return action + "Succcessful";}

    public String getCancelTag(String action){ return action + "Cancel";}
}
