/*
 * Checks GooglePlayBilling's connection, queries, launches and purchase results through the
 * instance that AppActivity creates. Store responses are driven either by the missing store or by
 * feeding results straight into the private purchase listener.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cocos.game.pay.GooglePlayBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/** Billing runs on the real library; with no Play Store here every purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends TestSupport {

    @Test
    public void startConnectsButDoesNotQueryWhileTheStoreIsUnavailable() throws Exception {
        settle();
        // These log markers show which branch of the connection callback ran.
        assertTrue(printed.contains("GooglePlayBilling startConnection5"));
        assertFalse(printed.contains("GooglePlayBilling startConnection2"));
        // With no store the purchased-items query is never started, so its log line never appears.
        assertFalse(printed.stream().anyMatch(l -> l.contains("查询已购买的商品")));
        // Closes the client that the activity opened at start.
        AppActivity.googlePlayBilling.endConnection();
    }

    @Test
    public void productIdsAreQueriedAndNoPurchaseIsMade() throws Exception {
        AppActivity.googlePlayBilling.launchBillingFlowByProductId("", "role1");
        // An empty id is rejected before any query, so the query-failure line is not there.
        assertTrue(printed.contains("GooglePlayBilling Error: Product ID cannot be null or empty."));
        assertFalse(printed.contains("GooglePlayBilling 查询失败"));

        AppActivity.googlePlayBilling.launchBillingFlowByProductId("gem_100", "role1");
        waitFor(() -> printed.contains("GooglePlayBilling 查询失败"));
        settle();
        // A failed product query reaches neither script callback.
        assertEquals(List.of(), scriptCalls("pay_finish"));
        assertEquals(List.of(), scriptCalls("pay_err"));
    }

    @Test
    public void launchingTheFlowWithoutAStoreEndsInPayErr() throws Exception {
        // ProductDetails has no public constructor, so the private one that parses this JSON is
        // called by reflection.
        Constructor<ProductDetails> json = ProductDetails.class.getDeclaredConstructor(String.class);
        json.setAccessible(true);
        ProductDetails gems = json.newInstance("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"Gems\","
                + "\"name\":\"Gems\",\"description\":\"100 gems\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
        AppActivity.googlePlayBilling.launchBillingFlow(gems, "role1");
        waitFor(() -> !scriptCalls("pay_err").isEmpty());
        // The launch fails without a store, and the failure branch logs this line and answers
        // pay_err.
        assertTrue(printed.contains("GooglePlayBilling  处理购买失败的情况"));
        assertEquals(List.of(), scriptCalls("pay_finish"));
    }

    @Test
    public void purchaseResultsReachTheScript() throws Exception {
        // The private listener is read out so that purchase results can be delivered without a
        // store.
        Field field = GooglePlayBilling.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field.get(AppActivity.googlePlayBilling);

        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        // A cancel with a null purchase list answers pay_cancel with an empty value.
        waitFor(() -> scriptCalls("pay_cancel").equals(List.of("")));

        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\",\"purchaseToken\":\"token1\",\"purchaseState\":0}";
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(new Purchase(json, "sig")));
        // The script gets the purchase's original JSON unchanged.
        waitFor(() -> scriptCalls("pay_finish").equals(List.of(json)));
        assertTrue(printed.contains("GooglePlay1 getOrderId:GPA.1"));
        // Consuming the item then fails without a store, but that failure does not send pay_err.
        waitFor(() -> printed.stream().anyMatch(l -> l.startsWith("GooglePlayBilling  物品消费失败")));
        assertEquals(List.of(), scriptCalls("pay_err"));
    }
}
