// Stand-in for the real Google Play Billing library, written for this project. Only the members the SDK calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Connects at once. A billing flow answers USER_CANCELED (nothing paid) through the
 * PurchasesUpdatedListener, unless a test has called {@link #setPayForTests(boolean)} with true:
 * then it delivers an OK purchase with a fresh purchase token, which consumeAsync accepts once.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";

    /** Whether billing flows pay; false (the user cancels) unless a test sets it. */
    private static volatile boolean payForTests;

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    /** Tokens of delivered purchases not consumed yet. */
    private final Set<String> unconsumedTokens = Collections.synchronizedSet(new HashSet<String>());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: true makes every following billing flow pay, false makes the user cancel.
     */
    public static void setPayForTests(boolean pay) {
        payForTests = pay;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Returns OK (the flow was shown); its outcome goes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow sku=" + params.sku + " obfuscatedAccountId=" + params.obfuscatedAccountId
                + " pay=" + payForTests);
        if (payForTests) {
            String token = UUID.randomUUID().toString();
            unconsumedTokens.add(token);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(new Purchase(token)));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                    "The user canceled the purchase"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.getPurchaseToken();
        if (unconsumedTokens.remove(token)) {
            consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
        } else {
            consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED,
                    "No unconsumed purchase has this token"), token);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** This stand-in never makes pending purchases; the call only matches the real builder. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
