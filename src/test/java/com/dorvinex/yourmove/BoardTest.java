package com.dorvinex.yourmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvinex.yourmove.ui.BoardActivity;
import com.dorvinex.yourmove.ui.ResignDialog;
import com.dorvinex.yourmove.ui.SendMoveDialog;
import com.dorvinex.yourmove.ui.TestActivity;
import com.dorvinex.yourmove.ui.views.BoardView;

import java.util.ArrayList;

import mobile.chess.base.engine.EngineFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The board, opened from alice's games as the list opens it: moves, promotion, draw and
 * resignation reach the XFCC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest extends ServerTest {

    private BoardActivity open(int gameNo) throws Exception {
        if (MyApplication.games.isEmpty())
            loadGames("alice", "secret");
        Intent intent = new Intent(context, BoardActivity.class).putExtra("game_no", gameNo);
        return Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
    }

    private static void touch(BoardView view, int action, int square) {
        int size = view.getSquareSize();
        int column = BoardController.boardFlipped ? 7 - square % 8 : square % 8;
        int row = BoardController.boardFlipped ? square / 8 : 7 - square / 8;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, column * size + size / 2f, row * size + size / 2f, 0));
    }

    private static void drag(BoardActivity board, int from, int to) {
        BoardView view = board.findViewById(R.id.boardView);
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    /** Runs the dialog that the board started, clicks its confirm button and hands its result back. */
    private Activity confirm(BoardActivity board, Class<? extends Activity> dialogClass, boolean offerDraw) throws Exception {
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(dialogClass.getName(), intent.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(dialogClass, intent).setup().get();
        if (offerDraw)
            ((CheckBox) dialog.findViewById(R.id.cboxOfferDraw)).setChecked(true);
        dialog.findViewById(R.id.btnConfirm).performClick();
        finishTasks();
        assertTrue(dialog.isFinishing());
        shadowOf(board).receiveResult(intent, shadowOf(dialog).getResultCode(), null);
        return dialog;
    }

    @Test
    public void openGamePutsPlayerAtBottom() throws Exception {
        BoardActivity board = open(0);
        assertFalse(BoardController.boardFlipped);
        assertEquals("bob", ((TextView) board.findViewById(R.id.tvTopPlayer)).getText().toString());
        assertEquals("alice", ((TextView) board.findViewById(R.id.tvBottomPlayer)).getText().toString());
        assertEquals("2... Nc6", EngineFacade.getPosition());
        assertEquals("White", BoardController.playerColor);

        open(1);
        assertTrue(BoardController.boardFlipped);
        assertEquals("1. d4", EngineFacade.getPosition());
    }

    @Test
    public void moveWithDrawOfferReachesServerAndList() throws Exception {
        BoardActivity board = open(0);
        drag(board, 5, 33);
        Intent send = shadowOf(board).peekNextStartedActivity();
        assertEquals(3, send.getIntExtra("move_num", -1));
        assertEquals("Bb5", send.getStringExtra("current_move"));

        Activity dialog = confirm(board, SendMoveDialog.class, true);
        assertEquals("Send 3. Bb5?", dialog.getTitle().toString());
        assertEquals("1. e4 e5 2. Nf3 Nc6 3. Bb5", server.moves(101));
        assertTrue(board.isFinishing());
        assertEquals("1. e4 e5 2. Nf3 Nc6 3. Bb5", game(101).moves);
        assertFalse(game(101).myTurn);
        assertEquals(" 3. Bb5", MyApplication.positionByGameId.get(101));

        loadGames("bob", "secret");
        assertTrue(game(101).drawOffered);
    }

    @Test
    public void illegalOrCancelledMoveLeavesBoard() throws Exception {
        BoardActivity board = open(0);
        BoardView view = board.findViewById(R.id.boardView);
        // Tap the e4 pawn, then tap e5: blocked.
        touch(view, MotionEvent.ACTION_DOWN, 28);
        touch(view, MotionEvent.ACTION_UP, 28);
        touch(view, MotionEvent.ACTION_DOWN, 36);
        touch(view, MotionEvent.ACTION_UP, 36);
        assertEquals(context.getString(R.string.illegal_move), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(board).getNextStartedActivity());
        assertEquals("2... Nc6", EngineFacade.getPosition());

        drag(board, 11, 27);
        Intent send = shadowOf(board).getNextStartedActivity();
        SendMoveDialog dialog = Robolectric.buildActivity(SendMoveDialog.class, send).setup().get();
        dialog.closeDialog(null);
        shadowOf(board).receiveResult(send, shadowOf(dialog).getResultCode(), null);
        assertEquals("2... Nc6", EngineFacade.getPosition());
        assertFalse(board.isFinishing());
        assertEquals("1. e4 e5 2. Nf3 Nc6", server.moves(101));
    }

    @Test
    public void promotionAsksForPieceAndSendsIt() throws Exception {
        BoardActivity board = open(2);
        drag(board, 49, 56);
        assertNull(shadowOf(board).peekNextStartedActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        confirm(board, SendMoveDialog.class, false);
        assertEquals("1. e4 d5 2. exd5 c6 3. dxc6 Nf6 4. cxb7 Nbd7 5. bxa8=Q", server.moves(103));
    }

    @Test
    public void acceptedDrawEndsGame() throws Exception {
        BoardActivity board = open(1);
        View accept = board.findViewById(R.id.btnAcceptDraw);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();

        Activity dialog = confirm(board, SendMoveDialog.class, false);
        assertTrue(((CheckBox) dialog.findViewById(R.id.cboxAcceptDraw)).isChecked());
        assertEquals("Draw", server.result(102));
        assertEquals("1. d4", server.moves(102));
        assertTrue(board.isFinishing());
    }

    @Test
    public void resignationEndsGame() throws Exception {
        BoardActivity board = open(0);
        assertEquals(View.GONE, board.findViewById(R.id.btnAcceptDraw).getVisibility());
        board.findViewById(R.id.btnResign).performClick();

        confirm(board, ResignDialog.class, false);
        assertEquals("BlackWins", server.result(101));
        assertTrue(board.isFinishing());
    }

    @Test
    public void testActivityOpensItsGame() throws Exception {
        MyApplication.games = new ArrayList<>();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        Intent intent = shadowOf(test).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("game_no", -1));

        Robolectric.buildActivity(BoardActivity.class, intent).setup();
        assertTrue(BoardController.boardFlipped);
        assertEquals("1. e4", EngineFacade.getPosition());
    }
}
