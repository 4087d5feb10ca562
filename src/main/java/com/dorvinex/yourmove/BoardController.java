/*
 * Connects the board view to the static EngineFacade game engine. makeMove turns a touch into
 * board squares and stores them. It then either plays the move or returns 3 to ask for a promotion
 * piece, after which commitMove plays the stored squares with that piece, so a promotion needs
 * makeMove first. Undo, redo and player colour read the engine's shared game and treat a missing
 * game as nothing to do. The static helpers turn a GameOutcome into a result string and a
 * GameResult into PGN text.
 */
package com.dorvinex.yourmove;

import android.content.Context;
import android.util.Log;

import chess.engine.EngineException;
import chess.game.ChessGame;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.common.util.MoveUtil;
import com.dorvinex.yourmove.ui.BoardActivity;
import com.dorvinex.yourmove.ui.views.BoardView;
import com.dorvinex.yourmove.vo.GameOutcome;
import com.dorvinex.yourmove.vo.GameResult;
import mobile.chess.base.Labels;
import mobile.chess.base.engine.EngineFacade;

public class BoardController {

	/**
	 * Set by updatePlayerColor to "White" when side to move is 0, otherwise "Black".
	 */
	public static String playerColor;
	/**
	 * Passed to both square conversion and the promotion check, so a flipped board maps touches to
	 * the mirrored squares.
	 */
	public static boolean boardFlipped=false;
	public byte pendingPromotion;
	/**
	 * moveFrom and moveTo hold the squares from the latest makeMove call; commitMove replays them
	 * with the chosen promotion piece.
	 */
	private int moveFrom;
	private int moveTo;


	/**
	 * Created on the first getInstance call; later calls return the same object whatever context
	 * they pass.
	 */
	private static BoardController instance;

	private BoardController(Context context) {
	}

	public static BoardController getInstance(Context context) {
		if (instance == null) {
			instance = new BoardController(context);
		}
		return instance;
	}

	public static String formatResult(GameOutcome result) {
		return formatResult(result, true);
	}

	/**
	 * A null result gives "", as does any outcome not listed below, such as Ongoing. forDisplay
	 * picks "½-½" for screen text and "1/2-1/2" for PGN, so Draw becomes "½-½" or "1/2-1/2".
	 */
	private static String formatResult(GameOutcome result, boolean forDisplay) {
		String gameResult="";
		if(result==null)
			return gameResult;
		switch(result)
		{
			case WhiteWins:
			case WhiteWinAdjudicated:
			case BlackDefaulted:
				gameResult="1-0";
				break;
			case BlackWins:
			case BlackWinAdjudicated:
			case WhiteDefaulted:
				gameResult="0-1";
				break;
			// Both sides defaulting and a cancelled game share the score "0-0".
			case BothDefaulted:
			case Cancelled:
				gameResult="0-0";
				break;
			case Draw :
			case DrawAdjudicated :
				if(forDisplay)
					gameResult="½-½";
				else
					gameResult="1/2-1/2";
		}
		return gameResult;
	}

	public static String toPgn(GameResult gameResult)
	{
		PGN pgn = new PGN();
		// The event is copied only when it is not the "anyType{}" text, otherwise the PGN object
		// keeps its own event value.
		if(!"anyType{}".equals(gameResult.event))
			pgn.event = gameResult.event;
		pgn.site = gameResult.site;
		if(gameResult.eventDate!=null)
			pgn.date = gameResult.eventDate;
		pgn.white = gameResult.white;
		// Ratings are copied as text, so a rating of 0 becomes "0".
		pgn.whiteElo = String.valueOf(gameResult.whiteElo);
		pgn.black = gameResult.black;
		pgn.blackElo = String.valueOf(gameResult.blackElo);
		// Uses the PGN spelling of the result, not the display one.
		pgn.result = formatResult(gameResult.result, false);
		pgn.gameMoves = gameResult.moves;
		return pgn.toString();
	}

	/**
	 * Returns 1 when the move was made, 2 on an engine error and 3 when a
	 * promotion piece has to be chosen before {@link #commitMove} is called.
	 */
	public int makeMove(int x, int y, BoardView boardView, byte[] pieces,
						int squareSize, int fromSquare, boolean dragged, BoardActivity activity, int color) {
		// squares[0] is the start square and squares[1] the target square.
		int[] squares = EngineFacade.toBoardPositions(boardFlipped, x,
				y, squareSize, fromSquare);
		int boardPositionStart=squares[0];
		int boardPositionEnd=squares[1];
		// stored for commitMove()
		this.moveFrom = boardPositionStart;
		this.moveTo = boardPositionEnd;
		boolean promotion;
		try {
			// The promotion test uses the touch y, the start square, the piece array and the flip
			// flag; when it is true nothing reaches the engine until commitMove.
			promotion = MoveUtil.isPromotion(squareSize,
					fromSquare, y, pieces, boardFlipped);
			if(promotion)
				return 3;//indicating promotion
			else if (!promotion)
				EngineFacade.makeMove(boardPositionStart,
						boardPositionEnd,
						-1);
		} catch (EngineException e1) {
			e1.printStackTrace();
			return 2;//indicating exception
		}
		return 1;
	}

	public boolean canUndo() {
        // With no game loaded there is nothing to undo.
        ChessGame game = EngineFacade.game;
        if (game != null) {
        	return game.canUndo();
        }
		else
			return false;
	}

	public boolean canRedo() {
        ChessGame game = EngineFacade.game;
        if (game != null) {
        	return game.canRedo();
        }
		else
			return false;
	}

	public boolean parseGame(String pgn) {
		// Returns the engine's load result; loadPgn below ignores null input and discards that
		// result.
		return	EngineFacade.loadPgn(pgn);
	}

	public void loadPgn(String loadedGame) {
		if(loadedGame!=null)
			parseGame(loadedGame);
	}

	public int commitMove(BoardActivity activity, int promotionType)
	{
		try
		{
			// Plays the squares stored by the preceding makeMove; an EngineException yields 2,
			// matching makeMove's codes.
			EngineFacade.makeMove(moveFrom,moveTo,promotionType);
			return 1;
		}
		catch (EngineException e)
		{
			e.printStackTrace();
			return 2;//indicate error to UI
		}
	}

	public void selectNotationSet(boolean useFigs) {
		// Each branch only picks a label array into a local variable.
		if(useFigs)
		{
			String[] notation = Labels.figurineNotation;
		}
		else
		{
			String[] notation = Labels.letterNotation;
		}
	}

	public void updatePlayerColor() {
		ChessGame game = EngineFacade.game;
		if (game != null) {
			// Records whose turn it is in the current position of the shared game.
			playerColor = (game.getCurrentPosition().getSideToMove() == 0 ? "White" : "Black");
		} else
		{
			// Without a game, playerColor keeps its previous value.
			Log.w("BoardController", "Game is null");
		}
	}

}
