/*
 * Wraps two Android calls so they run only on API levels that have them and do nothing on older
 * ones.
 */
package com.beldelin.platform.android.common;

import android.app.Activity;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class CompatUtil {

    static void requestPermissions(Activity activity , String[] permissions)  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1002 is the value ImgUploader matches in onRequestPermissionsResult;
            // below API 23 no request is made and no result arrives.
            activity.requestPermissions(permissions, 1002);
        }
    }
    public static void setAcceptThirdPartyCookies(CookieManager manager, WebView webview, boolean accept) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.setAcceptThirdPartyCookies(webview, accept);
        }
    }
}
