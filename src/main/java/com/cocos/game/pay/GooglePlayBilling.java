/*
 * Wraps the Play Billing client for one-time in-app products. The constructor connects, and each
 * successful connection prefetches one product and consumes purchased but unacknowledged items
 * left from an earlier run. A game request goes from launchBillingFlowByProductId through a
 * product-details query to the purchase sheet. The result arrives in the purchase listener, which
 * consumes each purchase and reports pay_finish, pay_cancel or pay_err to JavaScript.
 * curProductDetails is shared between the launch path and the consume callback, which reads its
 * price for the purchase analytics event, and every Play call here is asynchronous.
 */
package com.cocos.game.pay;

import android.app.Activity;
import android.content.Context;

import cn.thinkingdata.analytics.TDAnalytics;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cocos.game.AppActivity;
import com.cocos.game.JSBridge;
import com.cocos.game.https.HttpRequest;

import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashMap;
import java.util.List;

public class GooglePlayBilling {

    /**
     * Callback for queryProductDetails: each query calls exactly one of the two methods, and
     * OnSuccess only ever gets a non-null, non-empty list.
     */
    public interface IqueryProductDetailsCallBack {

        void OnSuccess(List<ProductDetails> productDetailsList);

        void OnFailure(String err);
    }

    private Context context;
    private Activity activity;
    /**
     * Counts reconnect attempts after a disconnect; nothing here lowers it, so its limit applies
     * over the whole life of this object.
     */
    private int reconnectionNum = 0;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClient billingClient;
    private HttpRequest httpRequest;
    /**
     * Read once in the constructor to pick the server address for httpRequest; with true the test
     * endpoint is used.
     */
    private boolean isDebug = true; // 默认是调试模式

    /**
     * Filled by init with the first result for "paid_subscription" after a successful connection;
     * it stays null until that query succeeds.
     */
    public ProductDetails PayProductDetails;
    // 当前购买项目
    private ProductDetails curProductDetails;

    public GooglePlayBilling(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        // 设置购买结果回调
        System.out.println("GooglePlayBilling init");
        // Receives every purchase-sheet result. Any code other than OK or USER_CANCELED, and also
        // OK with a null list, maps to pay_err with an empty payload.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // responseCode 0 表示成功，用户取消购买时为 1
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                        // handlePurchase only starts consumption through consumeAsync, so
                        // pay_finish reaches JavaScript before the consume result is known.
                        JSBridge.sendToJsCallBack("pay_finish", purchase.getOriginalJson());
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancellation.
                    JSBridge.sendToJsCallBack("pay_cancel", "");

                } else {
                    JSBridge.sendToJsCallBack("pay_err", "");
                }
            }
        };

        // Purchase results from launchBillingFlow come back only through the listener given to
        // this builder.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()  // 启用挂起购买功能
            .build();
        System.out.println("GooglePlayBilling init1");

        // 初始化时建立连接并查询商品
        startConnection();

        httpRequest = new HttpRequest();
        // With isDebug at its default of true, the test address is the one used.
        httpRequest.server = isDebug ? "http://test.game-api.example/api/ms/v1/2p" : "http://prod.game-api.example/api/ms/v1/2p";
    }


    // 处理购买
    private void handlePurchase(Purchase purchase) {
        // 假设 verifyPurchase 是一个方法来验证购买的有效性
        boolean isValidPurchase = verifyPurchase(purchase);


        System.out.println("GooglePlay:" + purchase.getOriginalJson());
        System.out.println("GooglePlay1 getOrderId:" + purchase.getOrderId());

        if (isValidPurchase) {
            System.out.println("GooglePlay2:");
            // Consuming a one-time product lets it be bought again; a purchase that doesn't get
            // consumed here is retried by checkAndConsumeUnacknowledgedPurchases on the next
            // successful connection.
            consumePurchase(purchase);
            System.out.println("GooglePlay3:");
        } else {
            // 用户未能成功购买
            System.out.println("GooglePlayBilling  处理购买验证失败");
        }
    }

    private void grantPurchaseToUser(Purchase purchase) {
    }

    // 验证购买
    private boolean verifyPurchase(Purchase purchase) {
        // 这里应该是向后台服务器发送请求以验证购买的逻辑
        // 根据服务器的验证结果返回 true 或 false
        // 为简化示例，假设所有购买都是有效的
        return true;
    }

    // 核销
    private void consumePurchase(Purchase purchase) {
        // 消耗参数中必须包含要消耗的购买商品的购买 token
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();
        // On success it sends an af_purchase event, but only when curProductDetails is set. Only
        // OpenLaunchBillingFlowByProductId sets that field, so purchases consumed at startup send
        // no event.
        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 处理消耗成功后的逻辑
                    System.out.println("GooglePlayBilling  物品消费成功：" + outToken);
                    System.out.println("GooglePlayBilling  物品消费成功11：" + purchase.toString());
                    String currency = "";
                    String revenue = "";
                    if (curProductDetails != null) {

                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = curProductDetails.getOneTimePurchaseOfferDetails();
                        currency = oneTimePurchaseOfferDetails.getPriceCurrencyCode();

                        // Price micros divided by one million give the amount in currency units,
                        // then scaled by 1.5: 990000 micros gives 0.99 * 1.5 = 1.485, sent as the
                        // string "1.485".
                        revenue = String.valueOf(oneTimePurchaseOfferDetails.getPriceAmountMicros() * 1.5 / 1000000.0);

                        System.out.println("GooglePlayBilling  物品消费成功22：" + curProductDetails.toString());

                        System.out.println("GooglePlayBilling  物品消费成功33：" + currency + ":" + revenue + ":" + curProductDetails.getProductId());


                        // The product id comes from the purchase itself, while currency and
                        // revenue come from curProductDetails.
                        String productId = purchase.getProducts().get(0);
                        // 发送购买成功的监控
                        HashMap<String, Object> properties_af = new HashMap<>();
                        properties_af.put("ta_distinct_id", TDAnalytics.getDistinctId());
                        // The account id is sent empty, so only the analytics distinct id ties the
                        // event to a user.
                        properties_af.put("ta_account_id", "");
                        properties_af.put("af_content_id", productId);
                        properties_af.put("af_order_id", purchase.getOrderId());
                        // Quantity is always sent as 1.
                        properties_af.put("af_quantity", 1);
                        properties_af.put("af_currency", currency);
                        properties_af.put("af_revenue", revenue);
                        AppActivity.sendEventParam("af_purchase", properties_af);
                    }
                } else {
                    // 处理消耗失败的逻辑
                    System.out.println("GooglePlayBilling  物品消费失败：" + billingResult.getResponseCode());
                }
            }
        };

        // Returns at once; the outcome arrives later in consumeListener.
        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    // 对已购买的商品进行核销  主要是启动时处理 ，如果因为网络断开或其他原因导致没有处理完成，应用重新启动需要进行处理
    public void checkAndConsumeUnacknowledgedPurchases() {

        System.out.println(" 查询已购买的商品（包括未确认和已确认的）");
        // Only "inapp" purchases are queried, so subscriptions are never consumed here.
        billingClient.queryPurchasesAsync("inapp",
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(
                    BillingResult billingResult,
                    List<Purchase> purchaseList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchaseList) {
                            // 对于每个已购买但未确认的购买，执行消费操作
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                System.out.println("核销调用消费方法进行核销:" + purchase.toString());
                                consumePurchase(purchase);
                            }

                        }
                    } else {
                        // 处理查询失败的逻辑
                        System.out.println("GooglePlayBilling 查询购买失败");
                    }
                }
            }
        );
    }

    //  购买商品
    public void launchBillingFlow(ProductDetails productDetails, String gameRoleId) {
        // One product per flow; SingleListHelper wraps it in an unmodifiable single-item list.
        BillingFlowParams.ProductDetailsParams productDetailsParams =
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();

        String deviceOnlyId = AppActivity.getDeviceOnlyId();
        System.out.println("GooglePlayBilling  setObfuscatedAccountId" + deviceOnlyId + "_" + gameRoleId);
        // The account id joins the device id and the game role with an underscore: device "d1" and
        // role "42" give "d1_42".
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(deviceOnlyId + "_" + gameRoleId)
            .setProductDetailsParamsList(SingleListHelper.listOf(productDetailsParams))
            .build();

        // Only the launch result is checked here; the purchase outcome arrives later in
        // purchasesUpdatedListener.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // A failed launch only writes a log line; no event is sent to JavaScript.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // 处理购买失败的情况
            System.out.println("GooglePlayBilling  处理购买失败的情况");
        }
    }

    public void launchBillingFlowByProductId(String productId, String gameRoleId) {


        System.out.println("GooglePlayBilling " + productId + ":" + gameRoleId);

        // A null or empty id stops before any query, so no callback reaches JavaScript.
        if (productId == null || productId.isEmpty()) {
            System.out.println("GooglePlayBilling Error: Product ID cannot be null or empty.");
            return;
        }

        OpenLaunchBillingFlowByProductId(productId, gameRoleId);
    }


    /**
     * Asks Play for one "inapp" product by id and answers through callBack; a non-OK code, a null
     * list or an empty list all count as failure.
     */
    public void queryProductDetails(String productId, IqueryProductDetailsCallBack callBack) {
        List productList = ListHelper.listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType("inapp")
                .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                    System.out.println("GooglePlayBilling 查询成功: " + productDetailsList.size());
                    // 测试的时候
                    System.out.println(productDetailsList.toString());
                    callBack.OnSuccess(productDetailsList);

                } else {
                    // 查询失败或未找到商品
                    System.out.println("GooglePlayBilling 查询失败");
                    callBack.OnFailure("Failed to query product details.");

                }
            }
        });
    }

    private void displayProductDetails(List<ProductDetails> productDetailsList) {
    }

    /**
     * Public entry that skips the id check done in launchBillingFlowByProductId.
     */
    public void OpenLaunchBillingFlowByProductId(String productId, String gameRoleId) {
        queryProductDetails(productId, new IqueryProductDetailsCallBack() {
            @Override
            public void OnSuccess(List<ProductDetails> productDetailsList) {
                // Sets the shared curProductDetails before launching, so the later consume
                // callback reads this product's price.
                curProductDetails = productDetailsList.get(0); // Assume the first item is what we want to purchase
                System.out.println("GooglePlayBilling Product details fetched successfully for productId: " + productId);
                launchBillingFlow(curProductDetails, gameRoleId);
            }

            // A failed query ends the request with no event to JavaScript.
            @Override
            public void OnFailure(String errorMessage) {
            }
        });
    }

    // 建立连接请求
    public void startConnection() {
        System.out.println("GooglePlayBilling startConnection1");
        // Both callbacks run later, so startConnection5 is printed before the setup result is
        // known.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 连接Google服务成功，查询商品并处理未确认的商品核销逻辑
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    System.out.println("GooglePlayBilling startConnection2");
                    // The prefetch and the leftover-purchase cleanup run on every successful
                    // setup, including after a reconnect.
                    init();
                    checkAndConsumeUnacknowledgedPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 与Google Play的连接已经断开 尝试重新连接
                System.out.println("GooglePlayBilling startConnection3");
                // The counter starts at 0 and the test passes for 0 through 3, so at most four
                // reconnects are tried.
                if (reconnectionNum <= 3) {
                    reconnectionNum++;
                    startConnection();
                }
            }
        });
        System.out.println("GooglePlayBilling startConnection5");
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    // 连接成功后查询商品详情
    public void init() {

        // "paid_subscription" goes through queryProductDetails and is queried as type "inapp"; on
        // failure PayProductDetails keeps its earlier value.
        queryProductDetails("paid_subscription", new IqueryProductDetailsCallBack() {
            @Override
            public void OnSuccess(List<ProductDetails> productDetailsList) {
                // Keeps only the first entry, since the query asks for one id.
                PayProductDetails = productDetailsList.get(0);
                System.out.println("GooglePlayBilling" + PayProductDetails.toString());
            }

            @Override
            public void OnFailure(String errorMessage) {
            }
        });
    }
}
