/*
 * Robolectric runs these bodies instead of the real GoogleGame methods, so each call only lands in
 * the EngineLog and the real bodies never run.
 */
package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_google_game.GoogleGame;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind GoogleGame: records each call in the EngineLog.
 */
@Implements(GoogleGame.class)
public class ShadowGoogleGame
{
	@Implementation protected static void nativeLoginCallback(PlatformError error, long callback) { EngineLog.record("nativeLoginCallback", error, callback); }
	@Implementation protected static void nativeLoadMeCallback(Player player, PlatformError error, long handle) { EngineLog.record("nativeLoadMeCallback", player, error, handle); }
	@Implementation protected static void nativeGetPhotoCallback(byte[] data, PlatformError error, long handle) { EngineLog.record("nativeGetPhotoCallback", data, error, handle); }
	@Implementation protected static void nativeResponseCallabck(PlatformError error, long handle) { EngineLog.record("nativeResponseCallabck", error, handle); }
	@Implementation protected static void nativeGetMyScoreCallback(PlatformError error, long rawScore, long handle) { EngineLog.record("nativeGetMyScoreCallback", error, rawScore, handle); }
	@Implementation protected static void nativeGetLeaderboardScoresCallback(LeaderboardScoreBuffer scores, int dataCount, PlatformError error, long handle) { EngineLog.record("nativeGetLeaderboardScoresCallback", scores, dataCount, error, handle); }
	@Implementation protected static void nativeGetAchievementsCallback(AchievementBuffer achievements, int dataCount, PlatformError error, long handle) { EngineLog.record("nativeGetAchievementsCallback", achievements, dataCount, error, handle); }
	@Implementation protected static void nativeUserLoggedOutThroughGoogleGameDefaultUI() { EngineLog.record("nativeUserLoggedOutThroughGoogleGameDefaultUI"); }
}
