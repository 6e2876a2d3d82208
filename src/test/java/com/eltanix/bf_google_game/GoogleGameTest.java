/*
 * Drives GoogleGame against the Games classes, whose static Players, Leaderboards and Achievements
 * data each test fills before signing in. setUp launches GameActivity, marks the Play services
 * package as installed and sets the signed-in account; tearDown pauses the activity and kills the
 * host process. Each request carries a handle and is answered through a native callback that
 * EngineLog records, and answer finds it by that handle in the last argument. Screens that
 * GoogleGame starts for result are ended either by leaveScreen or by building the GamesActivity
 * and passing its result back.
 */
package com.eltanix.bf_google_game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.eltanix.app.GameActivity;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivity;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameTest
{
	/**
	 * One day in milliseconds, used to date the player's score eight days back.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	
	private ActivityController<GameActivity> m_controller;
	private Activity m_activity;
	private GoogleGame m_game;
	private Player m_me;
	
	@Before
	public void setUp() throws Exception
	{
		m_controller = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		m_activity = m_controller.get();
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(m_activity.getPackageManager()).installPackage(services);
		// The account's two image URIs point to 16 and 64 pixel PNG files in the cache directory,
		// which getPhoto reads back.
		m_me = new Player("me", "Me", image(16), image(64));
		Games.Players.account = m_me;
		m_game = new GoogleGame();
	}
	
	@After
	public void tearDown()
	{
		m_controller.pause();
		Host.killProcess();
	}
	
	private Uri image(int size) throws Exception
	{
		// Writes a blank square PNG of the given size and returns its file Uri.
		File file = new File(m_activity.getCacheDir(), size + ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}
	
	/** Waits for the engine's answer to a request; the handle is each native's last argument. */
	private static Object[] answer(String name, long handle) throws Exception
	{
		// A one-element array lets the lambda store what it finds; with no break, the loop keeps
		// the last matching call rather than the first.
		Object[][] found = new Object[1][];
		Host.loopUntil(() ->
		{
			for (EngineLog.Call call : EngineLog.calls(name))
			{
				if (call.args[call.args.length - 1].equals(handle)) found[0] = call.args;
			}
			return found[0] != null;
		});
		return found[0];
	}
	
	private static int code(Object error)
	{
		// -1 means no error, so assertEquals on a null reports two numbers instead of failing on a
		// cast.
		return error == null ? -1 : ((PlatformError) error).getCode();
	}
	
	/** The player leaves the Games screen last started, with this result; returns its intent. */
	private Intent leaveScreen(int resultCode) throws Exception
	{
		// Waits until an activity has been started for result, then answers it with resultCode and
		// no data intent.
		Host.loopUntil(() -> shadowOf(m_activity).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		shadowOf(m_activity).receiveResult(intent, resultCode, null);
		return intent;
	}
	
	private void signIn() throws Exception
	{
		// With signedIn set, the silent login below succeeds without any screen.
		Games.Players.signedIn = true;
		m_game.login(true, 1);
		assertNull(answer("nativeLoginCallback", 1)[0]);
	}
	
	@Test
	public void login() throws Exception
	{
		// Silent, never signed in: no screen, answered without error, not connected.
		m_game.login(true, 1);
		assertNull(answer("nativeLoginCallback", 1)[0]);
		assertFalse(m_game.isConnected());
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
		
		// Interactive: a second request while connecting is in flight; the sign-in screen ends the first.
		m_game.login(false, 2);
		m_game.login(false, 3);
		assertEquals(GoogleGameResponse.REQUEST_IN_FLIGHT, code(answer("nativeLoginCallback", 3)[0]));
		Host.loopUntil(() -> shadowOf(m_activity).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		// The GamesActivity is only created; the result code it sets there is passed back and ends
		// login 2 with success.
		Activity screen = Robolectric.buildActivity(GamesActivity.class, intent).create().get();
		shadowOf(m_activity).receiveResult(intent, shadowOf(screen).getResultCode(), null);
		assertNull(answer("nativeLoginCallback", 2)[0]);
		assertTrue(m_game.isConnected());
		
		m_game.logout();
		// isConnected is already false when logout returns, with no wait.
		assertFalse(m_game.isConnected());
		
		// Signed out: sign-in is asked again, and the player cancels it.
		m_game.login(false, 4);
		leaveScreen(Activity.RESULT_CANCELED);
		// A cancelled sign-in screen gives PLATFORM_ERROR, not CANCELED.
		assertEquals(GoogleGameResponse.PLATFORM_ERROR, code(answer("nativeLoginCallback", 4)[0]));
		assertFalse(m_game.isConnected());
	}
	
	@Test
	public void loginAskedAgainWhileTheSignInScreenShows() throws Exception
	{
		// The second request is in flight and leaves the first to the screen, which signs in.
		m_game.login(false, 2);
		Host.loopUntil(() -> shadowOf(m_activity).peekNextStartedActivityForResult() != null);
		// Unlike in login(), the second request is sent only after the sign-in screen has been
		// started.
		m_game.login(false, 3);
		assertEquals(GoogleGameResponse.REQUEST_IN_FLIGHT, code(answer("nativeLoginCallback", 3)[0]));
		// Running the host for a while before the screen is answered lets any extra answer appear;
		// the count below then requires exactly two login callbacks.
		Host.loopFor(20);
		Intent intent = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		Activity screen = Robolectric.buildActivity(GamesActivity.class, intent).create().get();
		shadowOf(m_activity).receiveResult(intent, shadowOf(screen).getResultCode(), null);
		assertNull(answer("nativeLoginCallback", 2)[0]);
		assertEquals(2, EngineLog.calls("nativeLoginCallback").size());
		assertTrue(m_game.isConnected());
	}
	
	@Test
	public void requestsBeforeLoginAreNotLoggedIn() throws Exception
	{
		m_game.loadMe(10);
		m_game.getPhoto("me", 0, 11);
		m_game.postScore(1, "board", 12);
		m_game.getMyScore(0, "board", 13);
		m_game.getLeaderboardScores(0, 0, 5, "board", 14);
		m_game.displayLeaderboardsUI("board", 15);
		m_game.displayLeaderboardsUI(16);
		m_game.unlockAchievement("a", 17);
		m_game.incrementAchievementProgress("a", 1, 18);
		m_game.setAchievementProgress("a", 1, 19);
		m_game.revealAchievement("a", 20);
		m_game.loadAchievements(21);
		m_game.displayAchievementsUI(22);
		Host.loopFor(20);
		int errors = 0;
		// calls() with no name lists every recorded call, and each PlatformError argument is
		// counted wherever it sits, because the error's position differs between callbacks.
		for (EngineLog.Call call : EngineLog.calls())
		{
			for (Object arg : call.args)
			{
				if (!(arg instanceof PlatformError)) continue;
				// call.toString() names the offending call if the assertion fails.
				assertEquals(call.toString(), GoogleGameResponse.NOT_LOGGED_IN, code(arg));
				errors++;
			}
		}
		// 13 errors, one for each of the 13 requests above, all NOT_LOGGED_IN; no recorded call
		// may carry any other PlatformError.
		assertEquals(13, errors);
	}
	
	@Test
	public void loadMe() throws Exception
	{
		signIn();
		m_game.loadMe(5);
		Object[] args = answer("nativeLoadMeCallback", 5);
		// assertSame: loadMe returns the same Player object that was set as the account.
		assertSame(m_me, args[0]);
		assertNull(args[1]);
	}
	
	@Test
	public void getPhoto() throws Exception
	{
		// One friend has only a first image and the other has no image.
		Games.Players.friends.add(new Player("iconOnly", "Icon", image(16), null));
		Games.Players.friends.add(new Player("noImage", "None", null, null));
		signIn();
		
		m_game.getPhoto("me", 0, 6);
		byte[] png = (byte[]) answer("nativeGetPhotoCallback", 6)[0];
		// The bytes form a PNG: the first int must be the PNG signature, and the int at offset 16
		// is the image width from its header, 64 for the account with both images.
		assertEquals(0x89504e47, ByteBuffer.wrap(png).getInt());
		assertEquals(64, ByteBuffer.wrap(png, 16, 4).getInt());
		
		m_game.getPhoto("iconOnly", 0, 7);
		// With only the first image set, the width is 16.
		assertEquals(16, ByteBuffer.wrap((byte[]) answer("nativeGetPhotoCallback", 7)[0], 16, 4).getInt());
		
		m_game.getPhoto("noImage", 1, 8);
		// With no image at all the answer is PHOTO_UNAVAILABLE, carried in the second argument of
		// this callback.
		assertEquals(GoogleGameResponse.PHOTO_UNAVAILABLE, code(answer("nativeGetPhotoCallback", 8)[1]));
	}
	
	@Test
	public void leaderboards() throws Exception
	{
		Player friend = new Player("friend", "Friend", null, null);
		Games.Players.friends.add(friend);
		long now = System.currentTimeMillis();
		// The player's 500 is eight days old, the friend's 300 is fresh and the stranger's 900 is
		// not a friend's; together they decide which scores each query returns.
		Games.Leaderboards.scores.add(new LeaderboardScore("board", m_me, 500, now - 8 * DAY));
		Games.Leaderboards.scores.add(new LeaderboardScore("board", friend, 300, now));
		Games.Leaderboards.scores.add(new LeaderboardScore("board", new Player("stranger", "S", null, null), 900, now));
		signIn();
		
		m_game.postScore(100, "board", 30);
		assertNull(answer("nativeResponseCallabck", 30)[0]);
		// With the first argument 0, the 100 just posted comes back; with 2, the older 500 does.
		m_game.getMyScore(0, "board", 31);
		assertEquals(100L, answer("nativeGetMyScoreCallback", 31)[1]);
		m_game.getMyScore(2, "board", 32);
		assertEquals(500L, answer("nativeGetMyScoreCallback", 32)[1]);
		
		// Weekly among friends, then all time for everyone around the player, two at most.
		m_game.getLeaderboardScores(1, 1, 10, "board", 33);
		// The friends query leaves out the stranger and the eight-day-old 500, so it keeps the
		// friend's 300 and the new 100, highest first.
		LeaderboardScoreBuffer scores = (LeaderboardScoreBuffer) answer("nativeGetLeaderboardScoresCallback", 33)[0];
		assertEquals(2, scores.getCount());
		assertEquals(300, scores.get(0).getRawScore());
		assertEquals(100, scores.get(1).getRawScore());
		m_game.getLeaderboardScores(2, 0, 2, "board", 34);
		scores = (LeaderboardScoreBuffer) answer("nativeGetLeaderboardScoresCallback", 34)[0];
		// Limited to two, this query gives the stranger's 900 and the player's 500 rather than the
		// newer 100.
		assertEquals(900, scores.get(0).getRawScore());
		assertEquals(500, scores.get(1).getRawScore());
		
		// One board, a second screen asked while it shows, then all boards, left signed out.
		m_game.displayLeaderboardsUI("board", 35);
		m_game.displayLeaderboardsUI(36);
		assertEquals(GoogleGameResponse.REQUEST_IN_FLIGHT, code(answer("nativeResponseCallabck", 36)[0]));
		// Request 36 was refused while the first screen was open; the intent of that screen
		// carries the board id as its leaderboardId extra.
		assertEquals("board", leaveScreen(Activity.RESULT_OK).getStringExtra("leaderboardId"));
		assertNull(answer("nativeResponseCallabck", 35)[0]);
		m_game.displayLeaderboardsUI(37);
		// RESULT_RECONNECT_REQUIRED counts as a sign-out: request 37 gets NOT_LOGGED_IN, the
		// engine is told once through nativeUserLoggedOutThroughGoogleGameDefaultUI, and the game
		// disconnects; the all-boards intent has no leaderboardId.
		assertNull(leaveScreen(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED).getStringExtra("leaderboardId"));
		assertEquals(GoogleGameResponse.NOT_LOGGED_IN, code(answer("nativeResponseCallabck", 37)[0]));
		assertEquals(1, EngineLog.calls("nativeUserLoggedOutThroughGoogleGameDefaultUI").size());
		assertFalse(m_game.isConnected());
	}
	
	@Test
	public void achievements() throws Exception
	{
		// A hidden achievement and a revealed one named steps, both of which the calls below
		// change.
		Games.Achievements.achievements.add(new Achievement("secret", 0, Achievement.STATE_HIDDEN));
		Games.Achievements.achievements.add(new Achievement("steps", 10, Achievement.STATE_REVEALED));
		signIn();
		
		m_game.revealAchievement("secret", 40);
		m_game.unlockAchievement("secret", 41);
		m_game.incrementAchievementProgress("steps", 4, 42);
		m_game.setAchievementProgress("steps", 7, 43);
		// Incrementing secret and unlocking an unknown id both fail; each status code appears in
		// the error message between " - " marks.
		m_game.incrementAchievementProgress("secret", 1, 44);
		m_game.unlockAchievement("unknown", 45);
		// Handles 40 to 43 all succeed, and each is awaited by its own handle, so the order of the
		// answers does not matter.
		for (long handle = 40; handle <= 43; handle++)
		{
			assertNull(answer("nativeResponseCallabck", handle)[0]);
		}
		assertTrue(((PlatformError) answer("nativeResponseCallabck", 44)[0]).getMessage().contains(" - 3002 - "));
		assertTrue(((PlatformError) answer("nativeResponseCallabck", 45)[0]).getMessage().contains(" - 3001 - "));
		
		m_game.loadAchievements(46);
		Object[] args = answer("nativeGetAchievementsCallback", 46);
		AchievementBuffer achievements = (AchievementBuffer) args[0];
		// The second argument is the achievement count, 2; after the calls above, secret is
		// unlocked and steps stands at 7.
		assertEquals(2, args[1]);
		assertEquals(Achievement.STATE_UNLOCKED, achievements.get(0).getState());
		assertEquals(7, achievements.get(1).getCurrentSteps());
		
		m_game.displayAchievementsUI(47);
		// Cancelling the achievements screen is not an error: request 47 answers with null, and
		// the screen's intent carries the ACHIEVEMENTS action.
		assertEquals(GamesActivity.ACHIEVEMENTS, leaveScreen(Activity.RESULT_CANCELED).getAction());
		assertNull(answer("nativeResponseCallabck", 47)[0]);
	}
	
	@Test
	public void errorsMapToCodes() throws Exception
	{
		// createError maps a ConnectionResult to a code: DEVELOPER_ERROR becomes INTERNAL_ERROR,
		// with the result's message after "Internal Error - ", API_UNAVAILABLE becomes UNAVAILABLE
		// and CANCELED becomes CANCELED.
		PlatformError developer = GoogleGameResponse.createError(new ConnectionResult(ConnectionResult.DEVELOPER_ERROR, null, "bad key"));
		assertEquals(GoogleGameResponse.INTERNAL_ERROR, developer.getCode());
		assertEquals("Internal Error - bad key", developer.getMessage());
		assertEquals(GoogleGameResponse.UNAVAILABLE, GoogleGameResponse.createError(new ConnectionResult(ConnectionResult.API_UNAVAILABLE, null, null)).getCode());
		assertEquals(GoogleGameResponse.CANCELED, GoogleGameResponse.createError(new ConnectionResult(ConnectionResult.CANCELED, null, null)).getCode());
		
		// For a Status, the OK code and the two network codes for stale data and deferred
		// operations give no error at all.
		assertNull(GoogleGameResponse.createError(new Status(GamesStatusCodes.STATUS_OK, null)));
		assertNull(GoogleGameResponse.createError(new Status(GamesStatusCodes.STATUS_NETWORK_ERROR_STALE_DATA, null)));
		assertNull(GoogleGameResponse.createError(new Status(GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED, null)));
		
		// Without Play services on the device the connect fails with no resolution.
		shadowOf(m_activity.getPackageManager()).deletePackage("com.google.android.gms");
		// With the package gone, login fails at connect with PLATFORM_ERROR, and the message ends
		// with a code and the text Play services is missing.
		m_game.login(false, 50);
		PlatformError error = (PlatformError) answer("nativeLoginCallback", 50)[0];
		assertEquals(GoogleGameResponse.PLATFORM_ERROR, error.getCode());
		assertTrue(error.getMessage().endsWith(" - 1 - Play services is missing"));
	}
}
