/*
 * Checks the static BoardController.formatResult against four outcomes, then exports a game with
 * toPgn and feeds that text back through parseGame. The position check reads EngineFacade's static
 * game, so it depends on parseGame having just loaded into it.
 */
package com.dorvinex.yourmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvinex.yourmove.vo.GameOutcome;
import com.dorvinex.yourmove.vo.GameResult;

import mobile.chess.base.engine.EngineFacade;

import org.junit.Test;

/**
 * Results as shown and as PGN, and the PGN that the board loads.
 */
public class RulesTest {

    @Test
    public void resultsForDisplayAndPgn() {
        assertEquals("\u00bd-\u00bd", BoardController.formatResult(GameOutcome.DrawAdjudicated));
        assertEquals("0-1", BoardController.formatResult(GameOutcome.WhiteDefaulted));
        assertEquals("0-0", BoardController.formatResult(GameOutcome.Cancelled));
        assertEquals("", BoardController.formatResult(GameOutcome.Ongoing));
    }

    @Test
    public void finishedGameLoadsFromItsPgn() {
        GameResult game = new GameResult();
        // An empty element read through SoapSerializationEnvelope prints as "anyType{}", and the
        // PGN check below expects such an event to come out as the unset tag "?".
        game.event = "anyType{}";
        game.white = "alice";
        game.black = "bob";
        game.result = GameOutcome.Draw;
        game.moves = "1.e4 e5 2.Nf3";

        String pgn = BoardController.toPgn(game);
        assertTrue(pgn, pgn.contains("[Event \"?\"]") && pgn.contains("[Result \"1/2-1/2\"]"));
        assertTrue(BoardController.getInstance(null).parseGame(pgn));
        // Three plies are played, so getPosition gives (3 + 1) / 2 = 2 in the odd-ply ". " form,
        // followed by Nf3.
        assertEquals("2. Nf3", EngineFacade.getPosition());

        game.result = GameOutcome.Cancelled;
        assertTrue(BoardController.getInstance(null).parseGame(BoardController.toPgn(game)));
    }
}
