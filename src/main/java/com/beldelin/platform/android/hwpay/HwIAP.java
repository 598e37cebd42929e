/*
 * Starts a Huawei pay purchase by reading merchant settings from app metadata into static fields,
 * formatting the price, registering order extras with Beldelin and requesting an order from the
 * server, whose reply HwOrderListener handles. The static fields and resultHandler are shared with
 * HwOrderListener, PayConfirmTask and PayResultHandler, which read them later in the flow.
 */
package com.beldelin.platform.android.hwpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HwIAP {
  /**
   * Posts the payment task to the main thread and receives the result codes 0, -1, -3 and -4,
   * which are turned into Beldelin.purchaseClose calls.
   */
  static Handler resultHandler = new PayResultHandler(Looper.getMainLooper());
  static String payId = "";
  static String appId = "";
  static String currency = "";
  static String siteId = "";
  static String country = "";

  public static void purchase(Activity activity, String itemName, String price)
  {
    payId = BeldelinUtil.getMetadata(activity, "Beldelin.hwpay.payID");
    appId = BeldelinUtil.getMetadata(activity, "Beldelin.hwpay.appID");
    currency = BeldelinUtil.getMetadata(activity, "Beldelin.hwpay.currency");
    siteId = BeldelinUtil.getMetadata(activity, "Beldelin.hwpay.siteId");
    country = BeldelinUtil.getMetadata(activity, "Beldelin.hwpay.country");
    

    // The price is in minor units: "1999" becomes 19.99, and US symbols keep the decimal separator
    // a dot. A non-numeric price throws NumberFormatException before any dialog appears.
    double dPrice = Double.parseDouble(price);
    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
    DecimalFormat decimalFormat = new DecimalFormat("0.00", decimalFormatSymbols);
    String amount = decimalFormat.format(dPrice / 100.0D);

    List<String> payOrderExt = new ArrayList<String>();
    // Each entry joins a key and its value with a quote-colon-quote sequence and leaves out the
    // outer quotes.
    payOrderExt.add("userID\":\"" + payId);
    payOrderExt.add("applicationID\":\"" + appId);
    payOrderExt.add("amount\":\"" + amount);
    payOrderExt.add("productName\":\"" + itemName);
    payOrderExt.add("productDesc\":\"" + itemName);
    payOrderExt.add("currency\":\"" + currency);
    payOrderExt.add("country\":\"" + country);
    payOrderExt.add("url\":\"" + Beldelin.getPayInterfaceUrl("hwpay/payinterface.php"));
    payOrderExt.add("siteId\":\"" + siteId);
    Beldelin.setPayOrderExt(payOrderExt);

    BeldelinToastUtil.showProgressDialog(activity, "", "Please wait...");
    HwOrderListener listener = new HwOrderListener(activity, itemName, amount);
    Beldelin.getOrder("hwpay", listener);
  }
}
