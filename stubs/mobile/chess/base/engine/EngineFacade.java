package mobile.chess.base.engine;

import chess.engine.EngineException;
import chess.game.ChessGame;
import io.github.wolfraam.chessgame.board.Piece;
import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Side;
import io.github.wolfraam.chessgame.board.Square;
import io.github.wolfraam.chessgame.move.IllegalMoveException;
import io.github.wolfraam.chessgame.move.Move;
import io.github.wolfraam.chessgame.notation.NotationType;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the chess engine's entry point, handing on to io.github.wolfraam:chessgame for the
 * rules and SAN. Squares run 0..63 with a1 = 0 and h8 = 63. Piece codes: 1 pawn, 2 knight,
 * 3 bishop, 4 rook, 5 queen, 6 king; positive for White, negative for Black, 0 for empty.
 */
public class EngineFacade {

    public static ChessGame game;

    private static final List<String> RESULTS = Arrays.asList("1-0", "0-1", "1/2-1/2", "0-0", "*");

    /**
     * Plays the movetext of a PGN text (tag pairs are skipped); game is then that game at its last
     * move, or null when a move can't be read or played.
     */
    public static boolean loadPgn(String pgn) {
        ChessGame loaded = new ChessGame();
        String movetext = pgn.replaceAll("(?m)^\\[.*$", " ").replaceAll("\\d+\\.+", " ");
        try {
            for (String token : movetext.trim().split("\\s+")) {
                if (!token.isEmpty() && !RESULTS.contains(token))
                    loaded.playMove(NotationType.SAN, token);
            }
        } catch (IllegalMoveException | IllegalArgumentException e) {
            game = null;
            return false;
        }
        game = loaded;
        return true;
    }

    private static Square square(int index) {
        return Square.fromCoordinates(index % 8, index / 8);
    }

    /**
     * Plays from-to; promotion is -1 or the piece code to promote to.
     */
    public static void makeMove(int from, int to, int promotion) throws EngineException {
        if (game == null)
            throw new EngineException("No game");
        Move move = new Move(square(from), square(to), promotion < 0 ? null : PieceType.values()[promotion - 1]);
        if (!game.isLegalMove(move))
            throw new EngineException("Illegal move " + move);
        game.playMove(move);
    }

    /**
     * Returns {fromSquare, the square under pixel (x, y)} of a board drawn with squares of
     * squareSize pixels, White at the bottom unless flipped.
     */
    public static int[] toBoardPositions(boolean flipped, int x, int y, int squareSize, int fromSquare) {
        int column = Math.max(0, Math.min(7, x / squareSize));
        int row = Math.max(0, Math.min(7, y / squareSize));
        int file = flipped ? 7 - column : column;
        int rank = flipped ? row : 7 - row;
        return new int[] { fromSquare, rank * 8 + file };
    }

    /** The board of the current position as piece codes, squares 0..63; empty with no game. */
    public static byte[] getPieces() {
        byte[] pieces = new byte[64];
        for (int i = 0; game != null && i < 64; i++) {
            Piece piece = game.getPiece(square(i));
            if (piece != null)
                pieces[i] = (byte) ((piece.pieceType.ordinal() + 1) * (piece.side == Side.WHITE ? 1 : -1));
        }
        return pieces;
    }

    /** The SAN of the last move played, "" at the start. */
    public static String getLastMove() {
        List<String> moves = game.getNotationList(NotationType.SAN);
        return moves.isEmpty() ? "" : moves.get(moves.size() - 1);
    }

    /** The last move played with its number, such as "12. Nf3" or "12... Nf6"; "" at the start. */
    public static String getPosition() {
        int plies = game.getMoves().size();
        if (plies == 0)
            return "";
        return (plies + 1) / 2 + (plies % 2 == 1 ? ". " : "... ") + getLastMove();
    }
}
