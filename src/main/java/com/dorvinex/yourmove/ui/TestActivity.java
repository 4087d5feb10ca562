/*
 * Adds one fixed ongoing game, with the user to move, to the shared games list, sets a fixed
 * service URL and opens BoardActivity on it.
 */
package com.dorvinex.yourmove.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.yourmove.MyApplication;
import com.dorvinex.yourmove.vo.GameOutcome;
import com.dorvinex.yourmove.vo.GameResult;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        GameResult game = new GameResult();
        game.black = "Test";
        game.white = "Test";
        game.moves = "1. e4";
        game.myTurn = true;
        game.result = GameOutcome.Ongoing;

        MyApplication.games.add(game);
        MyApplication.serviceUrl = "https://www.schemingmind.com/xfcc/xfccbasic.asmx";

        Intent intent = new Intent(this, BoardActivity.class);
        // Index 0 is this game only if MyApplication.games was empty before the add.
        intent.putExtra("game_no", 0);
        startActivity(intent);
    }
}
