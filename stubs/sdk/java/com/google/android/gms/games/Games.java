package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Play Games (a sign-in service and the game's server): the device's account and
 * the server's data live in memory, in Players, Leaderboards and Achievements.
 */
public final class Games
{
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	
	public static Players Players = new Players();
	public static Leaderboards Leaderboards = new Leaderboards();
	public static Achievements Achievements = new Achievements();
	
	public static void signOut(GoogleApiClient client)
	{
		Players.signedIn = false;
	}
}
