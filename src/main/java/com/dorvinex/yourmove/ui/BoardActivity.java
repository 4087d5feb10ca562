package com.dorvinex.yourmove.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.yourmove.BoardController;
import com.dorvinex.yourmove.MyApplication;
import com.dorvinex.yourmove.R;
import com.dorvinex.yourmove.h.AppUtils;
import com.dorvinex.yourmove.ui.views.BoardView;
import com.dorvinex.yourmove.vo.GameOutcome;
import com.dorvinex.yourmove.vo.GameResult;
import mobile.chess.base.engine.EngineFacade;

/**
 * Shows the game at extra game_no of MyApplication.games, the player's side at the bottom. On the
 * player's turn a move made on the board goes to SendMoveDialog; Resign and Accept draw open their
 * dialogs. A sent move or resignation returns to the list; a cancelled one is taken back.
 */
public class BoardActivity extends AppCompatActivity implements BoardView.MoveListener {

    /** EngineFacade's piece codes, in the order of R.array.promotion_pieces. */
    private static final int[] PROMOTION_PIECES = { 5, 4, 3, 2 };

    private BoardController controller;
    private BoardView boardView;
    private GameResult gameResult;
    private int gamePosition;
    private int moveNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.board);

        gamePosition = getIntent().getIntExtra("game_no", 0);
        gameResult = MyApplication.games.get(gamePosition);
        controller = BoardController.getInstance(this);
        BoardController.boardFlipped = !gameResult.hasWhite;

        boardView = findViewById(R.id.boardView);
        TextView topPlayer = findViewById(R.id.tvTopPlayer);
        TextView bottomPlayer = findViewById(R.id.tvBottomPlayer);
        topPlayer.setText(gameResult.hasWhite ? gameResult.black : gameResult.white);
        bottomPlayer.setText(gameResult.hasWhite ? gameResult.white : gameResult.black);

        boolean ongoing = gameResult.result == GameOutcome.Ongoing;
        if (ongoing && gameResult.myTurn)
            boardView.setMoveListener(this);
        findViewById(R.id.btnResign).setVisibility(ongoing ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnAcceptDraw).setVisibility(ongoing && gameResult.drawOffered ? View.VISIBLE : View.GONE);

        loadGame();
        controller.updatePlayerColor();
    }

    private void loadGame() {
        controller.loadPgn(BoardController.toPgn(gameResult));
        boardView.setPosition(EngineFacade.getPieces(), BoardController.boardFlipped);
    }

    @Override
    public void onMove(int x, int y, int fromSquare, boolean dragged) {
        moveNum = EngineFacade.game.getFullMoveCount();
        int result = controller.makeMove(x, y, boardView, EngineFacade.getPieces(), boardView.getSquareSize(),
                fromSquare, dragged, this, gameResult.hasWhite ? 0 : 1);
        if (result == 1)
            sendMove();
        else if (result == 3)
            choosePromotion();
        else
            refuseMove();
    }

    private void choosePromotion() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.promote_to)
                .setItems(R.array.promotion_pieces, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (controller.commitMove(BoardActivity.this, PROMOTION_PIECES[which]) == 1)
                            sendMove();
                        else
                            refuseMove();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadGame();
                    }
                })
                .show();
    }

    private void refuseMove() {
        Toast.makeText(this, R.string.illegal_move, Toast.LENGTH_SHORT).show();
        loadGame();
    }

    private void sendMove() {
        boardView.setPosition(EngineFacade.getPieces(), BoardController.boardFlipped);
        Intent send = new Intent(this, SendMoveDialog.class);
        send.putExtra("game_no", gamePosition);
        send.putExtra("move_num", moveNum);
        send.putExtra("current_move", EngineFacade.getLastMove());
        startActivityForResult(send, 1);
    }

    public void acceptDraw(View view) {
        Intent send = new Intent(this, SendMoveDialog.class);
        send.putExtra("game_no", gamePosition);
        send.putExtra("draw_accepted", true);
        startActivityForResult(send, 1);
    }

    public void resign(View view) {
        Intent resign = new Intent(this, ResignDialog.class);
        resign.putExtra("game_no", gamePosition);
        resign.putExtra("move_num", EngineFacade.game.getFullMoveCount());
        startActivityForResult(resign, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
            AppUtils.animateExit(this);
        } else {
            loadGame();
        }
    }
}
