package com.google.android.gms.games.achievement;

import java.util.List;

/**
 * Stand-in for Play Games' AchievementBuffer: the achievements a load found.
 */
public class AchievementBuffer
{
	private final List<Achievement> m_achievements;
	
	AchievementBuffer(List<Achievement> achievements)
	{
		m_achievements = achievements;
	}
	
	public int getCount()
	{
		return m_achievements.size();
	}
	
	public Achievement get(int index)
	{
		return m_achievements.get(index);
	}
}
