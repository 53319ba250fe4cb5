/*
 * Runs a Google Play purchase through a single BillingClient made in the constructor.
 * startGooglePay stores the caller's listener, connects, and launches the purchase flow for the
 * product with the order number attached. Play then reports the purchase to the listener built in
 * the constructor, which consumes each purchase; only a successful consume calls onSuccess.
 * Failures at setup, launch, purchase update or consume go to onError with the library's response
 * code and debug message. The stored listener is shared by all these steps, so startGooglePay must
 * run before any result arrives, and a later call redirects earlier results to the newer listener.
 */
package com.sh.androidptsdk.common.othersdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sh.androidptsdk.utils.DGGLogUtils;

import java.util.List;

/**
 * Google Play purchase of one product: connect, launch the flow, consume the purchase.
 */
public class GooglePayHelper {

    public interface PayListener {
        void onSuccess();

        void onError(int code, String errorMsg);
    }

    private final Activity activity;
    private final BillingClient billingClient;
    /** Listener of the purchase in progress. */
    private PayListener payListener;

    public GooglePayHelper(Activity activity) {
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Success needs both an OK code and a list; an OK result with a null list
                        // falls to the error branch and reports the OK code as an error.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            // Each purchase is consumed separately, so a list of two purchases
                            // leads to two onSuccess calls on the same listener.
                            for (Purchase purchase : purchases) {
                                consume(purchase);
                            }
                        } else {
                            payListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * The server's order number goes with the purchase as its obfuscated account id.
     */
    public void startGooglePay(final String orderNum, final String productId, String playerId, String money,
                               PayListener listener) {
        DGGLogUtils.d("startGooglePay order=" + orderNum + " product=" + productId + " player=" + playerId
                + " money=" + money);
        payListener = listener;
        // A connection is opened on each call; the purchase flow starts only inside this callback,
        // after setup is reported.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    payListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(productId)
                        .setObfuscatedAccountId(orderNum)
                        .build();
                BillingResult launchResult = billingClient.launchBillingFlow(activity, params);
                // An OK launch only means the purchase screen opened; the outcome arrives later
                // through onPurchasesUpdated.
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    payListener.onError(launchResult.getResponseCode(), launchResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: no retry is made and the listener is not told, so this path gives
                // the caller no callback.
                DGGLogUtils.d("google billing service disconnected");
            }
        });
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Consuming lets the same product be bought again; the success reported to the listener
        // waits for this answer.
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    payListener.onSuccess();
                } else {
                    payListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }
}
