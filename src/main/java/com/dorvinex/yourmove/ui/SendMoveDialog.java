/*
 * Dialog-styled activity that confirms and sends a move for a game chosen by its index in
 * MyApplication.games. onCreate reads the index, move number, move text and draw_accepted flag
 * from the intent, then initViews chooses between the offer and accept draw checkboxes and puts
 * the move in the title. doConfirm sends the move, draw choices and message through MakeMoveTask;
 * onSubmitResult either updates the shared game data and closes with RESULT_OK, or restores the
 * button for another try.
 */
package com.dorvinex.yourmove.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.yourmove.MyApplication;
import com.dorvinex.yourmove.R;
import com.dorvinex.yourmove.MakeMoveTask;
import com.dorvinex.yourmove.g.ServerResult;
import com.dorvinex.yourmove.vo.GameResult;
import com.dorvinex.yourmove.vo.MoveRequest;

public class SendMoveDialog extends AppCompatActivity implements SubmitResultListener {

    private CheckBox offerDrawBox;
    private CheckBox acceptDrawBox;
    private EditText messageField;
    private Button confirmButton;
    private int moveNum;
    private String currentMove;
    private boolean drawAccepted;
    private GameResult gameResult;

    private AnimationDrawable confirmAnimation; 

    private void initViews(){
        confirmButton = findViewById(R.id.btnConfirm);
        offerDrawBox = findViewById(R.id.cboxOfferDraw);
        acceptDrawBox = findViewById(R.id.cboxAcceptDraw);

        // The offer checkbox is hidden only when drawOffered is set; otherwise both boxes keep the
        // visibility the layout gives them.
        if(gameResult.drawOffered){            
            // A draw is on offer: show the option to accept it instead of offering one.
            offerDrawBox.setVisibility(View.GONE);
            acceptDrawBox.setVisibility(View.VISIBLE);

            // If the caller already accepted the draw, the box is checked and locked so the
            // request always carries the acceptance.
            if(drawAccepted){
                acceptDrawBox.setChecked(true);
                acceptDrawBox.setEnabled(false);
            }
        }

        messageField = findViewById(R.id.etMsgToOpponent);

        if(!TextUtils.isEmpty(currentMove)){
            
            // Show the current move typed in title           
            StringBuilder builder = new StringBuilder();
            builder.append(moveNum);

            // Move 12 "Nf3" reads "12. Nf3" when the user plays white and "12... Nf3" when black,
            // following chess move-number notation.
            if(gameResult.hasWhite)
                builder.append(". ");
            else
                builder.append("... ");
            builder.append(currentMove);
            
            this.setTitle(getString(R.string.confirm_send, builder.toString()));
        }
    }

    public void showToast(String toastText){
        Toast t = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    public void closeDialog(View view){
        setResult(RESULT_CANCELED);
        finish();
    }


    public void doConfirm(View view){       
        confirmAnimation = (AnimationDrawable) confirmButton.getCompoundDrawables()[0];
        confirmAnimation.start();
        // The button stays disabled until onSubmitResult, so the same move cannot be sent twice;
        // only a non-Success reply re-enables it.
        confirmButton.setEnabled(false);

        String messageText = messageField.getText().toString();

        // 2. Prepare a move request
        MoveRequest request = new MoveRequest(MyApplication.username, MyApplication.password, gameResult.id, 
            false, acceptDrawBox.isChecked(), moveNum, currentMove, offerDrawBox.isChecked(), false, messageText);

        // 3. Make this move in an AsyncTask
        MakeMoveTask mmt = new MakeMoveTask(this);
        mmt.execute(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the soft keyboard to hide on start 
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.layout_send);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Get Game context
        Intent callerIntent = getIntent();
        int gamePosition = callerIntent.getIntExtra("game_no", -1);
        // Without a game_no extra or loaded games the method returns before initViews, leaving
        // gameResult and the view fields null.
        if(gamePosition == -1 || MyApplication.games.size() == 0)
            return;

        moveNum = callerIntent.getIntExtra("move_num", -1);
        currentMove = callerIntent.getStringExtra("current_move");
        drawAccepted = callerIntent.getBooleanExtra("draw_accepted", false);

        gameResult = MyApplication.games.get(gamePosition);

        initViews();
    }

    @Override
    public void onSubmitResult(String result) {
        // A null reply counts as a failed request and gets a generic message; any other reply is
        // shown before it is compared with Success.
        if(result == null){
            showToast(getString(R.string.some_error));
            confirmAnimation.stop();
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rotate_pawn, 0, 0, 0);
            confirmButton.setEnabled(true);
        }
        else{
            showToast(result);
            if(ServerResult.Success.toString().equals(result)){
                // Clearing myTurn lets the games list show this game grey straight away.
                gameResult.myTurn = false;
                if(!TextUtils.isEmpty(currentMove)){
                    StringBuilder builder = new StringBuilder();
                    // For white, move 12 "Nf3" becomes " 12. Nf3"; for black just " Nf3". The
                    // leading space separates it from the moves already stored.
                    builder.append(' ');
                    // Only white's moves carry the move number.
                    if(gameResult.hasWhite){
                        builder.append(moveNum).append(". ");
                    }                    

                    builder.append(currentMove);
                    gameResult.moves += builder.toString();
                    // positionByGameId gets only this appended text, which the games list shows for
                    // ongoing games.
                    MyApplication.positionByGameId.put(gameResult.id, builder.toString());
                }
                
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
