/*
 * Static helpers shared across the app: orientation and transition animations, connectivity
 * checks, opening store or web pages, sending one-argument requests, and per-account storage.
 * Account data lives in "<account>.bin" files in the files directory. These are written through
 * FileEncryptor and read back through FileDecryptor, with the password taken from DeviceUuid.
 * Reading therefore needs the same device UUID that was used for writing. removeAccount undoes an
 * account's registration in preferences, deletes its file and clears the games table.
 */
package com.dorvinex.yourmove.h;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dorvinex.common.util.PrefsUtils;
import com.dorvinex.common.util.RequestSender;
import com.dorvinex.yourmove.MyApplication;
import com.dorvinex.yourmove.R;
import com.dorvinex.yourmove.f.GamesDatabaseHelper;
import com.dorvinex.yourmove.ui.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.UUID;

import store.market.link.StoreLinks;

public class AppUtils {

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Wraps the single name and value into one-element arrays, which is the form
	 * RequestSender.send takes.
	 */
	public static void sendRequest(String methodName, String argName,
			String argVal, MyApplication app, String url) {
		String[] argNames = new String[] { argName };
		Object[] argValues = new Object[] { argVal };

		RequestSender.getInstance().send(app.getApplicationContext(), url, methodName, argNames, argValues);
	}

	public static void animateEnter(Activity activity) {
		activity.overridePendingTransition(R.anim.fade_in,
				R.anim.right_slide_out);
	}
	
	@SuppressLint("NewApi")
	public static void removeAccount(Context ctx, String username, int server) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		Set<String> accounts = LoginActivity.loadAccounts(sp);
		String currentAccount = username + "@" + server;
		accounts.remove(currentAccount);
	    SharedPreferences.Editor editor = sp.edit();
	    
	    // On old SDKs "acs" holds a single string, so it is removed outright rather than
	    // rewritten.
	    if (LoginActivity.isOldSdk()) {
	    	editor.remove("acs");
	    }
	    else {
	    	editor.putStringSet("acs", accounts);
	    }
	    
	    MyApplication.accounts = accounts;
	    
	    if (accounts.size() > 0) {
	    	// Whichever account the set's toArray lists first becomes the last-used one. This need
	    	// not be the one added earliest.
	    	editor.putString("last_ac", (String)accounts.toArray()[0]);
	    }
	    else {
	    	editor.remove("last_ac");
	    }
	    
	    PrefsUtils.apply(editor);
		String path = ctx.getFilesDir().getAbsolutePath() + File.separator
				+ currentAccount + ".bin";
		
		new File(path).delete();
		
		// clear the games table;
		GamesDatabaseHelper helper = new GamesDatabaseHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.putNull("data");
		
		// A null where clause updates every row, so stored game data is cleared for the whole
		// table, not only for this account.
		db.update("games", vals, null, null);
		helper.close();
	}

	public static void animateExit(Activity activity) {
		activity.overridePendingTransition(R.anim.right_slide_in,
				R.anim.fade_out);
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo active = connManager.getActiveNetworkInfo();

		// A null result means there is no active network.
		return active != null && active.isConnected();
	}

	public static void writeEncryptedFile(Context ctx, String data,
			String fileName) {
		File file = new File(ctx.getFilesDir(), fileName);

		try {
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write(data);
			fileWriter.close();

			UUID deviceUuid = DeviceUuid.getDeviceUuid(ctx);
			FileEncryptor.encryptFile(file.getAbsolutePath(),
					deviceUuid.toString());
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Decrypts "<account>.bin" into "<account>.bin.dcr", reads that copy as text, then deletes it.
	 * Any failure, such as a missing file or a wrong device UUID, is printed and leaves null as
	 * the result.
	 */
	public static String readEncryptedFile(Context context, String account) {
		FileInputStream stream = null;
		String outString = null;
		
		try {
			String encryptedFile = context.getFilesDir().getAbsolutePath() + File.separator
					+ account + ".bin";
			UUID deviceUuid = DeviceUuid.getDeviceUuid(context);
			FileDecryptor.decryptFile(encryptedFile, deviceUuid.toString());
			String decryptedFile = encryptedFile + ".dcr";
			
			// openFileInput resolves names in the same files directory, so this opens the file
			// named by decryptedFile.
			stream = context.openFileInput(account + ".bin.dcr");

			InputStreamReader inputStreamReader = new InputStreamReader(stream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			String receiveString = "";

			// readLine drops line terminators, so multi-line content comes back joined without
			// separators.
			while ((receiveString = bufferedReader.readLine()) != null) {
			    sb.append(receiveString);
			}

			outString = sb.toString();
			// delete the file
			new File(decryptedFile).delete();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return outString;
	}

	public static void openStorePage(Context context) {
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			marketIntent.setData(StoreLinks.appUri(context
					.getPackageName()));
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(context, context.getString(R.string.app_not_found), Toast.LENGTH_LONG)
					.show();
		}
	}

	public static void openUrl(Context ctx, String url) {
		Intent urlIntent = new Intent(Intent.ACTION_VIEW);
		urlIntent.setData(Uri.parse(url));
		urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// Unlike openStorePage, a missing handler here throws ActivityNotFoundException to the
		// caller.
		ctx.startActivity(urlIntent);
	}
	
	public static final String[] serverNames = new String[] { "ICCF", "SM",
		"mychess", "chessok", "ChessMoon", "AIWCF", "AAW" };

	public static final String[] serverUrls;
	
	static {
		serverUrls = new String[] { "https://www.iccf.com/XfccBasic.asmx",
				"https://www.schemingmind.com/xfcc/xfccbasic.asmx",
				"http://www.mychess.de/xfcc/xfccbasic.php",
				"http://chessok.com/Xfcc/XfccBasic.php",
				"https://chessmoon.com/webservice.php?wsdl", 
				"http://www.aiwcf.org/xfcc.php",
				"http://aa-webchess.com/xfcc.php",
				"https://testarea.iccf.com/XfccBasic.asmx"}; 
	}
	
	public static final char[] keyData = "YOUR_PUBLIC_KEY_PLACEHOLDER".toCharArray();
	
	public static void doNothing(String value) {
		
	}
}
