/*
 * Starts a live XfccServer before each test on a port the OS picks, points the app's first server
 * URL at it, and resets MyApplication's static game list and position map so that no earlier test
 * leaks into the next. The server is stopped after the test. Subclasses set credentials or a URL
 * in MyApplication, start an AsyncTask, then call finishTasks before they read what its callback
 * stored.
 */
package com.dorvinex.yourmove;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.dorvinex.yourmove.h.AppUtils;
import com.dorvinex.yourmove.vo.GameResult;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

import xfcc.XfccServer;

/**
 * Runs the XFCC stand-in on a free port of 127.0.0.1 with its own data file, and points the first
 * server of AppUtils.serverUrls (ICCF, the spinner's default) at it.
 */
public abstract class ServerTest {
    protected XfccServer server;
    protected String url;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The relative path only resolves with the project root as the working directory.
        server = new XfccServer(Files.readAllLines(Paths.get("stubs/xfcc/xfcc-data.txt")));
        url = "http://127.0.0.1:" + server.start(0) + "/";
        AppUtils.serverUrls[0] = url;
        MyApplication.games = new ArrayList<>();
        MyApplication.positionByGameId = new HashMap<>();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the AsyncTasks started so far, then runs their onPostExecute. */
    protected static void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs one task at a time in order, so once this marker has run, every
        // earlier task's background work is done. Idling the main looper afterwards delivers the
        // onPostExecute calls they posted. A task still running after 20 seconds fails the test
        // with a TimeoutException.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the games of an account as the app does after a login. */
    protected String loadGames(String username, String password) throws Exception {
        MyApplication.username = username;
        MyApplication.password = password;
        MyApplication.serviceUrl = url;
        // The one-element array lets the lambda store the callback's value; it stays null if the
        // callback never runs.
        String[] result = new String[1];
        new GamesLoadTask(r -> result[0] = r, context).execute();
        finishTasks();
        return result[0];
    }

    protected static GameResult game(int id) {
        for (GameResult game : MyApplication.games)
            if (game.id == id)
                return game;
        return null;
    }
}
