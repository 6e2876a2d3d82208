/*
 * Test double for the app store's version 3 billing service, answered through Robolectric's bind;
 * unlike the real store, a purchase screen returns RESULT_CANCELED unless pay() was called for its
 * product, and purchases are signed with an RSA key generated in this process rather than the
 * app's store key, so they verify against no published key.
 */
package com.eltanix.host;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the app store's in-app billing service (version 3) on the device: a catalogue of
 * products, the purchases owned, and the purchase screen. Every purchase is unpaid (the screen
 * answers RESULT_CANCELED) unless the test calls pay() for it; it signs purchases with its own key.
 */
public class BillingStore extends IInAppBillingService.Stub
{
	public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private static final int MAX_SKUS = 20, PAGE = 20;
	
	private final Map<String, JSONObject> m_catalogue = new LinkedHashMap<String, JSONObject>();
	private final List<Owned> m_owned = new ArrayList<Owned>();
	private final Set<String> m_paid = new HashSet<String>();
	private KeyPair m_key;
	private int m_orders;
	
	private static final class Owned
	{
		String type, sku, token, data, signature;
	}
	
	/**
	 * Installs the store on the Robolectric device: the service answers the bind intent.
	 */
	public static BillingStore install()
	{
		BillingStore store = new BillingStore();
		Application app = RuntimeEnvironment.getApplication();
		ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"), service, store);
		return store;
	}
	
	public synchronized void addProduct(String type, String sku, String title, String description, String price, long micros, String currency) throws JSONException
	{
		m_catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("title", title).put("description", description)
			.put("price", price).put("price_amount_micros", micros).put("price_currency_code", currency));
	}
	
	/**
	 * The next purchase of the product is paid.
	 */
	public synchronized void pay(String sku)
	{
		m_paid.add(sku);
	}
	
	/**
	 * The user owns the product, bought earlier.
	 */
	public synchronized void own(String type, String sku, String payload) throws Exception
	{
		Owned owned = new Owned();
		owned.type = type;
		owned.sku = sku;
		owned.token = UUID.randomUUID().toString();
		owned.data = new JSONObject().put("orderId", "order." + (++m_orders)).put("packageName", RuntimeEnvironment.getApplication().getPackageName())
			.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
			.put("developerPayload", payload).put("purchaseToken", owned.token).toString();
		// A single key is made on first use and signs every later purchase of this store.
		if (m_key == null) m_key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(m_key.getPrivate());
		signer.update(owned.data.getBytes("UTF-8"));
		owned.signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		m_owned.add(owned);
	}
	
	/**
	 * The purchase screen the game activity opened closes: its result goes back to the activity.
	 */
	public void closePurchaseScreen(Activity game) throws Exception
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String sku = screen.getStringExtra("sku");
		Intent result = new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
		int resultCode = Activity.RESULT_CANCELED;
		synchronized (this)
		{
			if (m_paid.remove(sku))
			{
				own(screen.getStringExtra("type"), sku, screen.getStringExtra("payload"));
				Owned owned = m_owned.get(m_owned.size() - 1);
				result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", owned.data).putExtra("INAPP_DATA_SIGNATURE", owned.signature);
				resultCode = Activity.RESULT_OK;
			}
		}
		shadowOf(game).callOnActivityResult(request.requestCode, resultCode, result);
	}
	
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}
	
	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null || skus.size() > MAX_SKUS)
		{
			answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus)
		{
			JSONObject product = m_catalogue.get(sku);
			if (product != null && product.optString("type").equals(type)) details.add(product.toString());
		}
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}
	
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		JSONObject product = m_catalogue.get(sku);
		if (product == null || !product.optString("type").equals(type))
		{
			answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
			return answer;
		}
		for (Owned owned : m_owned)
		{
			if (owned.sku.equals(sku))
			{
				answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
				return answer;
			}
		}
		Intent screen = new Intent().setClassName("com.android.vending", "com.android.vending.billing.PurchaseActivity")
			.putExtra("sku", sku).putExtra("type", type).putExtra("payload", developerPayload);
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}
	
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken), index = 0;
		Bundle answer = new Bundle();
		for (Owned owned : m_owned)
		{
			if (!owned.type.equals(type) || index++ < start) continue;
			if (data.size() == PAGE)
			{
				answer.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(start + PAGE));
				break;
			}
			skus.add(owned.sku);
			data.add(owned.data);
			signatures.add(owned.signature);
		}
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}
	
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Owned owned : m_owned)
		{
			if (owned.type.equals("inapp") && owned.token.equals(purchaseToken))
			{
				m_owned.remove(owned);
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}
