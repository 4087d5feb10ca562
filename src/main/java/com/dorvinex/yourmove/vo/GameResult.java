package com.dorvinex.yourmove.vo;

/**
 * One game from the server's GetMyGames, its fields named as the server sends them; myTurn,
 * hasWhite and drawOffered are seen from the player's side.
 */
public class GameResult {
	public int id;
	public String white;
	public String black;
	public String event;
	public String site;
	public String eventDate;
	public int whiteElo;
	public int blackElo;
	public boolean myTurn;
	public boolean hasWhite;
	public boolean drawOffered;
	public GameOutcome result;
	public String moves;
}
