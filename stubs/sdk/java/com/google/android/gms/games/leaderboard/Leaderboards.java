package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivity;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' leaderboards: the game's server keeps every score submitted in memory
 * and reads back each player's best by time span and collection (social: the account's player
 * and its friends); the screens are GamesActivity.
 */
public class Leaderboards
{
	/**
	 * This stub gives only the status, while Play services' result also carries the submitted
	 * score's data.
	 */
	public interface SubmitScoreResult extends Result
	{
	}
	
	public interface LoadPlayerScoreResult extends Result
	{
		LeaderboardScore getScore();
	}
	
	public interface LoadScoresResult extends Result
	{
		LeaderboardScoreBuffer getScores();
	}
	
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final Status OK = new Status(GamesStatusCodes.STATUS_OK, null);
	
	/** Every score submitted, oldest first; a test may add other players' scores. */
	public final List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
	
	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
	{
		scores.add(new LeaderboardScore(leaderboardId, Games.Players.getCurrentPlayer(client), score, System.currentTimeMillis()));
		return new PendingResult<SubmitScoreResult>(() -> OK);
	}
	
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int timeSpan, int collection)
	{
		List<LeaderboardScore> best = best(leaderboardId, timeSpan, collection);
		int at = indexOf(best, client);
		final LeaderboardScore score = at < 0 ? null : best.get(at);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult()
		{
			public Status getStatus()
			{
				return OK;
			}
			
			public LeaderboardScore getScore()
			{
				return score;
			}
		});
	}
	
	/**
	 * maxResults is not checked here, though Play services takes only 1 to 25.
	 */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults)
	{
		List<LeaderboardScore> best = best(leaderboardId, timeSpan, collection);
		int from = Math.max(0, Math.min(indexOf(best, client) - maxResults / 2, best.size() - maxResults));
		final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(best.subList(from, Math.min(best.size(), from + maxResults)));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult()
		{
			public Status getStatus()
			{
				return OK;
			}
			
			public LeaderboardScoreBuffer getScores()
			{
				return buffer;
			}
		});
	}
	
	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return getAllLeaderboardsIntent(client).putExtra("leaderboardId", leaderboardId);
	}
	
	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent(GamesActivity.LEADERBOARDS).setClass(client.getContext(), GamesActivity.class);
	}
	
	/**
	 * @return each player's best score in the time span and collection, best first.
	 */
	private List<LeaderboardScore> best(String leaderboardId, int timeSpan, int collection)
	{
		// The daily and weekly spans are rolling windows of 1 and 7 days back from now, where Play
		// services resets them at fixed times. The all-time span counts back about 2700 years.
		long days = timeSpan == LeaderboardVariant.TIME_SPAN_DAILY ? 1 : timeSpan == LeaderboardVariant.TIME_SPAN_WEEKLY ? 7 : 1000000;
		long since = System.currentTimeMillis() - days * DAY_MILLIS;
		Map<String, LeaderboardScore> best = new HashMap<String, LeaderboardScore>();
		for (LeaderboardScore score : scores)
		{
			String playerId = score.m_holder.getPlayerId();
			LeaderboardScore other = best.get(playerId);
			if (score.m_leaderboardId.equals(leaderboardId) && score.m_timestampMillis >= since
					&& (collection == LeaderboardVariant.COLLECTION_PUBLIC || Games.Players.find(playerId) != null)
					&& (other == null || other.m_rawScore < score.m_rawScore))
			{
				best.put(playerId, score);
			}
		}
		List<LeaderboardScore> list = new ArrayList<LeaderboardScore>(best.values());
		// The highest score always comes first here, though a Play Games leaderboard can be set so
		// that lower scores rank first.
		list.sort((a, b) -> Long.compare(b.m_rawScore, a.m_rawScore));
		return list;
	}
	
	private static int indexOf(List<LeaderboardScore> scores, GoogleApiClient client)
	{
		String playerId = Games.Players.getCurrentPlayer(client).getPlayerId();
		for (int i = 0; i < scores.size(); i++)
		{
			if (scores.get(i).m_holder.getPlayerId().equals(playerId)) return i;
		}
		return -1;
	}
}
