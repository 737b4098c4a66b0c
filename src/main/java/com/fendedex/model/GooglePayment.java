/*
 * Runs in-app purchases for one activity through BillingHelper and the app server. The constructor
 * starts billing setup on the shared executor; when setup succeeds, the inventory listener saves
 * SKU details and consumes every owned product found in AppUtils.getProducts. startPay and
 * lastOrderIdUpdate set orderInfo and lastOrderId, which the purchase listener reads later, so one
 * purchase is expected at a time. After dispose, billingHelper is null, and every listener checks
 * it and returns early. The activity must forward onActivityResult for request code 10001.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

import com.fendedex.model.BillingHelper.ConsumeListener;
import com.fendedex.model.BillingHelper.InventoryListener;
import com.fendedex.model.BillingHelper.PurchaseListener;
import com.fendedex.model.BillingHelper.SetupListener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flow: startPay creates a server order, then launches the billing flow. purchaseListener verifies
 * the purchase with the server, consumes a verified one and reports through notifyPayResult. At
 * setup, products the user already owns are consumed and reported.
 */
class GooglePayment {
    final static Logger LOG = LoggerFactory.getLogger(GooglePayment.class);

    /**
     * Replaced by each startPay; used to launch the billing flow and to post results on the UI
     * thread.
     */
    private Activity activity;
    private BillingHelper billingHelper;
    /**
     * Server order id from the latest successful createOrder; it is sent with every verification
     * attempt. Null before the first order.
     */
    private String lastOrderId = null; 
    /**
     * The order passed to the latest startPay; failure notices report its product id and payload.
     */
    private OrderInfo orderInfo;
    
    public GooglePayment(Activity activity) {
        super();
        this.activity = activity;
        this.billingHelper = new BillingHelper(activity);
        this.billingHelper.enableDebugLogging(AppUtils.isDebugable());
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final AdRuntimeConfig config = AppUtils.loadRuntimeConfig();
                // Setup keeps this local reference, so it goes on with the original helper even if
                // dispose clears the field meanwhile.
                final BillingHelper helper = billingHelper;
                helper.startSetup(new SetupListener() {
                    // Called when setup of helper is finished.
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        LOG.debug("Setup finished.");

                        if (!result.isSuccess()) {
                            LOG.warn("Problem setting up in-app billing: " + result);
                            return;
                        }

                        // Have we been disposed of in the meantime? If so, quit.
                        if (billingHelper == null)
                            return;

                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        try {
                            LOG.warn("Setup successful. Querying inventory.:{}", config);
                            // Stays null when no runtime config is loaded; otherwise it holds the
                            // keys of the config's skuMap.
                            List<String> inAppSkuString = null;
                            if(config != null) {
                                inAppSkuString = new ArrayList<String>(config.skuMap.keySet());
                            }
                            helper.queryInventoryAsync(inAppSkuString, inventoryListener);
                        } catch (Exception ex) {
                            LOG.warn("Exception", ex);
                        }
                    }
                });
            }
        });

    }

    /**
     * Unbinds only when a connection and a context are present. billingHelper is cleared
     * afterwards, so pending callbacks quit and a second call does nothing.
     */
    public final void dispose() {
        BillingHelper helper = billingHelper;
        if (helper == null)
            return;
        helper.log("Disposing.");
        // Clearing these fields on the helper itself lets work already running inside it see the
        // disposal.
        helper.setupDone = false;
        if (helper.serviceConnection != null) {
            helper.log("Unbinding from service.");
            if (helper.context != null){
                helper.context.unbindService(helper.serviceConnection);
            }
        }
        helper.disposed = true;
        helper.context = null;
        helper.serviceConnection = null;
        helper.purchaseRequest = null;
        helper.consumeRequest = null;
        billingHelper = null;
    }

    /**
     * Runs after setup. It stores the SKU details, then consumes each product that
     * AppUtils.getProducts lists and the inventory shows as owned.
     */
    private InventoryListener inventoryListener = new InventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            LOG.debug("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                LOG.warn("Failed to query inventory: " + result);
                return;
            }

            LOG.warn("Query inventory was successful.:{}", inventory.skuDetails);
            for(SkuDetails details : inventory.skuDetails.values()) {
                LOG.warn("google details:{}", details);
            }
            // SKU details are saved before products are walked; a failed query returns earlier and
            // saves nothing.
            AppUtils.saveSkuDetails(inventory.skuDetails.values());
            String skuString = AppUtils.loadProductJson();
            LOG.warn("google sku:{}", skuString);
            
            //自动发货
            for(Map.Entry<String, ProductInfo> entry: AppUtils.getProducts().entrySet()){
                // Only product ids in AppUtils.getProducts are checked; an owned SKU outside that
                // map is not consumed.
                Purchase gasPurchase = inventory.getPurchase(entry.getKey());
                if (gasPurchase != null) {
                    LOG.debug("We have product. Consuming it.{}", gasPurchase.productId + " " + gasPurchase.orderId);
                    try {
                        billingHelper.consumeAsync(inventory.getPurchase(entry.getKey()), consumeListener);
                    } catch (Throwable e) {
                        LOG.warn("Exception", e);
                    }
                }
            }
        }
    };

    /**
     * Listener that's called when a purchase has been consumed
     */
    ConsumeListener consumeListener = new ConsumeListener() { 
        @Override
        public void onConsumeFinished(Purchase purchase, final BillingResult result) {
            LOG.debug("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null)
                return;

            // Only a successful consume reports the purchase's original JSON and signature. A
            // failed one stays owned, so the next setup's inventory query tries to consume it
            // again if its product is listed.
            if (result.isSuccess()) {
                AppUtils.reportConsumedPurchase(AppUtils.getExecutor(), purchase.originalJson, purchase.signature);
                LOG.debug("Consumption successful. Provisioning.");
            } else {
                LOG.debug("Error while consuming: " + result);
            }
        }
    };
    
    /**
     * Verifies a finished purchase with the server, then reports the outcome to the app on the UI
     * thread.
     */
    final PurchaseListener purchaseListener = new PurchaseListener(){
        @Override
        public void onPurchaseFinished(BillingResult result, final Purchase purchase) {
            LOG.warn("google Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null)
                return;

            if (result.isFailure()) {
                LOG.warn("google Error purchasing: " + result);
                // A failed purchase is reported with the product and payload from orderInfo, since
                // the server has nothing to return.
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        AppUtils.notifyPayResult(activity, false, orderInfo.getProductId(), orderInfo.getPayload(), null);
                    }
                });
                return;
            }
            LOG.info("data:{} sign:{}", purchase.originalJson, purchase.signature);
            // Saved locally before verification and removed only after the server returns code
            // 1000, so an unverified purchase stays stored.
            AppUtils.savePurchase(purchase.originalJson, purchase.signature);
            
            AppUtils.getExecutor().execute(new Runnable(){

                @Override
                public void run() {
                    String signedData = null;
                    OrderData datum = null;
                    // Up to three attempts: count-- compares 3, 2 and 1 with 0 before the loop
                    // ends. A non-null reply stops the retries even when its code is not 1000.
                    int count = 3;
                    JsonObject jsonObj = null; 
                    while(count-- > 0) {
                        jsonObj = ApiRequests.verifyPurchase(purchase.originalJson, purchase.signature, lastOrderId);
                        if(jsonObj != null){
                            break;
                        }
                    }
                    
                    // Only code 1000 counts as verified. Then the stored purchase is removed, the
                    // delivery is recorded, the purchase is consumed and any signedData is kept.
                    if ((jsonObj != null) && jsonObj.has("code") && jsonObj.get("code").getAsInt() == 1000) {
                        AppUtils.removePurchase(purchase.originalJson);
                        JsonObject dataJson = jsonObj.get("data").getAsJsonObject();
                        datum = OrderData.fromJson(dataJson);
                        AppUtils.recordDelivery(datum.productId);
                        // The consume is skipped if dispose ran during verification; the success
                        // notice below is still sent.
                        if (billingHelper != null)
                            billingHelper.consumeAsync(purchase, consumeListener);
                        if(jsonObj.has("signedData")){
                            signedData = jsonObj.get("signedData").getAsString();
                        }
                    }
                    final OrderData o = datum;
                    final String s = signedData;
                    activity.runOnUiThread(new Runnable(){
                        public final void run() {
                            // o is null whenever verification failed; a verified purchase reports
                            // the server's productId and payload rather than orderInfo's.
                            if(o == null){
                                AppUtils.notifyPayResult(activity, false, orderInfo.getProductId(), orderInfo.getPayload(), null);
                            }
                            else {
                                AppUtils.notifyPayResult(activity, true, o.productId, o.payload, s);
                            }
                        }
                    });
                }
            });
            LOG.debug("Purchase successful.");
        }
    }; 
    
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.warn("google onActivityResult");
        LOG.warn("google onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Only request code 10001 goes to the helper; other codes and a disposed helper are just
        // logged.
        if (requestCode == 10001){
            if (this.billingHelper != null){
                if (this.billingHelper.handleActivityResult(requestCode, resultCode, data)){
                    LOG.warn("google onActivityResult handled by IABUtil.");
                }
                else {
                    LOG.warn("google fail onActivityResult");
                }
            }
        }
        else {
            LOG.warn("google code fail");
        }
    }

    /**
     * Keeps the order and activity, then creates the server order on the executor. Code 1000
     * continues to the billing flow on the UI thread; any other reply, or none, reports failure.
     */
    public final void startPay(final Activity activity, final OrderInfo order) {
        this.orderInfo = order;
        this.activity = activity;
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final JsonObject jsonOrderObj = ApiRequests.createOrder(AppUtils.getUnid(), order.getProductId(), 1, order.getPayload());
                LOG.info("payorder:{}", jsonOrderObj);
                if ((jsonOrderObj != null) && jsonOrderObj.has("code") && jsonOrderObj.get("code").getAsInt() == 1000) {
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                // Runs on the UI thread because it launches the billing flow from
                                // the activity.
                                lastOrderIdUpdate(jsonOrderObj);
                            } catch (Throwable throwable) {
                                LOG.warn("Exception", throwable);
                            }
                        }
                    });
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        LOG.warn("pay error xxxxx");
                        AppUtils.notifyPayResult(activity, false, order.getProductId(), order.getPayload(), null);
                    }
                });
            }
        });
    }

    /**
     * Takes the order id from the server reply's data object, launches the billing flow with it
     * and records it as lastOrderId once the launch returns. Any exception, such as a missing data
     * object or a disposed helper, reports a failed payment.
     */
    private void lastOrderIdUpdate(final JsonObject jsonOrderObj) {
        try {
            JsonObject dataJson = jsonOrderObj.get("data").getAsJsonObject();
            OrderData orderData = OrderData.fromJson(dataJson);
            LOG.info("orderData:{}", orderData);
            this.billingHelper.launchPurchaseFlow(this.activity, orderInfo.getProductId(), purchaseListener, orderData.orderId);
            this.lastOrderId = orderData.orderId;
        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    AppUtils.notifyPayResult(activity, false, orderInfo.getProductId(), orderInfo.getPayload(), null);
                }
            });
            LOG.warn("Exception", e);
        }
    }
}
