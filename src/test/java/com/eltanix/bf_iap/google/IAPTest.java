/*
 * Robolectric tests for the IAP singleton against a fake BillingStore, covering init, product
 * queries, purchases, owned-purchase queries and consumption. Each asynchronous result reaches the
 * engine as a native call recorded in EngineLog. last waits until a call of a given name exists
 * and takes the newest one, and code reads the PlatformError passed as its first argument. The
 * request id given to each IAP call comes back as the call's third argument, as a long. init runs
 * before the other IAP calls in each test, and tearDown kills the host process between tests.
 */
package com.eltanix.bf_iap.google;

import android.app.Activity;
import android.content.Intent;

import com.eltanix.app.GameActivity;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.host.BillingStore;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IAPTest
{
	private BillingStore m_store;
	
	@After
	public void tearDown()
	{
		Host.killProcess();
	}
	
	private void init(boolean withStore) throws Exception
	{
		// Without install no store is bound, and init then reports billing unavailable.
		if (withStore) m_store = BillingStore.install();
		IAP.getInstance().init(1);
		// init answers through nativeBillingServiceAvailable, so the first such call marks the end
		// of binding.
		Host.loopUntil(() -> !EngineLog.calls("nativeBillingServiceAvailable").isEmpty());
	}
	
	private static EngineLog.Call last(String name) throws Exception
	{
		// If a call of this name is already logged this returns at once, so a result expected
		// after an earlier one must already be logged when the helper is called.
		Host.loopUntil(() -> !EngineLog.calls(name).isEmpty());
		List<EngineLog.Call> calls = EngineLog.calls(name);
		return calls.get(calls.size() - 1);
	}
	
	private static int code(EngineLog.Call call)
	{
		// Only for calls that carry an error: on success args[0] is null.
		return ((PlatformError) call.args[0]).getCode();
	}
	
	@Test
	public void initBindsTheStoreOnceThenRequestInFlight() throws Exception
	{
		init(true);
		assertEquals("[nativeBillingServiceAvailable(null, 1)]", EngineLog.calls().toString());
		assertEquals(true, IAP.getInstance().canPurchase() && IAP.getInstance().isSubscriptionSupported());
		
		// A second init after binding is refused with Request In Flight; the first call is already
		// logged, so last returns the newest one.
		IAP.getInstance().init(2);
		assertEquals(IAP.IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, code(last("nativeBillingServiceAvailable")));
	}
	
	@Test
	public void initWithoutStoreIsBillingUnavailable() throws Exception
	{
		init(false);
		EngineLog.Call call = last("nativeBillingServiceAvailable");
		assertEquals(IAP.IAP_RESPONSE_CODE_BILLING_UNAVAILABLE, code(call));
		assertEquals(1L, call.args[1]);
	}
	
	@Test
	public void getProductsAsksInPagesOfTwenty() throws Exception
	{
		init(true);
		// 25 in-app ids plus one subscription exceed a page of twenty, and all 26 products are
		// expected back.
		String[] ids = new String[25];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = "gems" + i;
			// Prices are given in millionths; 4990000 for vip reads back from getPrice as 4.99.
			m_store.addProduct("inapp", ids[i], "Gems " + i, "A bag of gems", "0,99 €", 990000, "EUR");
		}
		m_store.addProduct("subs", "vip", "VIP", "Monthly VIP", "4,99 €", 4990000, "EUR");
		
		IAP.getInstance().getProducts(ids, new String[] { "vip" }, 3);
		EngineLog.Call call = last("nativeGetProductsFinished");
		assertNull(call.args[0]);
		Object[] products = (Object[]) call.args[1];
		assertEquals(26, products.length);
		// Subscriptions follow the in-app products, so the one subscription sits at index 25.
		Product vip = (Product) products[25];
		assertEquals("vip subs VIP Monthly VIP 4,99 € EUR 4.99", vip.getProductId() + " " + vip.getItemType() + " " + vip.getTitle() + " "
			+ vip.getDescription() + " " + vip.getLocalizedPrice() + " " + vip.getCurrencyCode() + " " + vip.getPrice());
		assertEquals(3L, call.args[2]);
	}
	
	@Test
	public void purchaseIsCanceledUntilPaidThenDelivered() throws Exception
	{
		Activity game = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		init(true);
		m_store.addProduct("inapp", "gems", "Gems", "A bag of gems", "0,99 €", 990000, "EUR");
		m_store.addProduct("subs", "vip", "VIP", "Monthly VIP", "4,99 €", 4990000, "EUR");
		
		IAP.getInstance().purchaseProduct("gems", "user7", 4);
		// Asking for the subscription while the product purchase is open is refused with Request
		// In Flight.
		IAP.getInstance().purchaseSubscription("vip", "user7", 5);
		assertEquals(IAP.IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, code(last("nativePurchaseFinished")));
		// Closing the screen before paying finishes request 4 as User Canceled.
		m_store.closePurchaseScreen(game);
		EngineLog.Call call = last("nativePurchaseFinished");
		assertEquals(IAP.IAP_RESPONSE_CODE_USER_CANCELED, code(call));
		assertEquals(4L, call.args[2]);
		
		// Once vip is paid, closing the screen delivers request 6 as a purchase whose JSON holds
		// the account id as developerPayload, plus a purchase token and a non-empty signature.
		m_store.pay("vip");
		IAP.getInstance().purchaseSubscription("vip", "user7", 6);
		m_store.closePurchaseScreen(game);
		call = last("nativePurchaseFinished");
		assertNull(call.args[0]);
		Purchase purchase = (Purchase) call.args[1];
		JSONObject json = new JSONObject(purchase.getOriginalJson());
		assertEquals("vip user7 subs", json.getString("productId") + " " + json.getString("developerPayload") + " " + purchase.m_itemType);
		assertEquals(json.getString("purchaseToken"), purchase.getPurchaseToken());
		assertEquals(false, purchase.getSignature().isEmpty());
		assertEquals(6L, call.args[2]);
	}
	
	@Test
	public void purchaseRefusedWithoutActivityOrSubscriptions() throws Exception
	{
		init(false);
		IAP.getInstance().purchaseProduct("gems", "", 7);
		// With no GameActivity yet, a purchase fails with Main Activity Null.
		assertEquals(IAP.IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL, code(last("nativePurchaseFinished")));
		
		Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Once an activity exists, a subscription is refused as not supported, since no store was
		// installed.
		IAP.getInstance().purchaseSubscription("vip", "", 8);
		EngineLog.Call call = last("nativePurchaseFinished");
		assertEquals(IAP.IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED, code(call));
		assertEquals(8L, call.args[2]);
	}
	
	@Test
	public void getPurchasesFollowsContinuationTokens() throws Exception
	{
		init(true);
		// With 21 owned in-app items and one subscription, all 22 are expected back, the in-app
		// ones first and the subscription last.
		for (int i = 0; i < 21; i++) m_store.own("inapp", "gems" + i, "");
		m_store.own("subs", "vip", "");
		
		IAP.getInstance().getPurchases(9);
		EngineLog.Call call = last("nativeGetPurchasesFinished");
		assertNull(call.args[0]);
		Purchase[] purchases = (Purchase[]) call.args[1];
		assertEquals(22, purchases.length);
		assertEquals("inapp subs", purchases[20].m_itemType + " " + purchases[21].m_itemType);
	}
	
	@Test
	public void consumeRemovesOwnedInAppOnly() throws Exception
	{
		init(true);
		m_store.own("inapp", "gems", "");
		m_store.own("subs", "vip", "");
		IAP.getInstance().getPurchases(10);
		Purchase[] purchases = (Purchase[]) last("nativeGetPurchasesFinished").args[1];
		
		// The first consume of the owned in-app item returns null; a repeat fails as not owned, a
		// subscription can't be consumed, and a purchase whose JSON has no token fails as missing
		// its token.
		assertNull(IAP.getInstance().consumePurchase(purchases[0]));
		assertEquals(IAP.IAP_RESPONSE_CODE_NOT_OWNED, IAP.getInstance().consumePurchase(purchases[0]).getCode());
		assertEquals(IAP.IAP_RESPONSE_CODE_INVALID_CONSUMPTION, IAP.getInstance().consumePurchase(purchases[1]).getCode());
		assertEquals(IAP.IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN, IAP.getInstance().consumePurchase(new Purchase("inapp", "{}", "")).getCode());
	}
}
