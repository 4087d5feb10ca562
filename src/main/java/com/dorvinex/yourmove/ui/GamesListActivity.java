package com.dorvinex.yourmove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.yourmove.GamesLoadTask;
import com.dorvinex.yourmove.MyApplication;
import com.dorvinex.yourmove.R;
import com.dorvinex.yourmove.h.AppUtils;

/**
 * The player's games, loaded from the server on start and on Refresh. A row opens the game on the
 * board.
 */
public class GamesListActivity extends AppCompatActivity implements LoginCallback {
    LayoutInflater inflater;
    private GamesListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.games_list);
        inflater = getLayoutInflater();

        adapter = new GamesListAdapter(this, R.layout.game_row);
        ListView gamesList = findViewById(R.id.lvGames);
        gamesList.setAdapter(adapter);
        gamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent board = new Intent(GamesListActivity.this, BoardActivity.class);
                board.putExtra("game_no", position);
                startActivity(board);
                AppUtils.animateEnter(GamesListActivity.this);
            }
        });

        loadGames();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A move or resignation sent from the board changed the game in place.
        adapter.notifyDataSetChanged();
    }

    private void loadGames() {
        new GamesLoadTask(this, getApplicationContext()).execute();
    }

    /**
     * "" and "cache" show the loaded games; "nointernet" and error texts show as toasts.
     */
    @Override
    public void onLoginResult(String result) {
        if (TextUtils.isEmpty(result) || "cache".equals(result))
            adapter.notifyDataSetChanged();
        else if ("nointernet".equals(result))
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.games_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            loadGames();
        } else if (id == R.id.menu_add_account) {
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("addnew", true);
            startActivity(login);
        } else if (id == R.id.menu_remove_account) {
            AppUtils.removeAccount(this, MyApplication.username, MyApplication.serverIndex);
            // LoginActivity resumes another saved account, or shows the form.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (id == R.id.menu_rate) {
            AppUtils.openStorePage(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
