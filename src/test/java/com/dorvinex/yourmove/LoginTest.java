package com.dorvinex.yourmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.yourmove.f.GamesDatabaseHelper;
import com.dorvinex.yourmove.ui.BoardActivity;
import com.dorvinex.yourmove.ui.GamesListActivity;
import com.dorvinex.yourmove.ui.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login form, saved accounts, the offline cache and the games list, from LoginActivity as the
 * app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private LoginActivity submit(String username, String password) throws Exception {
        return submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password);
    }

    private LoginActivity submit(LoginActivity login, String username, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        finishTasks();
        return login;
    }

    private GamesListActivity showList() throws Exception {
        GamesListActivity list = Robolectric.buildActivity(GamesListActivity.class).setup().get();
        finishTasks();
        ListView games = list.findViewById(R.id.lvGames);
        games.measure(0, 0);
        games.layout(0, 0, 480, 2000);
        return list;
    }

    private static TextView row(GamesListActivity list, int position, int id) {
        ListView games = list.findViewById(R.id.lvGames);
        return games.getChildAt(position).findViewById(id);
    }

    @Test
    public void loginSavesAccountAndOpensList() throws Exception {
        LoginActivity login = submit("alice", "secret");

        assertEquals(GamesListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(5, MyApplication.games.size());
        assertEquals(Set.of("alice@0"), prefs().getStringSet("acs", null));
        assertEquals("alice@0", prefs().getString("last_ac", null));
        assertTrue(new File(context.getFilesDir(), "alice@0.bin").exists());
        assertFalse(new File(context.getFilesDir(), "alice@0").exists());
        // The login is reported under its method name, with the server as the argument's value.
        assertEquals("/LoginActivity [login] [ICCF]", ShadowLog.getLogsForTag("RequestSender").get(0).msg);
    }

    @Test
    public void emptyFieldsAskForDetails() throws Exception {
        LoginActivity login = submit("alice", "");

        assertEquals(context.getString(R.string.enter_details), ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.games.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsErrorAndResetsButton() throws Exception {
        LoginActivity login = submit("alice", "wrong");

        assertEquals(context.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        Button button = login.findViewById(R.id.btnLogin);
        assertFalse(((AnimationDrawable) button.getCompoundDrawables()[0]).isRunning());
        assertFalse(prefs().contains("last_ac"));
    }

    @Test
    public void savedAccountOpensListWhichLoadsGames() throws Exception {
        submit("alice", "secret");
        MyApplication.password = null;
        MyApplication.games = new ArrayList<>();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(GamesListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("secret", MyApplication.password);
        assertEquals(url, MyApplication.serviceUrl);

        GamesListActivity list = showList();
        assertEquals(5, ((ListView) list.findViewById(R.id.lvGames)).getCount());
    }

    @Test
    public void offlineShowsCacheOrNoInternet() throws Exception {
        submit("alice", "secret");
        MyApplication.games = new ArrayList<>();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        GamesListActivity list = showList();
        assertEquals("vs bob", row(list, 0, R.id.tvGameInfo).getText().toString());

        SQLiteDatabase db = new GamesDatabaseHelper(context).getWritableDatabase();
        db.execSQL("update games set data = null");
        db.close();
        showList();
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listShowsGamesAndOpensBoard() throws Exception {
        submit("alice", "secret");
        GamesListActivity list = showList();
        ListView games = list.findViewById(R.id.lvGames);

        assertEquals("vs bob", row(list, 0, R.id.tvGameInfo).getText().toString());
        assertEquals("2... Nc6", row(list, 0, R.id.tvMove).getText().toString());
        assertEquals("vs J\u00f6rg", row(list, 2, R.id.tvGameInfo).getText().toString());
        assertEquals("0-1", row(list, 4, R.id.tvGameResult).getText().toString());
        assertEquals(R.drawable.list_selector_white, shadowOf(games.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.list_selector_grey, shadowOf(games.getChildAt(3).getBackground()).getCreatedFromResId());

        games.performItemClick(games.getChildAt(2), 2, 2);
        Intent board = shadowOf(list).getNextStartedActivity();
        assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(2, board.getIntExtra("game_no", -1));
    }

    @Test
    public void accountsMenu() throws Exception {
        submit("alice", "secret");
        GamesListActivity list = showList();

        MyApplication.games = new ArrayList<>();
        shadowOf(list).clickMenuItem(R.id.menu_refresh);
        finishTasks();
        assertEquals(5, ((ListView) list.findViewById(R.id.lvGames)).getCount());

        shadowOf(list).clickMenuItem(R.id.menu_add_account);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("addnew", false));
        LoginActivity form = submit(Robolectric.buildActivity(LoginActivity.class, add).setup().get(), "bob", "secret");
        assertEquals(Set.of("alice@0", "bob@0"), prefs().getStringSet("acs", null));
        assertEquals(GamesListActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        shadowOf(list).clickMenuItem(R.id.menu_remove_account);
        assertEquals(Set.of("alice@0"), prefs().getStringSet("acs", null));
        assertFalse(new File(context.getFilesDir(), "bob@0.bin").exists());
        LoginActivity resumed = Robolectric.buildActivity(LoginActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("alice", MyApplication.username);
        assertEquals("secret", MyApplication.password);
        assertEquals(GamesListActivity.class.getName(), shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());

        shadowOf(list).clickMenuItem(R.id.menu_rate);
        assertEquals("market://details?id=com.dorvinex.yourmove", shadowOf(list).getNextStartedActivity().getDataString());
    }

    private void oldDatabase(int version) {
        SQLiteDatabase db = context.openOrCreateDatabase("games.db", 0, null);
        db.setVersion(version);
        db.close();
    }

    @Test
    public void databaseUpgradeFromVersionsOneAndTwo() throws Exception {
        // From 2: the single account's data.bin becomes <user>@<server>.bin, and that account is saved.
        prefs().edit().putString("user", "alice").putInt("server", 1).commit();
        assertTrue(new File(context.getFilesDir(), "data.bin").createNewFile());
        oldDatabase(2);
        new GamesDatabaseHelper(context).getReadableDatabase().close();
        assertTrue(new File(context.getFilesDir(), "alice@1.bin").exists());
        assertEquals(Set.of("alice@1"), prefs().getStringSet("acs", null));
        assertEquals("alice@1", prefs().getString("last_ac", null));

        // From 1: the preferences are cleared first, so there is no account left to move.
        context.deleteDatabase("games.db");
        prefs().edit().clear().putString("user", "bob").putInt("server", 0).commit();
        oldDatabase(1);
        new GamesDatabaseHelper(context).getReadableDatabase().close();
        assertTrue(prefs().getAll().isEmpty());
    }
}
