package com.dorvinex.common.util;

import mobile.chess.base.engine.EngineFacade;

/**
 * Stand-in for the common library's move helper.
 */
public class MoveUtil {

    /**
     * True when the piece on fromSquare is a pawn and the row under pixel y is its last rank.
     */
    public static boolean isPromotion(int squareSize, int fromSquare, int y, byte[] pieces, boolean flipped) {
        int piece = pieces[fromSquare];
        int rank = EngineFacade.toBoardPositions(flipped, 0, y, squareSize, fromSquare)[1] / 8;
        return Math.abs(piece) == 1 && rank == (piece > 0 ? 7 : 0);
    }
}
