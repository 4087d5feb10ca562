package com.dorvinex.yourmove.vo;

/**
 * The parameters of the server's MakeAMove.
 */
public class MoveRequest {
	public final String username;
	public final String password;
	public final int gameId;
	public final boolean resign;
	public final boolean acceptDraw;
	public final int moveCount;
	public final String move;
	public final boolean offerDraw;
	public final boolean claimDraw;
	public final String message;

	public MoveRequest(String username, String password, int gameId, boolean resign, boolean acceptDraw,
			int moveCount, String move, boolean offerDraw, boolean claimDraw, String message) {
		this.username = username;
		this.password = password;
		this.gameId = gameId;
		this.resign = resign;
		this.acceptDraw = acceptDraw;
		this.moveCount = moveCount;
		this.move = move;
		this.offerDraw = offerDraw;
		this.claimDraw = claimDraw;
		this.message = message;
	}
}
