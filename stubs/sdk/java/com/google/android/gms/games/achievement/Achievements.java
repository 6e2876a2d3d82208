package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesActivity;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' achievements: the game's server keeps the achievements, as a test
 * sets them, and the player's progress in memory; the screen is GamesActivity.
 */
public class Achievements
{
	/**
	 * This stub gives only the status, while Play services' result also names the achievement it
	 * updated.
	 */
	public interface UpdateAchievementResult extends Result
	{
	}
	
	public interface LoadAchievementsResult extends Result
	{
		AchievementBuffer getAchievements();
	}
	
	public final List<Achievement> achievements = new ArrayList<Achievement>();
	
	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String achievementId)
	{
		Achievement achievement = find(achievementId);
		if (achievement != null) achievement.m_state = Achievement.STATE_UNLOCKED;
		return answer(achievement, GamesStatusCodes.STATUS_OK);
	}
	
	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String achievementId)
	{
		Achievement achievement = find(achievementId);
		if (achievement != null && achievement.m_state == Achievement.STATE_HIDDEN) achievement.m_state = Achievement.STATE_REVEALED;
		return answer(achievement, GamesStatusCodes.STATUS_OK);
	}
	
	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String achievementId, int steps)
	{
		return setSteps(find(achievementId), steps, true);
	}
	
	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String achievementId, int steps)
	{
		return setSteps(find(achievementId), steps, false);
	}
	
	/**
	 * forceReload is ignored. Every load reads the in-memory list as it stands and answers OK,
	 * where Play services may answer from its cache when forceReload is false.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<Achievement>(achievements));
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult()
		{
			public Status getStatus()
			{
				return new Status(GamesStatusCodes.STATUS_OK, null);
			}
			
			public AchievementBuffer getAchievements()
			{
				return buffer;
			}
		});
	}
	
	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent(GamesActivity.ACHIEVEMENTS).setClass(client.getContext(), GamesActivity.class);
	}
	
	/**
	 * Steps only go up, up to the total, which unlocks the achievement.
	 */
	private PendingResult<UpdateAchievementResult> setSteps(Achievement achievement, int steps, boolean increment)
	{
		if (achievement != null && achievement.m_totalSteps == 0) return answer(achievement, GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL);
		if (achievement != null)
		{
			int current = achievement.m_currentSteps;
			achievement.m_currentSteps = Math.min(achievement.m_totalSteps, Math.max(current, increment ? current + steps : steps));
			if (achievement.m_currentSteps == achievement.m_totalSteps) achievement.m_state = Achievement.STATE_UNLOCKED;
		}
		return answer(achievement, GamesStatusCodes.STATUS_OK);
	}
	
	private Achievement find(String achievementId)
	{
		for (Achievement achievement : achievements)
		{
			if (achievement.m_achievementId.equals(achievementId)) return achievement;
		}
		return null;
	}
	
	private static PendingResult<UpdateAchievementResult> answer(Achievement achievement, int statusCode)
	{
		final Status status = achievement == null
				? new Status(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN, "Unknown achievement")
				: new Status(statusCode, null);
		return new PendingResult<UpdateAchievementResult>(() -> status);
	}
}
