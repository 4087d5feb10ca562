package chess.engine;

/**
 * Stand-in for the chess engine's error: an illegal move, or no game to play it in.
 */
public class EngineException extends Exception {

    public EngineException(String message) {
        super(message);
    }
}
