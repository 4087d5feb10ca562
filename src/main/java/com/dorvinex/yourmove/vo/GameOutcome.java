package com.dorvinex.yourmove.vo;

/**
 * A game's result as the XFCC server names it.
 */
public enum GameOutcome {
	Ongoing, WhiteWins, BlackWins, Draw, WhiteWinAdjudicated, BlackWinAdjudicated, DrawAdjudicated, WhiteDefaulted, BlackDefaulted, BothDefaulted, Cancelled
}
