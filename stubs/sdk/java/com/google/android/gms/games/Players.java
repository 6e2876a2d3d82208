package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Games' players: the device's account, as a test sets it, and the players the
 * game's server knows (the account's player and its friends).
 */
public class Players
{
	public interface LoadPlayersResult extends Result
	{
		PlayerBuffer getPlayers();
	}
	
	/** The account's player, null when the device has no account. */
	public Player account;
	/** Whether the account has signed in to the game, so a connect needs no sign-in first. */
	public boolean signedIn;
	public final List<Player> friends = new ArrayList<Player>();
	
	public Player getCurrentPlayer(GoogleApiClient client)
	{
		return signedIn ? account : null;
	}
	
	public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId)
	{
		final Player player = find(playerId);
		final Status status = player != null
				? new Status(GamesStatusCodes.STATUS_OK, null)
				: new Status(GamesStatusCodes.STATUS_INTERNAL_ERROR, "Unknown player " + playerId);
		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult()
		{
			public Status getStatus()
			{
				return status;
			}
			
			public PlayerBuffer getPlayers()
			{
				return new PlayerBuffer(Collections.singletonList(player));
			}
		});
	}
	
	/**
	 * @return the account's player or a friend of it with this id, else null.
	 */
	public Player find(String playerId)
	{
		for (Player friend : friends)
		{
			if (friend.getPlayerId().equals(playerId)) return friend;
		}
		return account != null && account.getPlayerId().equals(playerId) ? account : null;
	}
}
