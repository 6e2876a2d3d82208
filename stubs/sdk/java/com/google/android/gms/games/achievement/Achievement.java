package com.google.android.gms.games.achievement;

/**
 * Stand-in for Play Games' Achievement: one of the game's achievements, as a test sets it, with
 * the player's progress (total steps 0: not incremental).
 */
public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;
	
	final String m_achievementId;
	final int m_totalSteps;
	int m_state;
	int m_currentSteps;
	
	public Achievement(String achievementId, int totalSteps, int state)
	{
		m_achievementId = achievementId;
		m_totalSteps = totalSteps;
		m_state = state;
	}
	
	public int getState()
	{
		return m_state;
	}
	
	public int getCurrentSteps()
	{
		return m_currentSteps;
	}
}
