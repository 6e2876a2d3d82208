/*
 * Robolectric runs these bodies instead of the real Facebook methods, so each call only lands in
 * the EngineLog and the real bodies never run.
 */
package com.eltanix.host;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_facebook.Facebook;
import com.eltanix.bf_facebook.Person;
import com.eltanix.bf_facebook.Score;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine behind Facebook: records each call in the EngineLog.
 */
@Implements(Facebook.class)
public class ShadowFacebook
{
	@Implementation protected static void nativeExecuteGraphActionCallback(PlatformError error, long handle) { EngineLog.record("nativeExecuteGraphActionCallback", error, handle); }
	@Implementation protected static void nativeLoadFriendScoresCallback(PlatformError error, Score[] scores, long handle) { EngineLog.record("nativeLoadFriendScoresCallback", error, scores, handle); }
	@Implementation protected static void nativeLoadFriendsCallback(PlatformError error, Person[] friends, long handle) { EngineLog.record("nativeLoadFriendsCallback", error, friends, handle); }
	@Implementation protected static void nativeLoadFriendPhotoCallback(PlatformError error, byte[] photoData, long handle) { EngineLog.record("nativeLoadFriendPhotoCallback", error, photoData, handle); }
	@Implementation protected static void nativeLoadScoreCallback(PlatformError error, long score, long handle) { EngineLog.record("nativeLoadScoreCallback", error, score, handle); }
	@Implementation protected static void nativeLoginCallback(PlatformError error, long handle) { EngineLog.record("nativeLoginCallback", error, handle); }
	@Implementation protected static void nativeRefreshLoggedInPersonCallback(PlatformError error, long handle) { EngineLog.record("nativeRefreshLoggedInPersonCallback", error, handle); }
	@Implementation protected static void nativeResponseCallback(PlatformError error, long handle) { EngineLog.record("nativeResponseCallback", error, handle); }
	@Implementation protected static void nativeSDKInitializedCallback() { EngineLog.record("nativeSDKInitializedCallback"); }
}
