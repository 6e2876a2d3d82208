/*
 * Calls only land in the EngineLog; Robolectric skips the real IAP method bodies.
 */
package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_iap.google.IAP;
import com.eltanix.bf_iap.google.Purchase;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind IAP: records each call in the EngineLog.
 */
@Implements(IAP.class)
public class ShadowIAP
{
	@Implementation protected static void nativeBillingServiceAvailable(PlatformError error, long handle) { EngineLog.record("nativeBillingServiceAvailable", error, handle); }
	@Implementation protected static void nativePurchaseFinished(PlatformError error, Purchase purchase, long handle) { EngineLog.record("nativePurchaseFinished", error, purchase, handle); }
	@Implementation protected static void nativeGetPurchasesFinished(PlatformError error, Purchase[] purchases, long handle) { EngineLog.record("nativeGetPurchasesFinished", error, purchases, handle); }
	@Implementation protected static void nativeGetProductsFinished(PlatformError error, @ClassName("[Lcom.eltanix.bf_iap.google.Product;") Object products, long handle) { EngineLog.record("nativeGetProductsFinished", error, products, handle); }
}
