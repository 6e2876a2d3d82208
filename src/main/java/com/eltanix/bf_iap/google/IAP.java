/*
 * Connects native code to the Play in-app billing service, version 3 interface, and reports every
 * asynchronous outcome back through the static native callbacks along with the handle the caller
 * supplied. init must come first: it binds the service, and onServiceConnected stores the binder,
 * checks in-app and subscription support, and reports availability. Later calls use that binder
 * while holding m_billingServiceLock. init, purchases and product queries share the one
 * m_requestHandle slot, so only one of them can be outstanding at a time. A purchase finishes
 * later in onActivityResult, which this object receives because the constructor registers it as a
 * lifecycle listener. Product and Purchase parse the JSON strings the service returns.
 */
package com.eltanix.bf_iap.google;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class IAP extends LifecycleListener
{

	/**
	 * Each callback gets a PlatformError, or null when the operation succeeded, plus the handle
	 * that identifies the request on the native side.
	 */
	public static native void nativeBillingServiceAvailable( com.eltanix.bf_core.error.PlatformError platformerror, long destNativeHandle );
	public static native void nativePurchaseFinished( com.eltanix.bf_core.error.PlatformError platformerror, Purchase purchase, long destNativeHandle );
	public static native void nativeGetPurchasesFinished( com.eltanix.bf_core.error.PlatformError platformerror, Purchase[] purchases, long destNativeHandle );
	public static native void nativeGetProductsFinished( com.eltanix.bf_core.error.PlatformError platformerror, Product[] products, long destNativeHandle );
	
	
	//===================================================================================
	//===================================================================================
	
	public static final int	IAP_RESPONSE_CODE_USER_CANCELED						= 1;

	/**
	 * Service responses are passed straight to createPlatformError, so these values also index
	 * m_platformErrorMessages and must stay contiguous from 0.
	 */
	public static final int IAP_RESPONSE_CODE_OK								= 0;
	public static final int IAP_RESPONSE_CODE_SERVICE_UNAVAILABLE				= 2;
	public static final int IAP_RESPONSE_CODE_BILLING_UNAVAILABLE				= 3;
	public static final int IAP_RESPONSE_CODE_ITEM_UNAVAILABLE					= 4;
	public static final int IAP_RESPONSE_CODE_DEVELOPER_ERROR					= 5;
	public static final int IAP_RESPONSE_CODE_ERROR								= 6;
	public static final int IAP_RESPONSE_CODE_ITEM_ALREADY_OWNED				= 7;
	public static final int IAP_RESPONSE_CODE_NOT_OWNED							= 8;
	public static final int IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED		= 9;
	public static final int IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT					= 10;
	public static final int IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE		= 11;
	public static final int IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL				= 12;
	public static final int IAP_RESPONSE_CODE_INVALID_BUNDLE_RESPONSE_CODE		= 13;
	public static final int IAP_RESPONSE_CODE_INIT_NOT_REQUESTED				= 14;
	public static final int IAP_RESPONSE_CODE_BAD_RESPONSE						= 15;
	public static final int IAP_RESPONSE_CODE_NULL_DATA_RESPONSE_FOR_PURCHASE	= 16;
	public static final int IAP_RESPONSE_CODE_JSON_EXCEPTION_PARSING_PURCHASE_DATA = 17;
	public static final int IAP_RESPONSE_CODE_INVALID_CONSUMPTION				= 18;
	public static final int IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN			= 19;
	public static final int IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION		= 20;
	public static final int IAP_RESPONSE_CODE_REMOTE_EXCEPTION					= 21;

	//===================================================================================
	//===================================================================================
	
	private IInAppBillingService m_billingService;
	private ServiceConnection m_serviceConnection;
	/**
	 * One message per response code, indexed by code. Splitting on "/" yields 22 entries for codes
	 * 0 through 21, so a new code needs a message at the matching position, and no message may
	 * contain "/".
	 */
	private final String[] m_platformErrorMessages = ("Ok"							+
														"/User Canceled"			+ 
														"/Service Unavailable"		+ 
														"/Billing Unavailable"		+ 
														"/Item unavailable"			+
														"/Devloper Error"			+
														"/Unknown error"			+
														"/Item Already Owned"		+
														"/Item Not Owned"			+
														"/Subscriptions not supported" + 
														"/Request in flight"		+
														"/Billing service not available"	+
														"/Main activity null"		+
														"/Invalid bundle resposne code"	+
														"/Initialization not requested"	+
														"/Bad response"				+
														"/Null data from purchase response" +
														"/Json exception parsing purchase data" +
														"/Invalid consumption"		+
														"/Missing purchase token"	+
														"/Cannot retrieve application from runtime store" +
														"/Remote Exception Occured"	
													).split("/");
	
	/**
	 * Set by init and not cleared anywhere here, so any second init call is answered with
	 * REQUEST_IN_FLIGHT. onActivityResult also rejects purchase results while it is still false.
	 */
	private boolean m_startupRequested = false;
	/**
	 * Written inside onServiceConnected under m_billingServiceLock, and the getters below read
	 * them under the same lock.
	 */
	private boolean m_billingSupported = false;
	private boolean m_subscriptionsSupported = false;
	
	/**
	 * Guards m_billingService and the support flags. The service connection callbacks change them,
	 * while getProducts may read them from its worker thread.
	 */
	private Object m_billingServiceLock = new Object();
	
	/**
	 * Single slot for the handle of the one outstanding init, purchase or product request. A false
	 * result from set is treated as another request still holding it, and each completion path
	 * reads the handle back with swap().get() before calling native.
	 */
	private NativeHandle m_requestHandle = new NativeHandle();
	
	/**
	 * Kept between doPurchase and onActivityResult so the Purchase built from the activity result
	 * carries "inapp" or "subs". The early-failure paths reset it to "".
	 */
	private String m_purchaseRequestItemType;
	
	private static IAP m_instance;

	//===================================================================================
	//===================================================================================
	
	private IAP( LifecycleProvider lifeCycleProvider )
	{
		// Registering here is what lets onActivityResult receive the result of the buy screen.
		lifeCycleProvider.addLifecycleListener( this );
	}
	
	//===================================================================================
	//===================================================================================
	
	public static IAP getInstance()
	{
		// Lazily creates the one instance and registers it with the application's lifecycle
		// provider.
		if( m_instance == null )
			m_instance = new IAP( ApplicationContext.getLifecycleProvider() );
		return m_instance;
	}
	
	//===================================================================================
	//===================================================================================
	
	private PlatformError createPlatformError( int errorCode )
	{
		// errorCode must lie in 0–21. Any other value, including the -1 the response-code readers
		// return for an unexpected type, throws ArrayIndexOutOfBoundsException.
		return new PlatformError( "iap", m_platformErrorMessages[ errorCode ], errorCode );
	}

	private PlatformError createPlatformError( int errorCode, String errorMessage )
	{
		// Same lookup with the detail text appended after ": ". For example, code 21 with "binder
		// died" gives "Remote Exception Occured: binder died".
		return new PlatformError( "iap", m_platformErrorMessages[ errorCode ] + ": " + errorMessage, errorCode );
	}

	//===================================================================================
	private int getResponseCodeFromBundle( Bundle bundle )
	{
		// The response code may arrive as an Integer or a Long. A missing key is read as OK (0),
		// and any other type yields -1, which doPurchase maps to INVALID_BUNDLE_RESPONSE_CODE.
		Object obj = bundle.get( RESPONSE_CODE );
		
		int r_val = -1;
		if( obj == null )
		{
			BFSDebug.w( "Bundle with null response code, assuming OK (known issue)" );
			r_val = 0;
		}
		else if( obj instanceof Integer )
			r_val = ( (Integer) obj ).intValue();
		else if( obj instanceof Long )
			r_val = (int)( ( (Long) obj ).longValue() );
		else
			BFSDebug.e( "Unexpected type for bundle response code." );
		return r_val;
	}

	//===================================================================================
	private int getResponseCodeFromIntent( Intent intent )
	{
		// Same decoding as getResponseCodeFromBundle, but read from the intent's extras.
		// onActivityResult calls it only after checking that the intent is not null.
		Object obj = intent.getExtras().get( RESPONSE_CODE );
		
		int r_val = -1;
		if( obj == null )
		{
			BFSDebug.w( "Intent with no response code, assuming OK (known issue)" );
			r_val = 0;
		}
		else if( obj instanceof Integer )
			r_val = ( (Integer) obj ).intValue();
		else if( obj instanceof Long )
			r_val = (int)( ( (Long) obj ).longValue() );
		else
			BFSDebug.e( "Unexpected type for intent response code." );
		return r_val;
	}
	


	//===================================================================================	
	//===================================================================================
	
	public boolean isBillingSupported()
	{
		synchronized( m_billingServiceLock )
		{
			return m_billingSupported;
		}
	}

	//===================================================================================
	public boolean isSubscriptionSupported()
	{
		synchronized( m_billingServiceLock )
		{
			return m_subscriptionsSupported;
		}
	}
	
	//===================================================================================
	public boolean canPurchase()
	{
		synchronized( m_billingServiceLock )
		{
			// Purchasing needs both a live binder and a successful in-app support check. After a
			// disconnect the binder is null again while m_billingSupported stays true.
			return m_billingService != null && m_billingSupported;
		}
	}

	
	//===================================================================================
	
	private static final int IAB_VERSION = 3;
	
	//===================================================================================
	
	public void init( final long handle )
	{
		// Both this check and the app-null check return before the slot is claimed, so these
		// replies go straight to the caller's own handle.
		if ( m_startupRequested )
		{
			nativeBillingServiceAvailable( createPlatformError( IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, "Init request already in flight." ), handle );
			return;
		}

		Application app = ApplicationContext.getMainApplicationInstance();
		if ( app == null )
		{
			nativeBillingServiceAvailable( createPlatformError( IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION ), handle );
			return;
		}

		if( !m_requestHandle.set( handle ) )
		{
			nativeBillingServiceAvailable( createPlatformError( IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, "Init request already in flight." ), handle );
			return;
		}
		
		// From here on the handle stays claimed until some path reports the outcome through
		// swap().get().
		m_startupRequested = true;
		
		m_serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected( ComponentName name )
			{
				// Only the binder is cleared and the flags keep their values, so canPurchase turns
				// false while isBillingSupported stays true.
				synchronized( m_billingServiceLock )
				{
					m_billingService = null;
				}
			}
			//===================================
			@Override
			public void onServiceConnected( ComponentName name, IBinder service )
			{
				// All of this runs under the lock, so the getters and the other service calls wait
				// until support has been checked and reported.
				synchronized( m_billingServiceLock )
				{
					// Init has been called. Deliver billing support to jni:
					m_billingService = IInAppBillingService.Stub.asInterface( service );
					String packageName = ApplicationContext.getMainApplicationInstance().getPackageName();
					try
					{
						// in-app billing must be supported; subscriptions are optional
						int response = m_billingService.isBillingSupported( IAB_VERSION, packageName, "inapp" );
						// On this failure m_billingSupported stays false, so canPurchase remains
						// false even though the binder is kept.
						if( response != IAP_RESPONSE_CODE_OK )
						{
							nativeBillingServiceAvailable( createPlatformError( IAP_RESPONSE_CODE_BILLING_UNAVAILABLE ), m_requestHandle.swap().get() );
							m_subscriptionsSupported = false;
							return;
						}
						
						// A failed subscription check is not an error: availability is still
						// reported as OK, with m_subscriptionsSupported left false.
						response = m_billingService.isBillingSupported( IAB_VERSION, packageName, "subs" );
						if( response == IAP_RESPONSE_CODE_OK )
							m_subscriptionsSupported = true;
					}
					catch( RemoteException re )
					{
					    nativeBillingServiceAvailable( createPlatformError( IAP_RESPONSE_CODE_REMOTE_EXCEPTION, re.getMessage() ), m_requestHandle.swap().get() );
						return;
					}
					nativeBillingServiceAvailable( null, m_requestHandle.swap().get() ); // use platform error of null to signal OK state.
					// Set after native has been told, and still inside the lock.
					m_billingSupported = true;
				}
			}
		};
		
		// Explicit intent for the billing service in the Play Store package. queryIntentServices
		// shows whether such a service exists before binding.
		Intent serviceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		serviceIntent.setPackage( "com.android.vending" );
		
		PackageManager pckgManager = app.getPackageManager();
		List<ResolveInfo> serviceList = pckgManager.queryIntentServices( serviceIntent, 0 );
		// With no matching service, BILLING_UNAVAILABLE is reported at once, while
		// m_startupRequested stays true, so init cannot be retried.
		if( !serviceList.isEmpty() )
		{
			// BIND_AUTO_CREATE starts the service if needed, and the outcome arrives
			// asynchronously in onServiceConnected.
			app.bindService( serviceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE );
		}
		else
		{
			nativeBillingServiceAvailable( createPlatformError( IAP_RESPONSE_CODE_BILLING_UNAVAILABLE ), m_requestHandle.swap().get() );
			// Relinquish our ownership of the handle (swap it with a release ), but don't do anything with what we got returned.
		}
	}
	
	//===================================================================================
	
	private static final int IAB_PURCHASE_REQUEST_CODE = 332254;
	
	//===================================================================================

	public void purchaseProduct( String product_id, String developer_user_id, long handle ) throws IntentSender.SendIntentException, RemoteException
	{
		// The outcome comes through nativePurchaseFinished: at once on an early failure, or later
		// from onActivityResult.
		doPurchase( product_id, developer_user_id, ITEM_TYPE_INAPP, handle );
	}
	
	//===================================================================================
	
	public void purchaseSubscription( String product_id, String developer_user_id, long handle )  throws IntentSender.SendIntentException, RemoteException
	{
		doPurchase( product_id, developer_user_id, ITEM_TYPE_SUBS, handle );
	}
	
	//===================================================================================
	
	private void doPurchase( String product_id, String developer_user_id, String item_type, final long handle )  throws IntentSender.SendIntentException, RemoteException
	{
		// Helper function used by purchaseProduct and purchaseSubscription
		
		synchronized( this )
		{
			// Claiming the slot and storing the item type happen together under this object's
			// monitor. A rejected request is answered on its own handle and leaves the outstanding
			// request untouched.
			if( !m_requestHandle.set( handle ) )
			{
				nativePurchaseFinished( createPlatformError( IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT ), null, handle );
				return;
			}
			
			m_purchaseRequestItemType = item_type;
		}

		Activity activity = ApplicationContext.getMainActivityInstance();
		if( activity == null )
		{
			// Each early failure releases the slot first, clears the item type, then reports on
			// the released handle, leaving no request outstanding.
			long _handle = m_requestHandle.swap().get();
			m_purchaseRequestItemType = "";
			nativePurchaseFinished( createPlatformError( IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL ), null, _handle );
			return;
		}
		
		// m_subscriptionsSupported stays false until onServiceConnected confirms subscriptions, so
		// a subscription purchase made before then is rejected here.
		if( item_type.equals( ITEM_TYPE_SUBS) && !m_subscriptionsSupported )
		{
			long _handle = m_requestHandle.swap().get();
			m_purchaseRequestItemType = "";
			nativePurchaseFinished( createPlatformError( IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED ), null, _handle );
		}
		else
		{
			try
			{
				Application app = ApplicationContext.getMainApplicationInstance();
				if ( app == null )
				{
					long _handle = m_requestHandle.swap().get();
					m_purchaseRequestItemType = "";
					nativePurchaseFinished( createPlatformError( IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION ), null, _handle );
					return;
				}
				
				Bundle buyIntentBundle = null;
				synchronized( m_billingServiceLock )
				{
					if( m_billingService == null )
					{
						long _handle = m_requestHandle.swap().get();
						m_purchaseRequestItemType = "";
						nativePurchaseFinished( createPlatformError( IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE ), null, _handle );
						return;
					}
					
					// The call runs while holding the lock, so the binder cannot be cleared
					// between the null check and its use.
					buyIntentBundle = m_billingService.getBuyIntent( IAB_VERSION, app.getPackageName(), product_id, item_type, developer_user_id );
				}
				
				int response = getResponseCodeFromBundle( buyIntentBundle );
				
				if( response != IAP_RESPONSE_CODE_OK )
				{
					PlatformError pe;
					// -1 means the code had an unexpected type and cannot index the message table,
					// so it becomes INVALID_BUNDLE_RESPONSE_CODE. Other codes, such as 7 for an
					// item already owned, are reported as they are.
					if( response == -1 )
						pe = createPlatformError( IAP_RESPONSE_CODE_INVALID_BUNDLE_RESPONSE_CODE );
					else
						pe = createPlatformError( response );

					long _handle = m_requestHandle.swap().get();
					// This path passes an empty Purchase rather than null and leaves
					// m_purchaseRequestItemType as set.
					nativePurchaseFinished( pe, new Purchase(), _handle );
				}
				else
				{
					PendingIntent pendingIntent = buyIntentBundle.getParcelable( RESPONSE_BUY_INTENT );
					// Opens the service's buy screen, and the handle stays claimed until
					// onActivityResult sees IAB_PURCHASE_REQUEST_CODE. The fill-in intent is
					// empty, and the zero mask and values change no flags.
					activity.startIntentSenderForResult(	pendingIntent.getIntentSender(), 
															IAB_PURCHASE_REQUEST_CODE, 
															new Intent(),
															Integer.valueOf( 0 ), 
															Integer.valueOf( 0 ), 
															Integer.valueOf( 0 ) );
				}
			}
			catch( IntentSender.SendIntentException sie )
			{
				// On either exception the slot is released and the exception is rethrown, so this
				// request gets no native callback.
				m_requestHandle.swap().get();
				m_purchaseRequestItemType = "";
				throw sie;
			}
			catch( RemoteException re )
			{
				m_requestHandle.swap().get();
				m_purchaseRequestItemType = "";
				throw re;
			}
		}
	}
	
	//===================================================================================
	//===================================================================================

	public PlatformError consumePurchase( Purchase purchase ) throws RemoteException
	{
		// Runs synchronously and returns the error instead of calling native, with null meaning
		// the purchase was consumed. A RemoteException from the service propagates to the caller.
		PlatformError pe = null;
		
		// Only "inapp" purchases can be consumed; a subscription gets INVALID_CONSUMPTION.
		if( !purchase.m_itemType.equals( "inapp" ) )
		{
			pe = createPlatformError( IAP_RESPONSE_CODE_INVALID_CONSUMPTION );
		}
		else
		{
			Application app = ApplicationContext.getMainApplicationInstance();
			if ( app == null )
			{
				pe = createPlatformError( IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION );
			}
			else
			{
				String purchase_token = purchase.getPurchaseToken();
				// Purchase stores an empty token when its JSON has neither token field, so both
				// null and empty are rejected before calling the service.
				if( purchase_token == null || purchase_token.equals( "" ) )
				{
					pe = createPlatformError( IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN );
				}
				else
				{
					synchronized( m_billingServiceLock )
					{
						if( m_billingService == null )
						{
							pe = createPlatformError( IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE );
						}
						else
						{
							// Any non-zero service response, for example 8 for an item not owned,
							// becomes the error with that code.
							int response = m_billingService.consumePurchase( IAB_VERSION, app.getPackageName(), purchase_token );
							if( response != IAP_RESPONSE_CODE_OK )
								pe = createPlatformError( response );
						}
					}
				}
			}
		}
		return pe;
	}
	

	//===================================================================================

	private static final int MAX_NUMBER_SKU_DETAILS_PER_REQUEST = 20;
	/**
	 * Bundle key names used in the requests to the billing service and when reading its replies
	 * and the purchase result intent.
	 */
	public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST	= "ITEM_TYPE_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST 		= "ITEM_ID_LIST";
	public static final String RESPONSE_CODE 					= "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA		= "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_ITEM_LIST 		= "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE			= "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST 	= "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN 		= "INAPP_CONTINUATION_TOKEN";
	public static final String RESPONSE_BUY_INTENT 				= "BUY_INTENT";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST 	= "DETAILS_LIST";
		
	/**
	 * Item type strings sent to the service and stored in Product and Purchase. consumePurchase
	 * compares against the literal "inapp" rather than this constant.
	 */
	public static final String ITEM_TYPE_INAPP 					= "inapp";
	public static final String ITEM_TYPE_SUBS					= "subs";
	
	/**
	 * Claims the slot, then queries on a new thread so the remote getSkuDetails calls do not block
	 * the caller. The result is reported by nativeGetProductsFinished from that thread.
	 */
	public void getProducts( final String[] productids, final String[] subscription_productids, final long handle )
	{
		synchronized( this )
		{
			if( !m_requestHandle.set( handle ) )
			{
				nativeGetProductsFinished( createPlatformError( IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT ), null, handle );
				return;
			}
		}
		
		Thread t = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<Product> products = new ArrayList<Product>();
				
				PlatformError pe = null;
				
				// An empty array skips its query. Subscriptions are queried only if the in-app
				// query succeeded, and products collected before an error are still sent with it.
				if( productids.length > 0 )
					pe = getProductDetails( ITEM_TYPE_INAPP,  productids, products );
				
				if( pe == null )
				{
					if( subscription_productids.length > 0 )
						pe = getProductDetails( ITEM_TYPE_SUBS, subscription_productids, products );
				}
				
				// The slot is released before the callback, so native code may start another
				// request from inside it.
				long _handle = m_requestHandle.swap().get();
				nativeGetProductsFinished( pe, products.toArray( new Product[ products.size() ] ), _handle );
			}
		} );
		t.start();
	}

	//===================================================================================
	
	private PlatformError getProductDetails( final String item_type, final String[] productids, final ArrayList<Product> products )
	{
		PlatformError pe = null;
		Application app = ApplicationContext.getMainApplicationInstance();
		if ( app == null )
		{
			pe = createPlatformError( IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION );
			return pe;
		}

		ArrayList<String> sourceArrayListProductIds = new ArrayList<String>( Arrays.asList( productids ) );

		// Queries at most 20 ids per request. For example, 45 ids become requests for indexes
		// 0–19, 20–39 and 40–44.
		for( int startingProductIdsIndex = 0; startingProductIdsIndex < sourceArrayListProductIds.size(); startingProductIdsIndex += MAX_NUMBER_SKU_DETAILS_PER_REQUEST )
		{
			int endingProductIdsIndex = startingProductIdsIndex + MAX_NUMBER_SKU_DETAILS_PER_REQUEST; // index that is 20 past the starting index
			if( endingProductIdsIndex > sourceArrayListProductIds.size() )
				endingProductIdsIndex = sourceArrayListProductIds.size();

			// subList returns a List view, so it is copied into an ArrayList, the type
			// putStringArrayList takes.
			ArrayList<String> requestListProductIds = new ArrayList<String>( sourceArrayListProductIds.subList( startingProductIdsIndex, endingProductIdsIndex ) );
			
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList( IAP.GET_SKU_DETAILS_ITEM_LIST, requestListProductIds );
		
			try
			{
				Bundle skuDetails;
				synchronized( m_billingServiceLock )
				{
					if( m_billingService == null )
					{
						// Returning here skips all remaining batches, the same as the break
						// statements below.
						return createPlatformError( IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE );
					}
					skuDetails = m_billingService.getSkuDetails( IAB_VERSION, app.getPackageName(), item_type, querySkus );
				}
				int bundle_response = getResponseCodeFromBundle( skuDetails );
				// A success code without the details list counts as BAD_RESPONSE, and the loop
				// stops at the first failing batch.
				if( skuDetails.containsKey( RESPONSE_GET_SKU_DETAILS_LIST ) && bundle_response == IAP_RESPONSE_CODE_OK )
				{
					ArrayList<String> responseList = skuDetails.getStringArrayList( RESPONSE_GET_SKU_DETAILS_LIST );
					for( String thisResponse : responseList )
					{
						Product product = new Product();
						// An entry whose JSON cannot be parsed is skipped without failing the
						// batch.
						if( product.SetProductDetails( item_type, thisResponse ) )
							products.add( product );
					}
				}
				else
				{
					if( bundle_response != IAP_RESPONSE_CODE_OK )
						pe = createPlatformError( bundle_response );
					else
						pe = createPlatformError( IAP_RESPONSE_CODE_BAD_RESPONSE );
					break;
				}
			}
			catch( RemoteException re )
			{
				pe = createPlatformError( IAP_RESPONSE_CODE_REMOTE_EXCEPTION, re.getMessage() );
				break;
			}
		}
		return pe;
	}
	


	//===================================================================================
	
	public void getPurchases( final long handle ) throws RemoteException , JSONException
	{
		// Runs on the caller's thread and does not use m_requestHandle, so it can overlap other
		// requests. Remote and JSON exceptions propagate to the caller instead of reaching native.
		ArrayList<Purchase> purchases = new ArrayList<Purchase>();
		
		PlatformError pe;
		pe = _getPurchases( ITEM_TYPE_INAPP, purchases );
		// Subscriptions are fetched only when the in-app fetch succeeded, and on an error the
		// purchases gathered so far are still passed along.
		if( pe == null )
			pe = _getPurchases( ITEM_TYPE_SUBS, purchases );
		
		nativeGetPurchasesFinished( pe, purchases.toArray( new Purchase[ purchases.size() ] ), handle );
	}
	
	//===================================================================================
	
	private PlatformError _getPurchases( String purchaseType, ArrayList<Purchase> purchases ) throws RemoteException, JSONException
	{
		// Pages through owned items of one type by following the continuation token. A failing
		// page returns its error, and entries from earlier pages stay in the list.
		Application app = ApplicationContext.getMainApplicationInstance();
		if ( app == null )
		{
			return createPlatformError( IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION );
		}

		String continueToken = null;

		do
		{
			Bundle response_bundle;
			synchronized( m_billingServiceLock )
			{
				if( m_billingService == null )
				{
					// Here a missing binder reports BILLING_UNAVAILABLE (3), whereas the other
					// queries report BILLING_SERVICE_NOT_AVAILABLE (11).
					return createPlatformError( IAP_RESPONSE_CODE_BILLING_UNAVAILABLE );
				}
				response_bundle = m_billingService.getPurchases( IAB_VERSION, app.getPackageName(), purchaseType, continueToken );
			}
			int response_code = getResponseCodeFromBundle( response_bundle );
			if( response_code != IAP_RESPONSE_CODE_OK )
			{
				return createPlatformError( response_code );
			}
			
			// All three lists must be present even though the item list is not read; if one is
			// missing, this item type fails with BAD_RESPONSE.
			if(    !response_bundle.containsKey( RESPONSE_INAPP_ITEM_LIST  )
				|| !response_bundle.containsKey( RESPONSE_INAPP_PURCHASE_DATA_LIST  )
				|| !response_bundle.containsKey( RESPONSE_INAPP_SIGNATURE_LIST  ) )
			{
				return createPlatformError( IAP_RESPONSE_CODE_BAD_RESPONSE );
			}
			
			ArrayList<String> purchaseDataList = response_bundle.getStringArrayList( RESPONSE_INAPP_PURCHASE_DATA_LIST );
			ArrayList<String> signatureList = response_bundle.getStringArrayList( RESPONSE_INAPP_SIGNATURE_LIST );
			
			for( int scan = 0; scan < purchaseDataList.size(); ++scan ) // SKU, SIG and DATA should have the same size.
			{
				String purchase_data	= purchaseDataList.get( scan );
				String signature 		= signatureList.get( scan );
				
				// A JSONException from malformed purchase data is not caught here, so it ends the
				// whole getPurchases call.
				Purchase purchase = new Purchase( purchaseType, purchase_data, signature );
				purchases.add( purchase );
			}
			
			// The first request sends a null token to get the first page, and a null or empty
			// token in a reply ends the loop.
			continueToken = response_bundle.getString( INAPP_CONTINUATION_TOKEN );
			
		} while( !TextUtils.isEmpty( continueToken ) );
		
		return null;
	}

	//===================================================================================
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Results with other request codes are ignored without touching the request slot.
		if( requestCode != IAB_PURCHASE_REQUEST_CODE )
		{
			return;
		}
		
		// A result arriving before init was ever called is rejected, while still releasing the
		// slot and reporting on the handle it held.
		if( !m_startupRequested )
		{
			long handle = m_requestHandle.swap().get();
			nativePurchaseFinished( createPlatformError( IAP_RESPONSE_CODE_INIT_NOT_REQUESTED, "onActivityResult called but init not requested" ), null, handle );
			return;
		}
		
		// Null data is reported as BAD_RESPONSE whatever the result code, including a
		// cancellation.
		if(	data == null )
        {
			long handle = m_requestHandle.swap().get();
			nativePurchaseFinished( createPlatformError( IAP_RESPONSE_CODE_BAD_RESPONSE ), null, handle );
        }
        else
        {
        	int responseFormIntent = getResponseCodeFromIntent( data );
        	String purchaseData = data.getStringExtra( IAP.RESPONSE_INAPP_PURCHASE_DATA );
        	String dataSignature = data.getStringExtra( IAP.RESPONSE_INAPP_SIGNATURE );

        	PlatformError pe = null;
        	Purchase purchase = new Purchase();
        	// RESULT_OK with response code 0 parses the purchase. Otherwise RESULT_CANCELED means
        	// user cancelled, and any other combination, such as RESULT_OK with code 7, reports
        	// the intent's code.
        	if (resultCode == Activity.RESULT_OK && responseFormIntent == IAP.IAP_RESPONSE_CODE_OK )
        	{
                if ( purchaseData == null || dataSignature == null )
                {
        			pe = createPlatformError( IAP_RESPONSE_CODE_NULL_DATA_RESPONSE_FOR_PURCHASE );
                }
                else
                {
                	try 
                	{
                		// The item type saved by doPurchase is stamped on the Purchase, since the
                		// constructor does not take the type from the JSON.
                		purchase = new Purchase( m_purchaseRequestItemType, purchaseData, dataSignature );
					} 
                	catch( JSONException je ) 
                	{
                		// On a parse failure, the empty Purchase created above is still sent along
                		// with the error.
                		pe = createPlatformError( IAP_RESPONSE_CODE_JSON_EXCEPTION_PARSING_PURCHASE_DATA, je.getMessage() );
					}
                }
            }
        	else if ( resultCode == Activity.RESULT_CANCELED ) 
        	{
    			pe =  createPlatformError( IAP_RESPONSE_CODE_USER_CANCELED );
            }
        	else
        	{
    			pe =  createPlatformError( responseFormIntent );
            }
        	// Every path where data is present ends in this single report, so the slot is released
        	// once per result.
        	long handle = m_requestHandle.swap().get();
			nativePurchaseFinished( pe, purchase, handle );
        }
	}
	
}
