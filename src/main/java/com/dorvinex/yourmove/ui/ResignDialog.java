/*
 * Dialog-styled activity for resigning a game chosen by its index in MyApplication.games. onCreate
 * reads the index, move number and current move from the intent, doConfirm sends them with the
 * typed message as a MoveRequest through MakeMoveTask, and onSubmitResult handles the reply,
 * closing with RESULT_OK only on a Success reply.
 */
package com.dorvinex.yourmove.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.yourmove.MyApplication;
import com.dorvinex.yourmove.R;
import com.dorvinex.yourmove.MakeMoveTask;
import com.dorvinex.yourmove.g.ServerResult;
import com.dorvinex.yourmove.vo.GameResult;
import com.dorvinex.yourmove.vo.MoveRequest;

public class ResignDialog extends AppCompatActivity implements SubmitResultListener {

    private EditText messageField;
    private Button confirmButton;
    private int moveNum;
    private String currentMove;
    private GameResult gameResult;

    private AnimationDrawable confirmAnimation; 

    private void initViews(){
        confirmButton = findViewById(R.id.btnConfirm);        
        messageField = findViewById(R.id.etMsgToOpponent);
    }

    public void closeDialog(View view){
        setResult(RESULT_CANCELED);
        finish();
    }


    public void doConfirm(View view){       
        // The animation and the disabled button last until onSubmitResult, which re-enables the
        // button on any reply except Success, so a second request cannot start while one is
        // pending.
        confirmAnimation = (AnimationDrawable) confirmButton.getCompoundDrawables()[0];
        confirmAnimation.start();
        confirmButton.setEnabled(false);

        String messageText = messageField.getText().toString();

        // 2. Initialize a move
        MoveRequest request = new MoveRequest(MyApplication.username, MyApplication.password, 
            gameResult.id, true, false, moveNum, currentMove, false, false, messageText);

        // 3. Make this move in an AsyncTask
        MakeMoveTask mmt = new MakeMoveTask(this);
        mmt.execute(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_resign);
        // The window stretches to full width but is only as tall as its content, so it sits like a
        // dialog over the caller.
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Get Game context
        Intent callerIntent = getIntent();
        int gamePosition = callerIntent.getIntExtra("game_no", -1);
        // With no game_no extra or no loaded games the method returns before initViews, so
        // gameResult and both view fields stay null.
        if(gamePosition == -1 || MyApplication.games.size() == 0)
            return;

        moveNum = callerIntent.getIntExtra("move_num", -1);
        currentMove = callerIntent.getStringExtra("current_move");

        gameResult = MyApplication.games.get(gamePosition);

        initViews();
    }

    @Override
    public void onSubmitResult(String result) {
        // A null reply is treated as a failed request with a generic message; any non-null reply
        // is shown as it is before being compared with Success.
        if(result == null){
            Toast.makeText(this, getString(R.string.some_error), Toast.LENGTH_SHORT).show();
            confirmAnimation.stop();
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rotate_pawn, 0, 0, 0);
            confirmButton.setEnabled(true);
        }
        else{
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            if(ServerResult.Success.toString().equals(result)){

                // Clearing myTurn makes the games list give this game the grey background.
                gameResult.myTurn = false;                
                setResult(RESULT_OK);
                finish();
            }
            else{
                confirmAnimation.stop();
                confirmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rotate_pawn, 0, 0, 0);
                confirmButton.setEnabled(true);
            }
        }
    }
}
