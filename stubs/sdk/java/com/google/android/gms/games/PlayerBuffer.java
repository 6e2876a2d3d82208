package com.google.android.gms.games;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Games' PlayerBuffer: the players a load found, until it is released.
 */
public class PlayerBuffer
{
	private List<Player> m_players;
	
	PlayerBuffer(List<Player> players)
	{
		m_players = players;
	}
	
	public int getCount()
	{
		return m_players.size();
	}
	
	public Player get(int index)
	{
		return m_players.get(index);
	}
	
	public void release()
	{
		m_players = Collections.emptyList();
	}
}
