/*
 * Holds process-wide state in static fields. GamesLoadTask fills the game list and position map,
 * and the SOAP tasks read the stored credentials and service URL.
 */
package com.dorvinex.yourmove;

import androidx.multidex.MultiDexApplication;

import com.dorvinex.yourmove.vo.GameResult;
import mobile.chess.base.store.billing.BillingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyApplication extends
MultiDexApplication
{

	/**
	 * volatile so a list assigned from a background task is visible to other threads.
	 */
	public static volatile List<GameResult> games = new ArrayList<GameResult>();
	public static int currentGameId=-1;
	/**
	 * Maps game id to final position text, "" for games that are not ongoing.
	 */
	public static Map<Integer,String> positionByGameId = new HashMap<Integer, String>();
	public static boolean boardFlipped=false;
	public static boolean isLoggedIn=false;
	public static String username;
	public static String password;
	public static Set<String> accounts;
	public static int serverIndex=0;
    public static String serviceUrl;

    public BillingHelper engine;

    public String price = "$1.49";

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
