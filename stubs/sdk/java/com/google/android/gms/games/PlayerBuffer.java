package com.google.android.gms.games;

import java.util.List;

/**
 * Stand-in for Play Games' PlayerBuffer: the players a load found.
 */
public class PlayerBuffer
{
	private final List<Player> m_players;
	
	PlayerBuffer(List<Player> players)
	{
		m_players = players;
	}
	
	public Player get(int index)
	{
		return m_players.get(index);
	}
}
