package mobile.chess.base;

/**
 * Stand-in for the engine's piece names, indexed by EngineFacade's piece codes (1 pawn to 6 king).
 */
public class Labels {

    public static final String[] letterNotation = { "", "P", "N", "B", "R", "Q", "K" };

    public static final String[] figurineNotation = { "", "\u2659", "\u2658", "\u2657", "\u2656", "\u2655", "\u2654" };
}
