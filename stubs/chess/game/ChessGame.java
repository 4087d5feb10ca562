package chess.game;

import io.github.wolfraam.chessgame.board.Side;

/**
 * Stand-in for the chess engine's game, handing on to io.github.wolfraam:chessgame for the rules.
 * No move is ever taken back, so the game always stands at its last move.
 */
public class ChessGame extends io.github.wolfraam.chessgame.ChessGame {

    public boolean canUndo() {
        return !getMoves().isEmpty();
    }

    public boolean canRedo() {
        return false;
    }

    public void gotoLastMove() {
    }

    public Position getCurrentPosition() {
        return new Position(getSideToMove() == Side.WHITE ? 0 : 1);
    }

    public static class Position {
        private final int sideToMove;

        Position(int sideToMove) {
            this.sideToMove = sideToMove;
        }

        /** 0 for White, 1 for Black. */
        public int getSideToMove() {
            return sideToMove;
        }
    }
}
