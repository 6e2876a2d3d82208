/*
 * Drives the Facebook module the way the engine calls it. Each request takes a handle, and its
 * answer is found among the native callbacks that EngineLog records by that handle in the last
 * argument; most callbacks carry a PlatformError or null first. setUp fills Server with a user and
 * friends, launches GameActivity and creates the module; each test enables it and most log in
 * before anything else. Requests that open an SDK activity wait for answerDialog to play that
 * activity and return its result to the game activity, and Server.answer chooses how the user
 * replies.
 */
package com.eltanix.bf_facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.eltanix.app.GameActivity;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Server;
import com.facebook.applinks.AppLinkData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the social module as the engine does, against the SDK stand-in's server holding a user
 * with three friends.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private static final String APP_ID = "1234567890";
	
	private ActivityController<GameActivity> m_controller;
	private Facebook m_facebook;
	
	@Before
	public void setUp() throws Exception
	{
		Server.user = new JSONObject().put("id", "100").put("name", "Ann Lee").put("first_name", "Ann").put("last_name", "Lee").put("gender", "female").put("token_for_business", "tfb-100");
		Server.friends.add(new JSONObject().put("id", "201").put("name", "Bob Ray"));
		Server.friends.add(new JSONObject().put("id", "202").put("name", "Cy Dunn"));
		Server.friends.add(new JSONObject().put("id", "203").put("name", "Di Moss"));
		// The controller is kept so that tearDown can take the activity through pause, stop and
		// destroy and answerDialog can reach its shadow.
		m_controller = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		m_facebook = new Facebook(APP_ID, false);
	}
	
	@After
	public void tearDown()
	{
		m_controller.pause().stop().destroy();
		Host.killProcess();
	}
	
	/**
	 * The user answers the login or dialog activity the app started (as Server.answer says), and
	 * its result comes back to the app's activity.
	 */
	private void answerDialog() throws Exception
	{
		ShadowActivity game = shadowOf(m_controller.get());
		// Waits until the game activity has started an activity for result; peek leaves it queued
		// so that the get below can take it.
		Host.loopUntil(() -> game.peekNextStartedActivityForResult() != null);
		Intent started = game.getNextStartedActivityForResult().intent;
		// Only create() runs on the FacebookActivity; the result code and intent it sets there are
		// handed back to the game activity through receiveResult.
		Activity dialog = Robolectric.buildActivity(FacebookActivity.class, started).create().get();
		game.receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}
	
	/**
	 * @return the arguments of the native callback that received this handle.
	 */
	private Object[] reply(String name, long handle) throws Exception
	{
		// Polls until a matching call exists, then searches once more to return it, because the
		// condition lambda cannot hand its result out.
		Host.loopUntil(() -> find(name, handle) != null);
		return find(name, handle);
	}
	
	private static Object[] find(String name, long handle)
	{
		for (EngineLog.Call call : EngineLog.calls(name))
		{
			// Matches by equals against the boxed handle, which is a Long, so the handle must be
			// recorded as a Long: an Integer 1 would not match.
			if (call.args[call.args.length - 1].equals(handle)) return call.args;
		}
		return null;
	}
	
	private static int code(Object[] args)
	{
		// Casts without a null check, so it is used only on replies that are expected to carry an
		// error.
		return ((PlatformError) args[0]).getCode();
	}
	
	private void logIn() throws Exception
	{
		// After enable, login(false, 1) opens the login activity that answerDialog answers; a null
		// first argument in the reply for handle 1 means the login succeeded.
		m_facebook.enable();
		m_facebook.login(false, 1);
		answerDialog();
		assertNull(reply("nativeLoginCallback", 1)[0]);
	}
	
	@Test
	public void enableReportsInitializedAndDeferredAppLink() throws Exception
	{
		Bundle arguments = new Bundle();
		arguments.putString("campaign", "spring sale");
		// enable fetches the deferred app link set on Server.appLink and passes it on later as a
		// Url through nativeOnHandleUrl, while nativeSDKInitializedCallback is already recorded
		// when enable returns.
		Server.appLink = new AppLinkData(Uri.parse("bfsgame://open/shop"), arguments);
		m_facebook.enable();
		assertEquals(1, EngineLog.calls("nativeSDKInitializedCallback").size());
		
		Host.loopUntil(() -> !EngineLog.calls("nativeOnHandleUrl").isEmpty());
		Url url = (Url) EngineLog.calls("nativeOnHandleUrl").get(0).args[0];
		assertEquals("/shop", url.getPath());
		// The link's arguments come back as a single query parameter, al_applink_data, whose value
		// is JSON that holds the campaign.
		assertEquals("al_applink_data", url.getQueryParameters()[0]);
		assertEquals("spring sale", new JSONObject(url.getQueryParameters()[1]).getString("campaign"));
	}
	
	@Test
	public void loginRefreshAndLogout() throws Exception
	{
		logIn();
		assertEquals("Ann Lee", m_facebook.getLoggedInPerson().getName());
		// getMeExtended's data holds the user's token_for_business at index 1.
		assertEquals("tfb-100", m_facebook.getMeExtended().getData()[1]);
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), m_facebook.getAccessToken());
		
		// The new name is read only after refreshLoggedInPerson(2) has answered with no error.
		Server.user.put("name", "Ann Ray");
		m_facebook.refreshLoggedInPerson(2);
		assertNull(reply("nativeRefreshLoggedInPersonCallback", 2)[0]);
		assertEquals("Ann Ray", m_facebook.getLoggedInPerson().getName());
		
		// With true, login opens no activity: it succeeds while a session exists and answers
		// NOT_LOGGED_IN after logout.
		m_facebook.login(true, 3);
		assertNull(reply("nativeLoginCallback", 3)[0]);
		
		m_facebook.logout();
		// Host.loopFor(20) gives the queued logout work time to run before the getters are read.
		Host.loopFor(20);
		assertNull(m_facebook.getLoggedInPerson());
		assertNull(m_facebook.getAccessToken());
		m_facebook.login(true, 4);
		assertEquals(FacebookResponse.NOT_LOGGED_IN, code(reply("nativeLoginCallback", 4)));
	}
	
	@Test
	public void loginCancelledInFlightAndOffline() throws Exception
	{
		m_facebook.enable();
		// With CANCEL set, login 1 waits on its activity; login 2, sent before that is answered,
		// is refused at once with REQUEST_IN_FLIGHT.
		Server.answer = Server.Answer.CANCEL;
		m_facebook.login(false, 1);
		m_facebook.login(false, 2);
		assertEquals(FacebookResponse.REQUEST_IN_FLIGHT, code(reply("nativeLoginCallback", 2)));
		answerDialog();
		assertEquals(FacebookResponse.CANCELED, code(reply("nativeLoginCallback", 1)));
		assertNull(m_facebook.getLoggedInPerson());
		
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) m_controller.get().getSystemService(Context.CONNECTIVITY_SERVICE));
		// With both mobile and wifi network info cleared, the next login fails with
		// NO_NETWORK_CONNECTION and starts no activity.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		m_facebook.login(false, 3);
		assertEquals(FacebookResponse.NO_NETWORK_CONNECTION, code(reply("nativeLoginCallback", 3)));
	}
	
	@Test
	public void declinedAndCancelledPermissions() throws Exception
	{
		logIn();
		// With DECLINE, the friends permission request ends as PLATFORM_ERROR and the permission
		// is then recorded as declined, so the next loadFriends is refused as PERMISSION_DENIED
		// with no activity.
		Server.answer = Server.Answer.DECLINE;
		m_facebook.loadFriends(false, 5);
		answerDialog();
		assertEquals(FacebookResponse.PLATFORM_ERROR, code(reply("nativeLoadFriendsCallback", 5)));
		assertTrue(m_facebook.hasPermissionBeenDeclined(Facebook.UserFriendsPermission));
		m_facebook.loadFriends(false, 6);
		assertEquals(FacebookResponse.PERMISSION_DENIED, code(reply("nativeLoadFriendsCallback", 6)));
		
		// A cancelled publish request also counts as declined: postScore answers PERMISSION_DENIED
		// and no score reaches the server.
		Server.answer = Server.Answer.CANCEL;
		m_facebook.postScore(10, 7);
		answerDialog();
		assertEquals(FacebookResponse.PERMISSION_DENIED, code(reply("nativeResponseCallback", 7)));
		assertTrue(m_facebook.hasPermissionBeenDeclined("publish_actions"));
		assertTrue(Server.scores.isEmpty());
	}
	
	@Test
	public void friendsInPagesAndPhoto() throws Exception
	{
		// A page size of 2 splits the three friends over two pages, yet the callback holds all
		// three, in server order, as one answer.
		Server.pageSize = 2;
		byte[] picture = { 1, 2, 3, 4, 5 };
		Server.pictures.put("202", picture);
		logIn();
		m_facebook.loadFriends(false, 5);
		answerDialog();
		Object[] friends = reply("nativeLoadFriendsCallback", 5);
		assertNull(friends[0]);
		List<String> names = new ArrayList<String>();
		for (Person friend : (Person[]) friends[1]) names.add(friend.getName());
		assertEquals(Arrays.asList("Bob Ray", "Cy Dunn", "Di Moss"), names);
		
		// The photo bytes come back unchanged from Server.pictures for friend 202.
		m_facebook.loadFriendPhoto("202", Facebook.PhotoSizeLarge, 6);
		Object[] photo = reply("nativeLoadFriendPhotoCallback", 6);
		assertNull(photo[0]);
		assertArrayEquals(picture, (byte[]) photo[1]);
		
		// A first page that cannot be read (a friend without a name) is answered once, with no paging after.
		Server.friends.add(0, new JSONObject().put("id", "204"));
		// No answerDialog here, because the friends permission was already granted during load 5.
		m_facebook.loadFriends(false, 7);
		assertEquals(FacebookResponse.INTERNAL_ERROR, code(reply("nativeLoadFriendsCallback", 7)));
		Host.loopFor(50);
		// Counts every loadFriends answer so far: one for handle 5 and one for handle 7.
		assertEquals("one answer for each load", 2, EngineLog.calls("nativeLoadFriendsCallback").size());
	}
	
	@Test
	public void postLoadDeleteAndFriendScores() throws Exception
	{
		// Friends 201 and 203 already have scores on the server, and the logged-in user posts 42
		// below; friend 202 has none.
		Server.scores.put("201", 50);
		Server.scores.put("203", 7);
		logIn();
		m_facebook.postScore(42, 5);
		answerDialog();
		assertNull(reply("nativeResponseCallback", 5)[0]);
		m_facebook.loadScore(6);
		// loadScore returns the score as a long in the second argument.
		assertEquals(42L, reply("nativeLoadScoreCallback", 6)[1]);
		
		m_facebook.loadFriendScores(7);
		List<String> ranking = new ArrayList<String>();
		// Scores arrive sorted from highest to lowest with the user's own score among the friends'
		// scores, and friend 202 without a score is left out.
		for (Score score : (Score[]) reply("nativeLoadFriendScoresCallback", 7)[1]) ranking.add(score.getName() + " " + score.getScore());
		assertEquals(Arrays.asList("Bob Ray 50", "Ann Lee 42", "Di Moss 7"), ranking);
		
		m_facebook.deleteScore(8);
		assertNull(reply("nativeResponseCallback", 8)[0]);
		m_facebook.loadScore(9);
		// After deleteScore the user's score reads back as 0L, not as an error.
		assertEquals(0L, reply("nativeLoadScoreCallback", 9)[1]);
	}
	
	@Test
	public void shareLinkAndSendAppRequests() throws Exception
	{
		logIn();
		// With the priority list NATIVE then WEB, the server records the share in WEB mode.
		m_facebook.setShareDialogModePriorityList(new String[] { "NATIVE", "WEB" });
		m_facebook.shareLinkContent("Level 5", "I won", "", "https://example.com/game", "", Facebook.ShareLinkContentMode_ShareDialog, 5);
		answerDialog();
		assertNull(reply("nativeResponseCallback", 5)[0]);
		assertEquals("WEB", Server.posts.get(0).getString("mode"));
		assertEquals("https://example.com/game", Server.posts.get(0).getString("link"));
		
		m_facebook.shareLinkContent("Level 6", "", "", "https://example.com/game", "", Facebook.ShareLinkContentMode_NoUI, 6);
		// The NoUI mode still starts an activity that answerDialog must answer, and the post
		// records the first argument as its name.
		answerDialog();
		assertNull(reply("nativeResponseCallback", 6)[0]);
		assertEquals("Level 6", Server.posts.get(1).getString("name"));
		
		m_facebook.shareLinkContent("Level 7", "", "", "https://example.com/game", "", Facebook.ShareLinkContentMode_MessageDialog, 7);
		// Message dialog mode is refused with NOT_SUPPORTED and starts no activity.
		assertEquals(FacebookResponse.NOT_SUPPORTED, code(reply("nativeResponseCallback", 7)));
		
		// The three app-request calls record, in order, an APP_USERS filter, one recipient and a
		// recipient list on Server.requests, which are checked below.
		m_facebook.sendAppRequest("Join me", "gift", Facebook.AppRequestFilterUsers, 8);
		answerDialog();
		assertNull(reply("nativeResponseCallback", 8)[0]);
		m_facebook.sendAppRequestTo("201", "Help", "lives", 9);
		answerDialog();
		assertNull(reply("nativeResponseCallback", 9)[0]);
		m_facebook.sendAppRequestToMultiple(new String[] { "201", "203" }, "Help", "lives", 10);
		answerDialog();
		assertNull(reply("nativeResponseCallback", 10)[0]);
		assertEquals("APP_USERS", Server.requests.get(0).getString("filters"));
		assertEquals("201", Server.requests.get(1).getString("to"));
		assertEquals(Arrays.asList("201", "203"), Server.requests.get(2).getStringArrayList("recipients"));
	}
	
	@Test
	public void shareDialogWithoutAPriorityListSharesInTheAutomaticMode() throws Exception
	{
		logIn();
		m_facebook.shareLinkContent("Level 5", "I won", "", "https://example.com/game", "", Facebook.ShareLinkContentMode_ShareDialog, 5);
		answerDialog();
		assertNull(reply("nativeResponseCallback", 5)[0]);
		assertEquals("AUTOMATIC", Server.posts.get(0).getString("mode"));
	}
	
	@Test
	public void appEventsWaitForFlush() throws Exception
	{
		m_facebook.enable();
		// The logging calls only queue events: Server.appEvents stays empty until flushEvents
		// sends them in call order, after the activated_app event that was queued before them.
		m_facebook.logPurchase(4.99, "USD", new String[] { "item" }, new String[] { "sword" });
		m_facebook.logEvent("opened_chest", new String[0], new String[0]);
		m_facebook.logEvent("gold", 10, new String[] { "source" }, new String[] { "quest" });
		m_facebook.logAchievedLevelEvent("5");
		m_facebook.logCompletedTutorialEvent("intro", true);
		m_facebook.logSpentCreditsEvent("potion", "consumable", 30);
		assertTrue(Server.appEvents.isEmpty());
		
		m_facebook.flushEvents();
		List<String> names = new ArrayList<String>();
		for (Bundle event : Server.appEvents) names.add(event.getString("_eventName"));
		assertEquals(Arrays.asList("activated_app", "purchased", "opened_chest", "gold", "achieved_level", "completed_tutorial", "spent_credits"), names);
		// Index 1 is the purchase with its currency and item parameter; index 5 is the tutorial,
		// whose true success is stored as 1; index 6 is the credit spend, whose 30 becomes
		// _valueToSum 30.0; index 4, the level event, has no value to sum.
		assertEquals("USD", Server.appEvents.get(1).getString("currency"));
		assertEquals("sword", Server.appEvents.get(1).getString("item"));
		assertEquals(1, Server.appEvents.get(5).getInt("success"));
		assertEquals(30.0, Server.appEvents.get(6).getDouble("_valueToSum"), 0);
		assertFalse(Server.appEvents.get(4).containsKey("_valueToSum"));
	}
}
