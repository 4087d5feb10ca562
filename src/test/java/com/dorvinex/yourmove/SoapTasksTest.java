/*
 * Runs GamesLoadTask and MakeMoveTask against the XfccServer that ServerTest starts, then checks
 * what reached MyApplication, the callbacks and the server. One test swaps in a server built from
 * a few inline data lines to see how unreadable games are handled.
 */
package com.dorvinex.yourmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.dorvinex.yourmove.vo.GameOutcome;
import com.dorvinex.yourmove.vo.MoveRequest;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xfcc.XfccServer;

/**
 * GetMyGames and MakeAMove through GamesLoadTask and MakeMoveTask, against the XFCC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapTasksTest extends ServerTest {

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < MyApplication.games.size(); i++)
            ids.add(MyApplication.games.get(i).id);
        return ids;
    }

    @Test
    public void gamesLoadSortedUnescapedAndCached() throws Exception {
        // An empty callback string marks a load from the server; "cache" marks one from the stored
        // reply.
        assertEquals("", loadGames("alice", "secret"));

        // Ongoing games first, then the player's turn; otherwise the server's order.
        assertEquals(List.of(101, 102, 103, 105, 104), ids());
        assertEquals("J\u00f6rg", game(103).black);
        assertEquals("1. e4 e5 2. Nf3 Nc6", game(101).moves);
        assertTrue(game(102).drawOffered);
        assertFalse(game(102).hasWhite);
        assertEquals(1850, game(101).whiteElo);
        assertEquals(GameOutcome.BlackWins, game(104).result);
        // The server leaves out the moves element when a game has none, and that arrives here as
        // an empty string.
        assertEquals("", game(105).moves);
        // Four plies give (4 + 1) / 2 = 2 in the even-ply "..." form.
        assertEquals("2... Nc6", MyApplication.positionByGameId.get(101));
        assertEquals("", MyApplication.positionByGameId.get(104));

        // Offline, the cached reply gives back the same games.
        MyApplication.games = new ArrayList<>();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // The server is still running, so with no active network these games can only come from
        // the stored reply.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("cache", loadGames("alice", "secret"));
        assertEquals(List.of(101, 102, 103, 105, 104), ids());
        assertEquals("J\u00f6rg", game(103).black);
    }

    @Test
    public void gamesLoadFailuresReachTheCallback() throws Exception {
        // A wrong password makes the server answer HTTP 500 with a SOAP Fault, which the task
        // reports as this message.
        assertEquals(context.getString(R.string.error_unknown), loadGames("alice", "wrong"));

        int closedPort;
        // Binding port 0 and then closing the socket gives a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only serviceUrl, which loadGames sets from this field, moves to the dead port;
        // AppUtils.serverUrls[0] still names the live server.
        url = "http://127.0.0.1:" + closedPort + "/";
        assertEquals(context.getString(R.string.possible_login_error), loadGames("alice", "secret"));
    }

    private String makeMove(MoveRequest request) throws Exception {
        MyApplication.serviceUrl = url;
        String[] result = new String[1];
        new MakeMoveTask(r -> result[0] = r).execute(request);
        finishTasks();
        return result[0];
    }

    @Test
    public void moveReachesServerOrItsErrorName() throws Exception {
        assertEquals("Success", makeMove(new MoveRequest("alice", "secret", 101, false, false, 3, "Bb5", false, false, "")));
        // Game 101 had four plies, so the server records White's move under the number 4 / 2 + 1 =
        // 3.
        assertEquals("1. e4 e5 2. Nf3 Nc6 3. Bb5", server.moves(101));

        // After Bb5, five plies stand and Black is to move, so the server's NotYourTurn reaches
        // the callback unchanged.
        assertEquals("NotYourTurn", makeMove(new MoveRequest("alice", "secret", 101, false, false, 3, "Bc4", false, false, "")));
    }

    @Test
    public void gameWithUnreadableFieldIsSkipped() throws Exception {
        server.stop();
        // The fields are, in order: id, White, Black, event, site, date, the two Elos, outcome,
        // who offered a draw, and moves. Game 7 has the Elo 12x, game 8 the outcome Adjourned, and
        // game 9 the move Zz9.
        server = new XfccServer(List.of("player|carol|pw",
                "game|7|carol|dave|E|S|2026.01.01|12x|1500|Ongoing||1. e4",
                "game|8|carol|dave|E|S|2026.01.01|1500|1500|Adjourned||1. e4",
                "game|9|dave|carol|E|S|2026.01.01|1500|1500|Ongoing||1. e4 Zz9"));
        url = "http://127.0.0.1:" + server.start(0) + "/";

        assertEquals("", loadGames("carol", "pw"));
        // A bad number or an unknown outcome drops the game; moves that can't be played only leave
        // its position empty.
        assertEquals(List.of(9), ids());
        assertEquals("", MyApplication.positionByGameId.get(9));
    }
}
