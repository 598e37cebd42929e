/*
 * Stand-in for the ONE store in-app purchase library (com.onestore.iap.api), which no registry
 * serves: one purchase, its JSON text and a signature computed from that text.
 */
package com.onestore.iap.api;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseData {
    private static final AtomicInteger counter = new AtomicInteger();
    private final String developerPayload;
    private final String purchaseData;
    private final String signature;

    public PurchaseData(String productId, String developerPayload) {
        this.developerPayload = developerPayload;
        this.purchaseData = "{\"orderId\":" + JSONObject.quote("ONESTORE" + counter.incrementAndGet())
                + ",\"productId\":" + JSONObject.quote(productId)
                + ",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"developerPayload\":" + JSONObject.quote(developerPayload) + "}";
        try {
            // Unlike the ONE store library, where the store signs with its key, this signature is
            // just a Base64 SHA-256 digest of the JSON text.
            this.signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(purchaseData.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return purchaseData;
    }
}
