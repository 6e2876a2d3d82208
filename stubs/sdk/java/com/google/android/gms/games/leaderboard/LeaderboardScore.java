package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Play Games' LeaderboardScore: one score a player submitted to a leaderboard, and
 * when.
 */
public class LeaderboardScore
{
	final String m_leaderboardId;
	final Player m_holder;
	final long m_rawScore;
	final long m_timestampMillis;
	
	public LeaderboardScore(String leaderboardId, Player holder, long rawScore, long timestampMillis)
	{
		m_leaderboardId = leaderboardId;
		m_holder = holder;
		m_rawScore = rawScore;
		m_timestampMillis = timestampMillis;
	}
	
	public long getRawScore()
	{
		return m_rawScore;
	}
}
