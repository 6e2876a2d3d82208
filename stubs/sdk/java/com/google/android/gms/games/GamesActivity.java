package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Play Games' screens, started for result: sign-in signs the device's account in to
 * the game (RESULT_OK), cancelled when the device has no account; the leaderboard and achievement
 * screens show nothing and end as the player leaves them.
 */
public class GamesActivity extends Activity
{
	public static final String SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	public static final String LEADERBOARDS = "com.google.android.gms.games.LEADERBOARDS";
	public static final String ACHIEVEMENTS = "com.google.android.gms.games.ACHIEVEMENTS";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (SIGN_IN.equals(getIntent().getAction()))
		{
			Games.Players.signedIn = Games.Players.account != null;
			setResult(Games.Players.signedIn ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}
}
