/*
 * Outcome of a server request: success or one specific failure reason.
 */
package com.dorvinex.yourmove.g;

public enum ServerResult {
	Success, ServerError, AuthenticationFailed, InvalidGameID, NotYourGame, NotYourTurn, InvalidMoveNumber, InvalidMove, NoDrawWasOffered, LostOnTime, YouAreOnLeave, MoveIsAmbigous
}
