/*
 * Manages an SQLite database holding one table with a single blob column, and migrates stored
 * preferences and account files when an older version is opened. On creation the table is made and
 * seeded with one row whose data is null, so later updates with no where clause have a row to act
 * on. Upgrade steps are checked one by one against oldVersion, so a database at version 1 runs
 * both the preference wipe and the account-file move.
 */
package com.dorvinex.yourmove.f;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvinex.common.util.PrefsUtils;
import com.dorvinex.yourmove.ui.LoginActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class GamesDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Kept so onUpgrade can reach the default preferences and the app's files directory.
	 */
	private final Context context;

	public GamesDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * "if not exists" keeps a repeated call from failing when the table is already there.
	 */
	private void createGamesTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + TABLE_GAMES + " ("
				+ KEY_DATA + " blob " + ") ";

		db.execSQL(sql);
	}

	private void insertEmptyGameRow(SQLiteDatabase db) {
		// The values hold only a null, so the insert produces one row whose data column is null.
		ContentValues vals = new ContentValues();
		vals.putNull(KEY_DATA);

		db.insert(TABLE_GAMES, "", vals);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.createGamesTable(db);
		insertEmptyGameRow(db);
	}

	@SuppressLint("NewApi")
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than version 2 have every default preference removed.
		if (oldVersion < 2) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			PrefsUtils.apply(editor);
		}

		// move the single account's data file to a per-account file
		if (oldVersion < 3) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			String user = sp.getString("user", null);

			if (!TextUtils.isEmpty(user)) {
				int server = sp.getInt("server", -1);

				if (server != -1) {
					String account = user + "@" + server;
					String originalFilePath = context.getFilesDir()
							.getAbsolutePath() + File.separator + "data.bin";
					String newFilePath = context.getFilesDir()
							.getAbsolutePath()
							+ File.separator + account + ".bin";

					// rename file
					File originalFile = new File(originalFilePath);
					// The result of renameTo is ignored: if data.bin is missing nothing is moved,
					// but the account is still registered below.
					originalFile.renameTo(new File(newFilePath));

					SharedPreferences.Editor editor = sp.edit();
					Set<String> accounts = new HashSet<>();
					accounts.add(account);

					// When LoginActivity.isOldSdk() is true the account list is stored under "acs"
					// as one plain string instead of a string set.
					if (LoginActivity.isOldSdk()) {
						editor.putString("acs", account);
					} else {
						editor.putStringSet("acs",
								accounts);
					}

					// Marks the migrated account as the last one used.
					editor.putString("last_ac", account);
					PrefsUtils.apply(editor);
				}
			}
		}
	}

	private static final String KEY_DATA = "data";

	private static final String TABLE_GAMES = "games";

	private static final String DATABASE_NAME = "games.db";

	private static final int DATABASE_VERSION = 4;
}
