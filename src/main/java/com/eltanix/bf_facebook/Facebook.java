/*
 * Connects native code to the Facebook Android SDK for login, permission requests, link sharing,
 * app requests, friend lists, profile photos, scores and app event logging. Results go back
 * through static native callbacks, each tagged with the long handle the caller passed in. Login,
 * refresh, share and app-request calls keep that handle in the shared m_handle slot and refuse an
 * overlapping call with REQUEST_IN_FLIGHT; the Graph-only calls carry the handle through their
 * closures instead. Permission requests run through PermissionAction, which parks itself in
 * m_permissionAction so the single login callback from setUpCallbacks can tell a permission grant
 * from a plain login. enable must run before the rest, because it initialises the SDK and creates
 * the callback manager and event logger that later calls use.
 */
package com.eltanix.bf_facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.bf_core.utility.BundleToJson;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a lifecycle listener when constructed, so activity results, resumes and stops
 * reach the SDK. Every reply to native goes through the static native methods at the end of the
 * class.
 */
@SuppressLint("unused")
public class Facebook extends LifecycleListener {

	// App request filters, share modes and photo sizes
	public static final int AppRequestFilterNone		= 0;
	/**
	 * Values for sendAppRequest's filter argument. Any value other than 1 or 2, including
	 * AppRequestFilterNone, adds no filter to the request.
	 */
	public static final int AppRequestFilterUsers		= 1;
	public static final int AppRequestFilterNonUsers	= 2;

	/**
	 * Selects the branch taken in shareLinkContent: 0 shows a ShareDialog, 1 is answered with
	 * NOT_SUPPORTED, and 2 posts through ShareApi after asking for the publish permission.
	 */
	public static final int ShareLinkContentMode_ShareDialog	= 0;
	public static final int ShareLinkContentMode_MessageDialog	= 1;
	public static final int ShareLinkContentMode_NoUI			= 2;

	/**
	 * Sent as the Graph "type" parameter by loadFriendPhoto. A size string that matches none of
	 * these falls back to small.
	 */
	public static final String PhotoSizeSmall		= "small";
	public static final String PhotoSizeNormal		= "normal";
	public static final String PhotoSizeLarge		= "large";
	public static final String PhotoSizeSquare		= "square";

	// Facebook permissions
	public static final String UserFriendsPermission						= "user_friends";
	/**
	 * Asked for at login only when the birthday query is enabled.
	 */
	private static final String UserBirthdayPermission						= "user_birthday";
	/**
	 * A PermissionAction whose set contains this value logs in with publish permissions instead of
	 * read permissions.
	 */
	private static final String PublishPermission							= "publish_actions";			// used for sharing and scores

	// fields
	private static final String FieldsKey									= "fields";
	/**
	 * Field list for the /me request. loadMe appends birthday when the birthday query is enabled,
	 * giving first_name,last_name,name,id,gender,token_for_business,birthday.
	 */
	private static final String MeFieldsValue								= "first_name,last_name,name,id,gender,token_for_business";
	private static final String MeFieldsValueBirthday						= "birthday";

	// Graph API Endpoints
	private static final String MeScoresGraphEndpoint						= "/me/scores";

	// Permission Requests
	protected PermissionAction m_permissionAction = null;

	// Member vars
	private String m_appId																					= "";
	/**
	 * Created once in setUpCallbacks. onActivityResult forwards to it, and the share and game
	 * request dialogs register their callbacks on it, so those callbacks get no results before
	 * enable has run.
	 */
	private CallbackManager m_callbackManager																= null;
	/**
	 * Single slot for the handle of the login, refresh, share or app-request call in progress. set
	 * fails while another call holds it, which those methods report as REQUEST_IN_FLIGHT; replies
	 * retrieve the handle through swap().
	 */
	private NativeHandle m_handle																			= new NativeHandle();
	private boolean m_queryBirthday																			= false;
	/**
	 * Created in enable. The logging methods below call it directly, so they depend on enable
	 * having run first.
	 */
	private AppEventsLogger m_appEventsLogger = null;
	/**
	 * Makes enable run its setup only on the first call.
	 */
	private boolean m_enabled = false;
	/**
	 * Order in which shareLinkContent tries ShareDialog modes; the first mode that canShow accepts
	 * is used. The default list holds AUTOMATIC alone.
	 */
	private ArrayList<ShareDialog.Mode> m_shareDialogPriorityList = new ArrayList<ShareDialog.Mode>(Arrays.asList(ShareDialog.Mode.AUTOMATIC));

	/**
	 * Stores the app id used for app activation, the deferred link fetch and the friend-scores
	 * path, then registers for lifecycle events. The SDK itself is not touched until enable.
	 */
	public Facebook(String app_id, boolean queryBirthday) {
		m_appId = app_id;
		m_queryBirthday = queryBirthday;
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
	}

	// Functions
	public synchronized void enable() {
		// enable is synchronized and the flag is checked and set inside it, so a second call, even
		// from another thread, does nothing.
		if (!m_enabled)
		{
			m_enabled = true;
			// The main activity serves as the SDK context for initialisation, the event logger and
			// the deferred link fetch, so enable needs that activity to exist.
			final Activity activity = ApplicationContext.getMainActivityInstance();

			// The native side learns that the SDK finished initialising only through this static
			// callback, which carries no handle.
			FacebookSdk.sdkInitialize(activity, new FacebookSdk.InitializeCallback(){
				@Override
				public void onInitialized()
				{
					Facebook.nativeSDKInitializedCallback();
				}
			});

			// Must run before any login or dialog so their results have a callback manager to land
			// in.
			setUpCallbacks();

			//subscribe for methods that use the application events logger
			m_appEventsLogger = AppEventsLogger.newLogger(activity);

			// set up deferred app links listener
			AppLinkData.fetchDeferredAppLinkData(activity,
				m_appId,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						// appLinkData is null when there is no deferred link, and then nothing is
						// dispatched.
						if (appLinkData != null)
						{
							try {
								// The link's argument bundle is flattened to JSON and appended to
								// the target URI as the al_applink_data query parameter, so the
								// URL handlers receive the target and its link data in one value.
								JSONObject app_link_data = BundleToJson.parseBundle(appLinkData.getArgumentBundle());
								String app_link_data_json_string = app_link_data.toString();

								Uri deferred_app_link_uri = appLinkData.getTargetUri().buildUpon()
									.appendQueryParameter("al_applink_data", app_link_data_json_string)
									.build();

								ApplicationContext.getLifecycleProvider().onHandleUrl(new Url(deferred_app_link_uri));
							}
							catch(Exception e) {
								BFSDebug.e(e.toString());
							}
						}
					}
				});

			// Records an app activation for the configured app id.
			AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);

			// Disable app events and logging limiting by default.
			// User can optionally enable this through setLimitEventAndDataUsage.
			FacebookSdk.setLimitEventAndDataUsage(activity, false);
		}
	}

	/**
	 * Forwards to the callback manager so login, permission and dialog results reach their
	 * callbacks. Before enable there is no manager and the result is ignored.
	 */
	@Override
	synchronized public void onActivityResult(int request, int code, Intent data){
		if (m_callbackManager != null){
			m_callbackManager.onActivityResult(request, code, data);
		}
	}

	@Override
	public synchronized void onActivityResume(boolean isInitialLaunch) {
		// Skipped on the initial launch, since enable already activates the app then; later
		// resumes re-activate only once enable has run.
		if (!isInitialLaunch && true == m_enabled) {
			AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);
		}
	}

	@Override
	public synchronized void onActivityStop() {
		// The logger exists only after enable, so a stop before that does nothing.
		if (m_appEventsLogger != null) {
			AppEventsLogger.onContextStop();
		}
	}

	/**
	 * Registers one login callback that serves both plain logins and permission requests.
	 * m_permissionAction picks the path: null means a login, answered through nativeLoginCallback
	 * after /me loads, otherwise the pending action is finished. A second call does nothing
	 * because the manager already exists.
	 */
	private void setUpCallbacks() {
		if (m_callbackManager == null){
			m_callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(m_callbackManager,
					new FacebookCallback<LoginResult> () {
						@Override
						public void onSuccess(LoginResult loginResult) {
							// Are we asking for permissions, or just logging in?
							if (m_permissionAction == null) {
								// Success is reported only after /me loads and fills the cache, so
								// getLoggedInPerson is non-null by the time native hears of it.
								loadMe(new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject 	meObj, GraphResponse	response) {
										if (response.getError() != null) {
											nativeLoginCallback(
												FacebookResponse.createPlatformError(
														FacebookResponse.PLATFORM_ERROR,
														"GraphRequest Failed: " + response.getError().getErrorMessage()),
														m_handle.swap().get());
										}
										else {
											try {
												// Both views are built from the same /me JSON. If
												// either constructor throws, the cache keeps its old
												// contents and INTERNAL_ERROR is reported.
												Person me = new Person(meObj);
												PersonExtended meExtended = new PersonExtended(meObj);
												CacheMeData(me,meExtended);
												nativeLoginCallback(null, m_handle.swap().get());
											}
											catch (JSONException e) {
												nativeLoginCallback(
														FacebookResponse.createPlatformError(
																FacebookResponse.INTERNAL_ERROR,
																"JSON parsing failed: " + e.getMessage()),
														m_handle.swap().get());
											}
										}
									}
								});
							}
							else {
								// Granted permissions finish the pending action without reloading
								// /me.
								finishPermissionAction(null);
							}
						}
						@Override
						public void onCancel() {
							if (m_permissionAction == null){
								nativeLoginCallback(
										FacebookResponse.createPlatformError(
												FacebookResponse.CANCELED),
												m_handle.swap().get());
							}
							else{
								// On a cancelled permission request the requested but ungranted
								// permissions are first recorded as declined, so later calls to
								// hasPermissionBeenDeclined, such as the one in loadFriends, see
								// them.
								updateAccessToken();
								finishPermissionAction(FacebookResponse.createPlatformError(FacebookResponse.PERMISSION_DENIED));
							}
						}
						@Override
						public void onError(FacebookException exception) {
							if (m_permissionAction == null) {
								nativeLoginCallback(
										FacebookResponse.createPlatformError(
												FacebookResponse.PLATFORM_ERROR,
												"Failed to log in: " + exception.getMessage()),
												m_handle.swap().get());
							}
							else{
								// The message differs by path: Failed to get permission here,
								// against Failed to log in for a plain login.
								finishPermissionAction(
									FacebookResponse.createPlatformError(
											FacebookResponse.PLATFORM_ERROR,
											"Failed to get permission: " + exception.getMessage()));
							}
						}
					});
		}
	}

	/**
	 * The slot is cleared before onComplete runs, so a completion that starts another
	 * PermissionAction is not refused as already asking for permission.
	 */
	synchronized private void finishPermissionAction(PlatformError error) {
		PermissionAction permissionAction = m_permissionAction;
		m_permissionAction = null;
		permissionAction.onComplete(error);
	}

	// Marks requested permissions that were not granted as declined on the current token.
	synchronized private void updateAccessToken() {
		AccessToken currentToken = AccessToken.getCurrentAccessToken();
		Set<String> currentDeclinedPermissions = (currentToken != null) ? currentToken.getDeclinedPermissions() : null;

		// Nothing changes without a token, or when every requested permission is already declined.
		// Example: requested {publish_actions}, declined {}, granted {public_profile} gives a new
		// token with the same grants and declined {publish_actions}.
		if (currentToken == null
				|| (currentDeclinedPermissions != null
					&& currentDeclinedPermissions.containsAll(m_permissionAction.RequestedPermissions))){
			return;
		}

		HashSet<String> combinedDeclinedPermissions;
		// A new set is built, copying any existing declines, so the set returned by the current
		// token is never added to.
		if (currentDeclinedPermissions == null || currentDeclinedPermissions.size() == 0) {
			combinedDeclinedPermissions = new HashSet<String>();
		}
		else{
			combinedDeclinedPermissions = new HashSet<String>(currentDeclinedPermissions);
		}

		Set<String> currentGrantedPermissions = currentToken.getPermissions();

		for (String permission : m_permissionAction.RequestedPermissions){
			if (!currentGrantedPermissions.contains(permission)){
				combinedDeclinedPermissions.add(permission);
			}
		}

		// Everything but the declined set is taken over from the current token, and the new token
		// then replaces it as current.
		AccessToken newToken = new AccessToken(currentToken.getToken(),
										currentToken.getApplicationId(),
										currentToken.getUserId(),
										currentGrantedPermissions,
										combinedDeclinedPermissions,
										currentToken.getSource(),
										currentToken.getExpires(),
										currentToken.getLastRefresh());
		AccessToken.setCurrentAccessToken(newToken);
	}

	public void setLimitEventAndDataUsage(boolean shouldLimit) {
		// Uses the main activity as the SDK context. enable sets this to false, so a call here
		// before enable can be undone by it.
		Activity activity = ApplicationContext.getMainActivityInstance();
		FacebookSdk.setLimitEventAndDataUsage(activity, shouldLimit);
	}

	public boolean getLimitEventAndDataUsage() {
		Activity activity = ApplicationContext.getMainActivityInstance();
		return FacebookSdk.getLimitEventAndDataUsage(activity);
	}

	/**
	 * Returns the cache only while an access token exists, so once the token is gone a stale cache
	 * is hidden even before it is cleared.
	 */
	public Person getLoggedInPerson() {
		if (null == AccessToken.getCurrentAccessToken()) {
			return null;
		}
		return m_cachedMe;
	}

	/**
	 * Reloads /me into the cache. The checks run in order: not logged in, a call already in
	 * flight, then no network. The first two reply to the handle argument directly because the
	 * slot was not claimed for this call; from the network check on, the reply uses the claimed
	 * slot.
	 */
	public void refreshLoggedInPerson(final long handle) {
		if (getLoggedInPerson() == null) {
			nativeRefreshLoggedInPersonCallback(
				FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN),
				handle);
		}
		else if (!m_handle.set(handle)) {
			nativeRefreshLoggedInPersonCallback(
				FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT),
				handle);
		}
		else if (!Information.isConnectedToNetwork()) {
			nativeRefreshLoggedInPersonCallback(
				FacebookResponse.createPlatformError(FacebookResponse.NO_NETWORK_CONNECTION),
				m_handle.swap().get());
		}
		else {
			loadMe(new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject  meObj, GraphResponse response) {
					if (response.getError() != null) {
						// A Graph error with no token left means the session is gone, so the cache
						// is cleared and NOT_LOGGED_IN is reported instead of the Graph message.
						if (AccessToken.getCurrentAccessToken() == null) {
							clearCachedMe();
							nativeRefreshLoggedInPersonCallback(
									FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN),
									m_handle.swap().get());
						}
						else {
							nativeRefreshLoggedInPersonCallback(
									FacebookResponse.createPlatformError(
										FacebookResponse.PLATFORM_ERROR,
										"GraphRequest Failed: " + response.getError().getErrorMessage()),
									m_handle.swap().get());
						}
					}
					else {
						try {
							Person me = new Person(meObj);
							PersonExtended meExtended = new PersonExtended(meObj);
							CacheMeData(me, meExtended);
							nativeRefreshLoggedInPersonCallback(null, m_handle.swap().get());
						}
						catch (JSONException e) {
							nativeRefreshLoggedInPersonCallback(
									FacebookResponse.createPlatformError(
											FacebookResponse.INTERNAL_ERROR,
											"JSON parsing failed: " + e.getMessage()),
									m_handle.swap().get());
						}
					}
				}
			});
		}
	}

	/**
	 * Logs in, reusing an existing token when /me still loads with it. silent forbids showing
	 * login UI: without a usable token it replies NOT_LOGGED_IN. Otherwise the login UI is posted
	 * to the main thread and the outcome arrives through the callback from setUpCallbacks, which
	 * replies to the handle held in the slot.
	 */
	public void login(final boolean silent, long handle) {
		if (!m_handle.set(handle)) {
			nativeLoginCallback(
					FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT),
					handle);
		}
		else if (!Information.isConnectedToNetwork()) {
			nativeLoginCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NO_NETWORK_CONNECTION),
					m_handle.swap().get());
		}
		else {
			final Runnable doLogin = new Runnable() {
				@Override
				public void run() {
					// permissions stays null unless the birthday query is on; then user_birthday
					// is the only permission named at login.
					Set<String> permissions = null;
					if (m_queryBirthday) {
						permissions = new HashSet<String>(Arrays.asList(UserBirthdayPermission));
					}
					LoginManager.getInstance().logInWithReadPermissions(ApplicationContext.getMainActivityInstance(), permissions);
				}
			};

			GraphRequest.GraphJSONObjectCallback loadMeCompletion =
				new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject	meObj, GraphResponse	response) {
					if (response.getError() != null) {
						// The token vanished during the /me request. A non-silent login moves on
						// to the login UI and keeps the claimed slot for the login callback to
						// answer.
						if (AccessToken.getCurrentAccessToken() == null) {
							if (!silent) {
								ApplicationContext.getMainHandlerInstance().post(doLogin);
							}
							else {
								clearCachedMe();
								nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), m_handle.swap().get());
							}
						}
						else {
							nativeLoginCallback(
									FacebookResponse.createPlatformError(
										FacebookResponse.PLATFORM_ERROR,
										"GraphRequest Failed: " + response.getError().getErrorMessage()),
									m_handle.swap().get());
						}
					}
					else {
						try {
							Person me = new Person(meObj);
							PersonExtended meExtended = new PersonExtended(meObj);
							CacheMeData(me,meExtended);
							nativeLoginCallback(null, m_handle.swap().get());
						}
						catch (JSONException e) {
							nativeLoginCallback(
								FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + e.getMessage()),
								m_handle.swap().get());
						}
					}
				}
			};

			if (AccessToken.getCurrentAccessToken() != null) {
				// Check that our facebook token is still valid, in case the user logged out of facebook
				loadMe(loadMeCompletion);
			}
			else if (silent) {
				// A silent login without a token clears any stale cache before reporting
				// NOT_LOGGED_IN.
				clearCachedMe();
				nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), m_handle.swap().get());
			}
			else {
				// The login UI is started from the main handler, not from the calling thread.
				ApplicationContext.getMainHandlerInstance().post(doLogin);
			}
		}
	}
	/**
	 * Sends the /me request with the current token through an asynchronous batch. The field list
	 * is rebuilt on each call, and the caller's callback does all handle bookkeeping.
	 */
	private void loadMe(GraphRequest.GraphJSONObjectCallback loadMeCompletion) {
		GraphRequest request =
				GraphRequest.newMeRequest(
						AccessToken.getCurrentAccessToken(),
						loadMeCompletion);

		Bundle parameters = new Bundle();

		String fieldsValue = this.MeFieldsValue;
		if (true == m_queryBirthday) {
			fieldsValue += "," + this.MeFieldsValueBirthday;
		}
		parameters.putString(this.FieldsKey, fieldsValue);

		request.setParameters(parameters);
		GraphRequest.executeBatchAsync(request);
	}
	/**
	 * The logout and cache clearing are posted to the main thread and so happen after this
	 * returns; no reply goes to native.
	 */
	@SuppressLint("unused")
	public void logout() {
		ApplicationContext.getMainHandlerInstance().post(
			new Runnable() {
				@Override
				public void run() {
					LoginManager.getInstance().logOut();
					clearCachedMe();
				}
			});
	}

	/**
	 * The token is read only after getLoggedInPerson has confirmed that one exists, so a
	 * logged-out state returns null.
	 */
	@SuppressLint("unused")
	public String getAccessToken() {
		return getLoggedInPerson() == null ? null : AccessToken.getCurrentAccessToken().getToken();
	}

	/**
	 * Filled by each successful /me load and emptied on logout or when a session turns out to be
	 * gone; readers see it only while a token exists.
	 */
	private Person m_cachedMe = null;
	private PersonExtended m_cachedMeExtended = null;

	/**
	 * A null person leaves both fields as they are, and a null extended view keeps the previous
	 * extended data.
	 */
	synchronized private void CacheMeData(Person mePerson, PersonExtended meExtended) {
		if (mePerson != null) {
			m_cachedMe = mePerson;
			if (meExtended != null) {
				m_cachedMeExtended = meExtended;
			}
		}
	}

	synchronized public PersonExtended getMeExtended() {
		if (null == AccessToken.getCurrentAccessToken()) {
			return null;
		}
		return m_cachedMeExtended;
	}

	synchronized private void clearCachedMe() {
		m_cachedMe = null;
		m_cachedMeExtended = null;
	}

	/**
	 * False when there is no token; otherwise checks the current token's declined set, which
	 * updateAccessToken may have extended.
	 */
	synchronized public boolean hasPermissionBeenDeclined(String permission) {
		boolean rval = false;
		AccessToken currentToken = AccessToken.getCurrentAccessToken();
		if (currentToken != null && currentToken.getDeclinedPermissions().contains(permission)){
			rval = true;
		}
		return rval;
	}

	// share
	@SuppressLint("unused")
	public void setShareDialogModePriorityList(String[] priority_list)
	{
		// Replaces the whole list. Each string must equal a ShareDialog.Mode constant name such as
		// AUTOMATIC, or valueOf throws with the list only partly rebuilt. An empty array leaves no
		// mode, and the dialog path in shareLinkContent then reports INTERNAL_ERROR.
		m_shareDialogPriorityList = new ArrayList<ShareDialog.Mode>();

		for (String val : priority_list)
		{
			m_shareDialogPriorityList.add(ShareDialog.Mode.valueOf(val));
		}
	}

	/**
	 * Shares a link. The checks run in order: logged in, a quote with silent sharing refused as
	 * NOT_SUPPORTED, then claiming the slot; the first two reply to the handle argument. Only
	 * silent sharing asks for the publish permission first. Empty strings leave a field out of the
	 * content, while a null string throws at isEmpty.
	 */
	@SuppressLint("unused")
	public void shareLinkContent(final String title, final String description, final String quote, final String contentUrl, final String imageUrl, final int shareMode, final long handle) {
		if (getLoggedInPerson() == null) {
			nativeResponseCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN),
					handle);
		}
		else if (shareMode == ShareLinkContentMode_NoUI && !quote.isEmpty()){
			nativeResponseCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Quote text not supported for silent sharing."),
					handle);
		}
		else if (!m_handle.set(handle)) {
			nativeResponseCallback(
					FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT),
					handle);
		}
		else {
			final PermissionAction action =
				new PermissionAction(
						new HashSet<String>(Arrays.asList(PublishPermission))) {
					@Override
					public void onComplete(PlatformError error) {
						// Permission errors arrive here from getPermissions or from the login
						// callback, and are passed on to the handle held in the slot.
						if (error != null) {
							nativeResponseCallback(error, m_handle.swap().get());
						}
						else {
							// The content is built and shown from the main handler, using the main
							// activity for the dialog.
							ApplicationContext.getMainHandlerInstance().post(
								new Runnable() {
									@Override
									public void run() {
										Activity activity = ApplicationContext.getMainActivityInstance();

										ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
										// Each field is set only when its string is non-empty; for
										// example an empty imageUrl leaves the image unset instead
										// of parsing an empty URI.
										if (!title.isEmpty()){
											builder.setContentTitle(title);
										}
										if (!description.isEmpty()){
											builder.setContentDescription(description);
										}
										if (!contentUrl.isEmpty()){
											builder.setContentUrl(Uri.parse(contentUrl));
										}
										if (!imageUrl.isEmpty()){
											builder.setImageUrl(Uri.parse(imageUrl));
										}
										if (!quote.isEmpty()){
											builder.setQuote(quote);
										}

										ShareLinkContent linkContent = builder.build();

										FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
											@Override
											public void onCancel() {
												nativeResponseCallback(
														FacebookResponse.createPlatformError(FacebookResponse.CANCELED),
														m_handle.swap().get());
											}

											@Override
											public void onError(FacebookException exception) {
												nativeResponseCallback(
														FacebookResponse.createPlatformError(
																FacebookResponse.PLATFORM_ERROR,
																"Sharing Failed: " + exception.getMessage()),
														m_handle.swap().get());
											}

											@Override
											public void onSuccess(Sharer.Result result) {
												// In message dialog mode a missing post id counts as cancelled.
												PlatformError error = null;
												if (shareMode == ShareLinkContentMode_MessageDialog && result.getPostId() == null) {
													error = FacebookResponse.createPlatformError(FacebookResponse.CANCELED);
												}

												nativeResponseCallback(error, m_handle.swap().get());
											}
										};

										switch (shareMode) {
											case ShareLinkContentMode_ShareDialog: // Regular sharing
												ShareDialog shareDialog = new ShareDialog(activity);
												shareDialog.registerCallback(m_callbackManager, callback);

												// AUTOMATIC is only a starting value, since show
												// runs only after a mode from the priority list
												// passes canShow. With the list [NATIVE, WEB], if
												// canShow rejects NATIVE and accepts WEB, WEB is
												// used.
												ShareDialog.Mode dialogShareMode = ShareDialog.Mode.AUTOMATIC;

												boolean validShareModeFound = false;
												for (ShareDialog.Mode mode : m_shareDialogPriorityList)
												{
													if(true == shareDialog.canShow(linkContent, mode))
													{
														dialogShareMode = mode;
														validShareModeFound = true;
														break;
													}
												}

												if (!validShareModeFound)
												{
													nativeResponseCallback(
														FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "No valid share modes for Share Dialog could be found."),
														m_handle.swap().get());
												}
												else
												{
													shareDialog.show(linkContent, dialogShareMode);
												}

												break;
											case ShareLinkContentMode_MessageDialog:
												nativeResponseCallback(
													FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Messanger Sharing not supported."),
													m_handle.swap().get());
												break;
											case ShareLinkContentMode_NoUI: // Silent sharing
												// Silent sharing posts through ShareApi with the
												// same callback, so its cancel, error and success
												// replies take the same path as the dialog's.
												ShareApi.share(linkContent, callback);
												break;
										}

									} // void run
								}); //final Runnable
						}
					}
				};

				// Both branches run on the main thread. Dialog modes call onComplete(null) at
				// once; silent sharing first goes through getPermissions for publish_actions.
				ApplicationContext.getMainHandlerInstance().post(new Runnable() {
					@Override
					public void run() {
						if (shareMode == ShareLinkContentMode_NoUI) {
							action.getPermissions();
						}
						else {
							action.onComplete(null);
						}
					}
				});
		}
	}

	/**
	 * Turns the filter into a filters bundle entry, which the private overload maps back to a
	 * GameRequestContent filter; 0 or any other unknown value sends no filter.
	 */
	@SuppressLint("unused")
	public void sendAppRequest(final String message, final String data, final int filter, final long handle)
	{
		Bundle params = new Bundle();

		if (AppRequestFilterUsers == filter)
		{
			params.putString("filters", "app_users");
		}
		else if (AppRequestFilterNonUsers == filter)
		{
			params.putString("filters", "app_non_users");
		}

		sendAppRequest(params, message, data, handle);
	}

	@SuppressLint("unused")
	public void sendAppRequestTo(final String facebookId, final String message, final String data, final long handle)
	{
		// A single id goes through the multi-recipient path, where a one-element array becomes a
		// to entry.
		sendAppRequestToMultiple(new String[] {facebookId}, message, data, handle);
	}

	public void sendAppRequestToMultiple(final String[] facebookIds, final String message, final String data, final long handle)
	{
		// Null or empty ids send a request with no recipients. One id goes in to; several are
		// joined with commas into recipients, so {a, b, c} becomes a,b,c and is split back on
		// commas later. An id that itself contains a comma would therefore come back as two.
		Bundle params = new Bundle();

		if (null != facebookIds && facebookIds.length > 0)
		{
			if (1 == facebookIds.length)
			{
				params.putString("to", facebookIds[0]);
			}
			else // > 1
			{
				StringBuilder sb = new StringBuilder();

				int count = 0;
				for (final String facebookId : facebookIds)
				{
					if (count > 0)
					{
						sb.append(",");
					}

					sb.append(facebookId);
					++count;
				}

				params.putString("recipients", sb.toString());
			}
		}

		sendAppRequest(params, message, data, handle);
	}

	/**
	 * Checks login, claims the slot, then builds and shows a GameRequestDialog on the main thread.
	 * Cancel, error and success each reply to the handle held in the slot.
	 */
	private void sendAppRequest(final Bundle parameters, final String message, final String data, final long handle) {
		if (getLoggedInPerson() == null) {
			nativeResponseCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN),
					handle);
		}
		else if (!m_handle.set(handle)) {
			nativeResponseCallback(
					FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT),
					handle);
		}
		else
		{
			ApplicationContext.getMainHandlerInstance().post(
				new Runnable(){
					@Override
					public void run(){
						Activity activity = ApplicationContext.getMainActivityInstance();
						if (ShareDialog.canShow(ShareLinkContent.class)) {
							GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);

							gameRequestDialog.registerCallback(m_callbackManager,
							new FacebookCallback<GameRequestDialog.Result>() {
								@Override
								public void onCancel() {
									nativeResponseCallback(
											FacebookResponse.createPlatformError(FacebookResponse.CANCELED),
											m_handle.swap().get());
								}
								@Override
								public void onError(FacebookException exception) {
									nativeResponseCallback(
											FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR,
													"App Request Failed: " + exception.getMessage()),
													m_handle.swap().get());
								}
								@Override
								public void onSuccess(GameRequestDialog.Result result) {
									// Any completed request counts as success.
									nativeResponseCallback(null, m_handle.swap().get());
								}
							});

							GameRequestContent.Builder builder =
								new GameRequestContent.Builder()
									.setMessage(message)
									.setData(data);

							// Any filters value other than app_users maps to APP_NON_USERS; the
							// public overload only ever stores those two strings.
							if (parameters.containsKey("filters"))
							{
								if (true == parameters.getString("filters").equals("app_users"))
								{
									builder.setFilters(GameRequestContent.Filters.APP_USERS);
								}
								else
								{
									builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
								}
							}

							if (parameters.containsKey("to"))
							{
								builder.setTo(parameters.getString("to"));
							}

							if (parameters.containsKey("recipients"))
							{
								// The recipients are recovered by splitting the joined string on
								// commas, giving one entry per id.
								builder.setRecipients(new ArrayList<String>(Arrays.asList(parameters.getString("recipients").split(","))));
							}

							GameRequestContent newGameRequestContent = builder.build();

							gameRequestDialog.show(newGameRequestContent);
						}
						else{
							nativeResponseCallback(
									FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Facebook app needs to be installed for sharing."),
									m_handle.swap().get());
						}

					} // void run
				});
		}
	}

	// Get user photo
	@SuppressLint("unused")
	public void loadFriendPhoto(String facebookId, String size, long handle) {
		// Size names select the Graph picture type. Anything unrecognised, including null,
		// requests small, because the equals calls are made on the constants.
		Bundle parameters = new Bundle();

		if (PhotoSizeSquare.equals(size)) {
			parameters.putString("type", PhotoSizeSquare);
		}
		else if (PhotoSizeNormal.equals(size)) {
			parameters.putString("type", PhotoSizeNormal);
		}
		else if (PhotoSizeLarge.equals(size)) {
			parameters.putString("type", PhotoSizeLarge);
		}
		else {
			parameters.putString("type", PhotoSizeSmall);
		}
		_loadFriendPhotoAuthenticated(facebookId, parameters, handle);
	}

	/**
	 * The dimensions are sent as decimal strings with no type, so 200 by 150 becomes width=200 and
	 * height=150.
	 */
	@SuppressLint("unused")
	public void loadFriendPhoto(String facebookId, int width, int height, long handle) {
		Bundle parameters = new Bundle();
		parameters.putString("width", Integer.toString(width));
		parameters.putString("height", Integer.toString(height));
		_loadFriendPhotoAuthenticated(facebookId, parameters, handle);
	}

	/**
	 * Needs user_friends, then asks Graph for the picture as JSON and downloads the URL it names
	 * on a background task. The handle slot is not used here, so the handle travels through the
	 * closures and several photo loads may overlap.
	 */
	private void _loadFriendPhotoAuthenticated(final String facebookId, final Bundle parameters, final long handle) {
		if (getLoggedInPerson() == null) {
			nativeLoadFriendPhotoCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN),
					null,
					handle);
		}
		else {
			final PermissionAction action =
				new PermissionAction(
					new HashSet<String>(Arrays.asList(UserFriendsPermission)))
						{
						@Override
						public void onComplete(PlatformError error) {
							if (error != null) {
								nativeLoadFriendPhotoCallback(error, null, handle);
							}
							else {
								// facebookId is put into the path as given, so 1234 gives
								// /1234/picture.
								final String graphPath = "/" + facebookId + "/picture";

								GraphRequest request =
									GraphRequest.newGraphPathRequest(
											AccessToken.getCurrentAccessToken(),
											graphPath,
											new GraphRequest.Callback () {
												@Override
												public void onCompleted(GraphResponse response) {
													if (response.getError() == null) {
														// JSONObject instead of JSONArray
														try {
														// The picture answer is one object under data whose
														// url field is downloaded; an empty url is reported
														// as INTERNAL_ERROR with no message.
														JSONObject data = response.getJSONObject().getJSONObject("data");

														if (data != null) {
															String url = data.getString("url");
															if (url != null && url.length() > 0) {
																downloadPhotoData(url, handle);
															}
															else {
																nativeLoadFriendPhotoCallback(
																	FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR),
																	null, handle);
															}
														}
													}
													catch (JSONException e) {
														nativeLoadFriendPhotoCallback(
															FacebookResponse.createPlatformError(
																	FacebookResponse.INTERNAL_ERROR,
																	"JSON parsing failed: " + e.getMessage()),
																	null, handle);
														}
													}
													else {
														nativeLoadFriendPhotoCallback(
															FacebookResponse.createPlatformError(
																	FacebookResponse.PLATFORM_ERROR,
																	"GraphRequest Failed: " + response.getError().getErrorMessage()),
																	null, handle);
													}
												}
												});

								// Ask for the photo URL as JSON instead of a redirect
								Bundle _parameters = new Bundle(parameters);
								_parameters.putString("redirect", "false");
								// The caller's bundle is copied before redirect is set, and an
								// empty fields entry is added only when none is present.
								if (_parameters.getString(FieldsKey, null) == null) {
									_parameters.putString(FieldsKey, "");
								}
								request.setParameters(_parameters);
								GraphRequest.executeBatchAsync(request);
							}
						}
					};

					ApplicationContext.getMainHandlerInstance().post(
						new Runnable() {
							@Override
							public void run() {
								// The permission check, and any login UI it starts, run on the
								// main thread.
								action.getPermissions();
							}
						});
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and closes it even when reading throws;
	 * errors from close are ignored. A null stream gives null, which downloadPhotoData reports as
	 * a failed download.
	 */
	static private byte[] readAll(InputStream is) throws IOException {
		byte[] bytes = null;
		if (is != null) {
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				int len;
				while (-1 != (len = is.read(chunk))) {
					buffer.write(chunk, 0, len);
				}
				bytes = buffer.toByteArray();
			}
			finally {
				try {
					is.close();
				}
				catch (Exception e) { }
			}
		}
		return bytes;
	}

	/**
	 * Fetches the photo bytes on an AsyncTask background thread and calls the native callback from
	 * that thread. Only HTTP 200 delivers data; any other code, such as 404, is reported as
	 * INTERNAL_ERROR with HTTP response code: 404, and any exception, such as a malformed URL, is
	 * reported with its message.
	 */
	private static void downloadPhotoData(final String url, final long handle) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					URL _url = new URL(url);
					HttpURLConnection connection = (HttpURLConnection)_url.openConnection();
					int responseCode = connection.getResponseCode();
					if (HttpURLConnection.HTTP_OK == responseCode) {
						final byte[] data = readAll(connection.getInputStream());
						if (data != null) {
							Facebook.nativeLoadFriendPhotoCallback(null, data, handle);
						}
						else {
							Facebook.nativeLoadFriendPhotoCallback(
								FacebookResponse.createPlatformError(
									FacebookResponse.INTERNAL_ERROR,
									"Facebook: Download photo data failed -- Unable to download data"),
								null,
								handle);
						}
					}
					else {
						Facebook.nativeLoadFriendPhotoCallback(
							FacebookResponse.createPlatformError(
								FacebookResponse.INTERNAL_ERROR,
								"HTTP response code: " + responseCode),
							null,
							handle);
					}
				}
				catch (Exception e)
				{
					Facebook.nativeLoadFriendPhotoCallback(
						FacebookResponse.createPlatformError(
							FacebookResponse.INTERNAL_ERROR,
							"URL connection failed: " + e.getMessage()),
						null,
						handle);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Needs publish_actions, then posts the score to /me/scores. The handle slot is not used, so
	 * the handle is captured by the closures and each reply goes straight to it.
	 */
	@SuppressLint("unused")
	public void postScore(final long score, final long handle) {
		if (getLoggedInPerson() == null) {
			nativeResponseCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN),
					handle);
		}
		else {
			final PermissionAction action =
				new PermissionAction(
					new HashSet<String>(Arrays.asList(Facebook.PublishPermission)))
					{
						@Override
						public void onComplete(PlatformError error) {
							if (error != null) {
								nativeResponseCallback(error, handle);
							}
							else {
								try {
									JSONObject jsonObj = new JSONObject();
									// The long score is cast to int before sending, so values
									// beyond the int range wrap: 2147483648 is sent as
									// -2147483648.
									jsonObj.put("score", new Integer((int) score));

									GraphRequest request = GraphRequest.newPostRequest(
											AccessToken.getCurrentAccessToken(),
											Facebook.MeScoresGraphEndpoint, jsonObj,
											new GraphRequest.Callback() {
												@Override
												public void onCompleted(GraphResponse response) {
													if (response.getError() == null) {
														nativeResponseCallback(null, handle);
													}
													else {
														nativeResponseCallback(
															FacebookResponse.createPlatformError(
																FacebookResponse.PLATFORM_ERROR,
																"GraphRequest failed: " + response.getError().getErrorMessage()),
																handle);
													}
												}
											});
									GraphRequest.executeBatchAsync(request);
								}
								catch (JSONException e) {
									nativeResponseCallback(
										FacebookResponse.createPlatformError(
											FacebookResponse.INTERNAL_ERROR,
											"JSON parsing failed: " + e.getMessage()),
										handle);
								}
							}
						}
					};

			ApplicationContext.getMainHandlerInstance().post(
				new Runnable() {
					@Override
					public void run()
					{
						action.getPermissions();
					}
				});
		}
	}

	/**
	 * Reads /me/scores without any permission step. An empty data array reports score 0 with no
	 * error; otherwise the first entry's score is reported.
	 */
	@SuppressLint("unused")
	public void loadScore(final long handle) {
		if (getLoggedInPerson() == null) {
			nativeLoadScoreCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), 0, handle);
		}
		else {
			GraphRequest request = GraphRequest.newGraphPathRequest(
					AccessToken.getCurrentAccessToken(),
					Facebook.MeScoresGraphEndpoint,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							if (response.getError() == null) {
								long score = 0;
								try {
									JSONArray array = response.getJSONObject().getJSONArray("data");
									if (array.length() > 0) {
										score = array.getJSONObject(0).getInt("score");
									}
									nativeLoadScoreCallback(null, score, handle);
								}
								catch (JSONException e) {
									nativeLoadScoreCallback(
										FacebookResponse.createPlatformError(
											FacebookResponse.INTERNAL_ERROR,
											"JSON parsing failed: " + e.getMessage()),
										0,
										handle);
								}
							}
							else {
								nativeLoadScoreCallback(
									FacebookResponse.createPlatformError(
										FacebookResponse.PLATFORM_ERROR,
										"GraphRequest Failed: " + response.getError().getErrorMessage()),
									0,
									handle);
							}
						}
					});
			GraphRequest.executeBatchAsync(request);
		}
	}

	/**
	 * Needs publish_actions, then sends a bodiless request to /me/scores. Errors thrown while
	 * building or sending are reported as PLATFORM_ERROR with the exception's message.
	 */
	@SuppressLint("unused")
	public void deleteScore(final long handle) {
		if (getLoggedInPerson() == null) {
			nativeResponseCallback(
				FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN),
				handle);
		}
		else {
			final PermissionAction action =
				new PermissionAction(
						new HashSet<String>(Arrays.asList(Facebook.PublishPermission)))
						{
							@Override
							public void onComplete(PlatformError error) {
								if (error != null) {
									nativeResponseCallback(error, handle);
								}
								else {
									try {
										GraphRequest request = GraphRequest.newPostRequest(
												AccessToken.getCurrentAccessToken(),
												Facebook.MeScoresGraphEndpoint, null,
												new GraphRequest.Callback() {
													@Override
													public void onCompleted(GraphResponse response) {
														if (response.getError() == null) {
															nativeResponseCallback(null, handle);
														}
														else {
															nativeResponseCallback(
																	FacebookResponse.createPlatformError(
																		FacebookResponse.PLATFORM_ERROR,
																		"GraphRequest Failed: " + response.getError().getErrorMessage()),
																	handle);
														}
													}
												});
										// The request comes from newPostRequest, so its method is
										// switched to DELETE before it is executed.
										request.setHttpMethod(HttpMethod.DELETE);
										GraphRequest.executeBatchAsync(request);
									}
									catch (Exception e) {
										nativeResponseCallback(
											FacebookResponse.createPlatformError(
												FacebookResponse.PLATFORM_ERROR,
												"GraphRequest Failed: " + e.getMessage()),
											handle);
									}
								}
							}
						};

			ApplicationContext.getMainHandlerInstance().post(
				new Runnable() {
					@Override
					public void run()
					{
					action.getPermissions();
					}
				});
		}
	}

	/**
	 * Reads /{appId}/scores with no permission step. Each entry's user id, user name and score
	 * become one Score, kept in response order; an empty data array gives an empty array, and any
	 * missing field fails the whole parse with INTERNAL_ERROR.
	 */
	@SuppressLint("unused")
	public void loadFriendScores(final long handle) {
		if (getLoggedInPerson() == null) {
			nativeLoadFriendScoresCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN),
					null,
					handle);
		}
		else {
			// Uses the app id from the constructor, so app id 42 gives /42/scores.
			final String graphPath = "/" + m_appId + "/scores";

			GraphRequest request = GraphRequest.newGraphPathRequest(
					AccessToken.getCurrentAccessToken(), graphPath,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							if (response.getError() == null) {
								try {
									JSONArray array = response.getJSONObject().getJSONArray("data");

									int len = array.length();
									Score[] scores = new Score[len];
									for (int i=0;i<len;i++) {
										JSONObject sub = array.getJSONObject(i);
										JSONObject usr = sub.getJSONObject("user");
										scores[i] = new Score(usr.getString("id"), usr.getString("name"), sub.getInt("score"));
									}

									nativeLoadFriendScoresCallback(null, scores, handle);
								}
								catch (JSONException e) {
									nativeLoadFriendScoresCallback(
											FacebookResponse.createPlatformError(
												FacebookResponse.INTERNAL_ERROR,
												"JSON parsing failed: " + e.getMessage()),
											null,
											handle);
								}
							}
							else {
								nativeLoadFriendScoresCallback(
									FacebookResponse.createPlatformError(
										FacebookResponse.PLATFORM_ERROR,
										"GraphRequest Failed: " + response.getError().getErrorMessage()),
									null,
									handle);
							}
						}
					});
			GraphRequest.executeBatchAsync(request);
		}
	}

	/**
	 * Replies PERMISSION_DENIED without asking again when user_friends was declined before, unless
	 * the caller opts in. Otherwise it obtains user_friends, loads the first page of friends and
	 * hands paging to processLoadFriendsResponse with a fresh list.
	 */
	@SuppressLint("unused")
	public void loadFriends(boolean requestPermissionsIfPreviouslyDeclined, final long handle) {
		if (getLoggedInPerson() == null) {
			nativeLoadFriendsCallback(
					FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), null, handle);
		}
		else if (hasPermissionBeenDeclined(this.UserFriendsPermission)
			&& !requestPermissionsIfPreviouslyDeclined) {
			nativeLoadFriendsCallback(
					FacebookResponse.createPlatformError(FacebookResponse.PERMISSION_DENIED),
					null,
					handle);
		}
		else {
			final PermissionAction action =
				new PermissionAction(
						new HashSet<String>(Arrays.asList(UserFriendsPermission))) {
							@Override
							public void onComplete(PlatformError error) {
								if (error != null) {
									nativeLoadFriendsCallback(error, null, handle);
								}
								else {
									GraphRequest request =
										GraphRequest.newMyFriendsRequest(
												AccessToken.getCurrentAccessToken(),
												new GraphRequest.GraphJSONArrayCallback() {
													@Override
													public void onCompleted(JSONArray obj,
															GraphResponse response) {
														if (response.getError() == null) {
															List<Person> friends = new ArrayList<Person>();
															processLoadFriendsResponse(response, friends, handle);
														}
														else {
															nativeLoadFriendsCallback(
																FacebookResponse.createPlatformError(
																		FacebookResponse.PLATFORM_ERROR,
																		"GraphRequest Failed: " + response.getError().getErrorMessage()),
																		null, handle);
														}
													}
												});

									Bundle parameters = new Bundle();
									// Friends are loaded with a shorter field list than /me,
									// without gender, token_for_business or birthday.
									parameters.putString(FieldsKey, "first_name,last_name,name,id");
									request.setParameters(parameters);
									GraphRequest.executeBatchAsync(request);
								}
							}
					};

			ApplicationContext.getMainHandlerInstance().post(
						new Runnable() {
							@Override
							public void run()
							{
								action.getPermissions();
							}
					});
			}
	}

	/**
	 * Collects friends page by page, appending to the same list, and calls back only once the last
	 * page has no NEXT request. A page that fails to parse reports error 6 and ends the paging; an
	 * empty result is reported as a null array, not an empty one.
	 */
	private void processLoadFriendsResponse(
		GraphResponse response,
		List<Person> friends,
		final long handle ) {
		try {
			// Each page's entries are appended to the list shared across pages, and a bad entry
			// ends the load without passing on the friends gathered so far.
			JSONArray arr = response.getJSONObject().getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json_obj = arr.getJSONObject(i);
				friends.add(new Person(json_obj));
			}
		}
		catch (JSONException e) {
			nativeLoadFriendsCallback(
				FacebookResponse.createPlatformError(
					FacebookResponse.INTERNAL_ERROR,
					"JSON parsing failed: " + e.getMessage()),
				null,
				handle);
			return;
		}

		// Graph paging supplies the request for the next page; null means this page was the last.
		GraphRequest nextRequest =
			response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);

		if (nextRequest != null){
			// The callback is replaced so each following page comes back into this method with the
			// same list and handle.
			nextRequest.setCallback(
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse innerResponse) {
						if (innerResponse.getError() != null) {
							nativeLoadFriendsCallback(
							FacebookResponse.createPlatformError(
								FacebookResponse.PLATFORM_ERROR,
								"GraphRequest Failed: " + innerResponse.getError().getErrorMessage()),
								null,
								handle);
							}
							else {
								processLoadFriendsResponse(innerResponse, friends, handle);
							}
						}
					});

				 nextRequest.executeAsync();
		}
		else {
			// Pages of 25 and 10 friends, for example, end as one 35-element array in page order.
			Person[] loaded = null;
			if (friends.size() > 0){
				loaded = new Person[friends.size()];
				friends.toArray(loaded);
			}
			nativeLoadFriendsCallback(null, loaded, handle);
		}
	}

	/**
	 * Pairs the permissions an operation needs with what to do once they are granted or refused.
	 * getPermissions completes at once when the token already holds them all; otherwise the action
	 * becomes the single pending one and starts a login for them, finished later by
	 * finishPermissionAction from the login callback. A second action arriving while one waits
	 * fails at once with INTERNAL_ERROR.
	 */
	private abstract class PermissionAction {

		public Set<String> RequestedPermissions;

		public PermissionAction(Set<String> permissions) {
			RequestedPermissions = permissions;
		}

		public void getPermissions() {
			// Locks the outer instance, the same monitor used by finishPermissionAction and
			// updateAccessToken, so checking the pending slot and claiming it happen together.
			synchronized (Facebook.this) {
				if (hasPermissions(RequestedPermissions)) {
					onComplete(null);
				}
				else if (getLoggedInPerson() == null) {
					onComplete(
							FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN));
				}
				else if (m_permissionAction == null) {
					m_permissionAction = this;
					// Any set containing publish_actions is requested as publish permissions and
					// every other set as read permissions.
					if (RequestedPermissions.contains(PublishPermission)) {
						LoginManager.getInstance().logInWithPublishPermissions(
								ApplicationContext.getMainActivityInstance(),
								RequestedPermissions);
					}
					else {
						LoginManager.getInstance().logInWithReadPermissions(
								ApplicationContext.getMainActivityInstance(),
								RequestedPermissions);
					}
				}
				else {
					onComplete(
							FacebookResponse.createPlatformError(
									FacebookResponse.INTERNAL_ERROR,
									"PermissionAction already asking for permission."));
				}
			}
		}

		public abstract void onComplete(PlatformError error);

		/**
		 * No token counts as holding none of the permissions. With a token, an empty set passes
		 * containsAll and completes at once.
		 */
		private boolean hasPermissions(Set<String> permissions) {
			boolean rval;
			if (AccessToken.getCurrentAccessToken() == null) {
				rval = false;
			}
			else {
				Set<String> grantedPermissions = AccessToken.getCurrentAccessToken().getPermissions();
				rval = grantedPermissions.containsAll(permissions);
			}
			return rval;
		}
	}

	// analytics
	@SuppressLint("unused")
	public void logPurchase(double purchaseAmount, String currencyCode, String[] keys, String[] values)
	{
		// Keys and values are paired by index, so values must be at least as long as keys. An
		// empty keys array logs without parameters. The amount passes through BigDecimal(double),
		// and currencyCode must be an ISO 4217 code or Currency.getInstance throws.
		if (keys.length > 0)
		{
			Bundle parameterBundle = new Bundle();
			for(int scan = 0; scan < keys.length; scan++)
			{
				parameterBundle.putString(keys[scan], values[scan]);
			}

			m_appEventsLogger.logPurchase(new BigDecimal(purchaseAmount), Currency.getInstance(currencyCode), parameterBundle);
		}
		else
		{
			m_appEventsLogger.logPurchase(new BigDecimal(purchaseAmount), Currency.getInstance(currencyCode));
		}
	}

	@SuppressLint("unused")
	public void logEvent(String eventName, String[] keys, String[] values)
	{
		// Same key and value pairing as logPurchase; an empty keys array logs only the event name.
		if (keys.length > 0)
		{
			Bundle parameterBundle = new Bundle();
			for(int scan = 0; scan < keys.length; scan++)
			{
				parameterBundle.putString(keys[scan], values[scan]);
			}

			m_appEventsLogger.logEvent(eventName, parameterBundle);
		}
		else
		{
			m_appEventsLogger.logEvent(eventName);
		}
	}

	@SuppressLint("unused")
	public void logEvent(String eventName, double valueToSum, String[] keys, String[] values)
	{
		// valueToSum is sent with the event in both branches, with or without parameters.
		if (keys.length > 0)
		{
			Bundle parameterBundle = new Bundle();
			for(int scan = 0; scan < keys.length; scan++)
			{
				parameterBundle.putString(keys[scan], values[scan]);
			}

			m_appEventsLogger.logEvent(eventName, valueToSum, parameterBundle);
		}
		else
		{
			m_appEventsLogger.logEvent(eventName, valueToSum);
		}
	}

	@SuppressLint("unused")
	public void logAchievedLevelEvent(String level)
	{
		Bundle params = new Bundle();
		// The level is sent as a string under fb_level.
		params.putString("fb_level", level);
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}

	@SuppressLint("unused")
	public void logActivatedAppEvent()
	{
		// Logs activation as an ordinary named event, apart from the activateApp calls made in
		// enable and on resume.
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
	}

	@SuppressLint("unused")
	public void logAddedPaymentInfoEvent(boolean success)
	{
		Bundle params = new Bundle();
		// The flag is sent as 1 or 0, as are the other success and availability flags below.
		params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, params);
	}

	@SuppressLint("unused")
	public void logAddedToCartEvent(String contentId, String contentType, String currency, double price)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		// price is passed as the event's value to sum, not as a parameter; the wishlist, checkout
		// and viewed-content events below do the same with their amounts.
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, params);
	}

	@SuppressLint("unused")
	public void logAddedToWishlistEvent(String contentId, String contentType, String currency, double price)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, price, params);
	}

	@SuppressLint("unused")
	public void logCompletedRegistrationEvent(String registrationMethod)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
	}

	@SuppressLint("unused")
	public void logCompletedTutorialEvent(String contentId, boolean success)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
	}

	@SuppressLint("unused")
	public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems, boolean paymentInfoAvailable, String currency, double totalPrice)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
		params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvailable ? 1 : 0);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		// numItems and the payment flag go as ints, and totalPrice is the value to sum.
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalPrice, params);
	}

	@SuppressLint("unused")
	public void logRatedEvent(String contentType, String contentId, int maxRatingValue, double ratingGiven)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, maxRatingValue);
		// ratingGiven is the value to sum and the maximum a parameter, so a rating of 4 out of 5
		// sends 4.0 with max 5.
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_RATED, ratingGiven, params);
	}

	@SuppressLint("unused")
	public void logSearchedEvent(String contentType, String searchString, boolean success)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchString);
		params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, params);
	}

	@SuppressLint("unused")
	public void logSpentCreditsEvent(String contentId, String contentType, double totalValue)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		// totalValue is the value to sum, and no currency is attached.
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, totalValue, params);
	}

	@SuppressLint("unused")
	public void logUnlockedAchievementEvent(String description)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);
	}

	@SuppressLint("unused")
	public void logViewedContentEvent(String contentType, String contentId, String currency, double price)
	{
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, price, params);
	}

	public void flushEvents()
	{
		// Sends the queued events now instead of waiting for the SDK to flush them.
		m_appEventsLogger.flush();
	}

	// Native callbacks
	private static native void nativeExecuteGraphActionCallback(PlatformError error, long handle);
	/**
	 * Implemented natively. In this class each reply carries a null error with its result, or an
	 * error with a null or zero result, plus the handle of the call being answered.
	 */
	private static native void nativeLoadFriendScoresCallback(PlatformError error, Score[] scores, long handle);
	private static native void nativeLoadFriendsCallback(PlatformError error, Person[] friends, long handle);
	private static native void nativeLoadFriendPhotoCallback(PlatformError error, byte[] photoData, long handle);
	private static native void nativeLoadScoreCallback(PlatformError error, long score, long handle);
	private static native void nativeLoginCallback(PlatformError error, long handle);
	private static native void nativeRefreshLoggedInPersonCallback(PlatformError error, long handle);
	private static native void nativeResponseCallback(PlatformError error, long handle);
	/**
	 * Carries no handle; it fires once the SDK finishes the initialisation that enable starts.
	 */
	private static native void nativeSDKInitializedCallback();
}
