package mobile.chess.base.store.billing;

/**
 * Stand-in for the app-store billing helper; billing is not rebuilt, and the app only declares a
 * field of this type.
 */
public class BillingHelper {
}
