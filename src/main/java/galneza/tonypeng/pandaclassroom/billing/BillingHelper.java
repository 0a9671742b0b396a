/*
 * Connects a billing client on request and forwards purchase results to one BillingListener.
 * connect starts an asynchronous setup; after a successful setup the listener first hears
 * onBillingClientSetupFinished and then, if the query succeeds, the in-app purchases already
 * owned. Later flows started with purchase report back through onPurchasesUpdated, which passes on
 * only successful, non-null lists. The client is built once in the constructor and shared by every
 * method, and disconnect ends its connection.
 */
package galneza.tonypeng.pandaclassroom.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Wraps the billing client for one activity. Once connected it reports the purchases already
 * owned, and later the purchases made in a flow, to its listener.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * Receives both owned purchases and new ones through the same method, so a receiver cannot
     * tell them apart.
     */
    public interface BillingListener {
        /**
         * Called only after a setup with response OK.
         */
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingListener listener;
    /**
     * Built with this helper as its purchases listener, so flow results come back to
     * onPurchasesUpdated below.
     */
    private final BillingClient client;

    public BillingHelper(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Building the client does not connect it; nothing reaches the listener until connect
        // succeeds.
        client = BillingClient.newBuilder(activity).setListener(this).build();
    }

    public void connect() {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup ends here silently, and the listener hears nothing at all.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                listener.onBillingClientSetupFinished();
                // Purchases made earlier, on this device or another, are reported again.
                Purchase.PurchasesResult owned = client.queryPurchases(BillingClient.SkuType.INAPP);
                // An empty but successful list is still passed on; a failed query reports nothing.
                if (owned.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && owned.getPurchasesList() != null) {
                    listener.onPurchasesUpdated(owned.getPurchasesList());
                }
            }
        });
    }

    /**
     * One of BillingClient.ConnectionState.
     */
    public int getState() {
        return client.getConnectionState();
    }

    /**
     * The flow's result arrives later through onPurchasesUpdated, not as a return value.
     */
    public void purchase(String sku, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .build();
        client.launchBillingFlow(activity, params);
    }

    /**
     * MainActivityTest expects the state to be CLOSED after this has run.
     */
    public void disconnect() {
        client.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow has nothing to report.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        }
    }
}
