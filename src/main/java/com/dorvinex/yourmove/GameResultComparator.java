/*
 * Sorts GameResult objects so ongoing games come before finished ones, and within each group games
 * marked as the player's turn come first.
 */
package com.dorvinex.yourmove;

import com.dorvinex.yourmove.vo.GameOutcome;
import com.dorvinex.yourmove.vo.GameResult;

import java.util.Comparator;

/**
 * Orders ongoing games first, then games where it is the player's turn.
 */
public class GameResultComparator implements Comparator<GameResult>{

	@Override
	public int compare(GameResult lhs, GameResult rhs) {
		// Stays 0 when both games share ongoing status and turn flag, so the stable
		// Collections.sort keeps their incoming order.
		int result = 0;
		
		if((lhs.result == GameOutcome.Ongoing) && (rhs.result != GameOutcome.Ongoing))
			result = -1;
		else if((lhs.result != GameOutcome.Ongoing) && (rhs.result == GameOutcome.Ongoing))
			result = 1;
		else if((lhs.myTurn==true) && (rhs.myTurn==false))
			result = -1;
		else if((lhs.myTurn==false) && (rhs.myTurn==true))
			result = 1;
		
		return result;
	}
}
