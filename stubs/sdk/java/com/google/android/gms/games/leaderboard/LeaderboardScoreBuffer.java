package com.google.android.gms.games.leaderboard;

import java.util.List;

/**
 * Stand-in for Play Games' LeaderboardScoreBuffer: the scores a load found, best first.
 */
public class LeaderboardScoreBuffer
{
	private final List<LeaderboardScore> m_scores;
	
	LeaderboardScoreBuffer(List<LeaderboardScore> scores)
	{
		m_scores = scores;
	}
	
	public int getCount()
	{
		return m_scores.size();
	}
	
	public LeaderboardScore get(int index)
	{
		return m_scores.get(index);
	}
}
