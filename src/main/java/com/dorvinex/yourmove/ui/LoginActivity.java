/*
 * Signs the user in to a game server, either automatically from a stored account or through a
 * form. onCreate first opens the games database once after an upgrade, then calls tryAutoLogin,
 * which fills the static MyApplication fields from the last saved account and its encrypted
 * password; if that works the games list opens at once. Otherwise doLogin checks the form, stores
 * the credentials in MyApplication and starts GamesLoadTask with this activity, and onLoginResult
 * handles the outcome. A successful result saves the account with saveAccount and replaces this
 * screen with the games list.
 */
package com.dorvinex.yourmove.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.common.util.PrefsUtils;
import com.dorvinex.yourmove.GamesLoadTask;
import com.dorvinex.yourmove.MyApplication;
import com.dorvinex.yourmove.R;
import com.dorvinex.yourmove.f.GamesDatabaseHelper;
import com.dorvinex.yourmove.h.AppUtils;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public class LoginActivity extends AppCompatActivity implements LoginCallback {
    private EditText usernameField;
    private EditText passwordField;
    protected EditText serverUrlField;

    private Spinner serverSpinner;
    private Button loginButton;
    private RelativeLayout logoLayout;
    private AnimationDrawable loginAnimation;


    /**
     * Runs only when the login form is shown; the fields it sets stay null when onCreate hands
     * straight over to the games list.
     */
    private void initViews() {
        TextView iccfSignup = findViewById(R.id.tvSignupICCF);
        TextView smSignup = findViewById(R.id.tvSignupSM);
        TextView chessMoonSignup = findViewById(R.id.tvSignupChessMoon);

        logoLayout = findViewById(R.id.logo);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.login_fade_in);
        logoLayout.startAnimation(a);       

        iccfSignup.setMovementMethod(LinkMovementMethod.getInstance());
        smSignup.setMovementMethod(LinkMovementMethod.getInstance());
        chessMoonSignup.setMovementMethod(LinkMovementMethod.getInstance());

        loginButton = findViewById(R.id.btnLogin);

        serverSpinner = findViewById(R.id.tvServer);
        // Selecting a server shows the custom URL field only for positions isCustomServer accepts,
        // and since isCustomServer returns false for every position, the field is hidden whenever
        // an item is selected.
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(isCustomServer(position, LoginActivity.this))
                    serverUrlField.setVisibility(View.VISIBLE);
                else
                    serverUrlField.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }            
        });

        usernameField = findViewById(R.id.etUsername);
        passwordField = findViewById(R.id.etPassword);
        serverUrlField = findViewById(R.id.etServerUrl);

        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }


    /**
     * Below API 11 SharedPreferences has no string-set methods, so account storage falls back to a
     * single String there.
     */
    public static boolean isOldSdk(){
        return (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * Returns false for any position and context, so doLogin never takes the custom URL path and
     * serviceUrl always comes from AppUtils.serverUrls.
     */
    public static boolean isCustomServer(int position, Context context){
        return false;
    }


    /**
     * Returns true only when at least one account is stored and "last_ac" holds a non-empty
     * username before its last '@'; on success it sets every login field of MyApplication,
     * including accounts.
     */
    public static boolean tryAutoLogin(Context context){
        SharedPreferences p =  PreferenceManager.getDefaultSharedPreferences(context);
        
        Set<String> allAccounts = loadAccounts(p);
        String lastAccount = p.getString("last_ac", null);

        if(allAccounts != null && allAccounts.size() > 0 && !TextUtils.isEmpty(lastAccount)){

            // The account is stored as "username@serverIndex".
            int lastIndex = lastAccount.lastIndexOf('@');
            String username = lastAccount.substring(0, lastIndex);
            String serverIndex = lastAccount.substring(lastIndex+1);

            if(!TextUtils.isEmpty(username)){                
                // Init Application stuff.
                String password = AppUtils.readEncryptedFile(context, lastAccount);
                MyApplication.username = username;
                MyApplication.password = password;
                MyApplication.serverIndex = Integer.parseInt(serverIndex);
                // The stored index is used directly into serverUrls, so it must still be a valid
                // position in that array.
                MyApplication.serviceUrl = AppUtils.serverUrls[MyApplication.serverIndex];
                MyApplication.accounts = allAccounts;
                
                return true;
            }
        }

        return false;
    }

    /**
     * "acs" may hold a single String (older format) or a string set. Checking the stored type
     * first avoids reading one type as the other. Returns null when nothing is stored, a
     * one-element set for the String form, and otherwise a copy of the stored set, which callers
     * may change.
     */
    @SuppressLint("NewApi")
    public static Set<String> loadAccounts(SharedPreferences p){
        Set<String> allAccounts = null;
        Object accsObj = p.getAll().get("acs");        
        
        // On old SDKs the String path is taken whatever getAll reports, since getStringSet is
        // unavailable there.
        if(isOldSdk() || (accsObj instanceof String)){
            // The accounts may have been saved as a single String.
            String savedString = p.getString("acs", null);
            if(!TextUtils.isEmpty(savedString)){
                allAccounts = new HashSet<String>();
                allAccounts.add(savedString);
            }                    
        }
        else{
            Set<String> savedAccounts = p.getStringSet("acs", null);
            if(savedAccounts != null)
                allAccounts = new HashSet<String>(savedAccounts);
        }   

        return allAccounts;     
    }

    /**
     * Adds "username@spinnerPosition" to the stored accounts. On old SDKs only this latest account
     * is kept. The password is written encrypted under the same account key that tryAutoLogin
     * reads back. Returns the updated set.
     * The account also becomes "last_ac", the one tryAutoLogin resumes.
     */
    @SuppressLint("NewApi")
    private Set<String> saveAccount(){
        SharedPreferences p =  PreferenceManager.getDefaultSharedPreferences(this);

        Set<String> allAccounts = loadAccounts(p);
        if(allAccounts == null)
            allAccounts = new HashSet<String>();

        // For user "me" with the third spinner item selected the key is "me@2", the form
        // tryAutoLogin splits on the last '@'.
        String lastAccount = MyApplication.username+'@'+serverSpinner.getSelectedItemPosition();
        allAccounts.add(lastAccount);

        SharedPreferences.Editor e = p.edit();
        if(isOldSdk())
            e.putString("acs", lastAccount);
        else
            e.putStringSet("acs", allAccounts);
        e.putString("last_ac", lastAccount);

        PrefsUtils.apply(e);

        AppUtils.writeEncryptedFile(this, MyApplication.password, lastAccount);
        return allAccounts;
    }

    // Opens the database once after an upgrade.
    private void upgradeDatabase(){
        SharedPreferences p =  PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so a fresh install also runs the check once.
        boolean isFirstTimeAfterUpgrade = p.getBoolean("first_time_after_upgrade_v12", true);

        if(isFirstTimeAfterUpgrade){
            // Execute this statement just to make sure the DB is accessible. 
            try{
                SQLiteOpenHelper gamesDB = new GamesDatabaseHelper(this);
                // Getting a readable database lets GamesDatabaseHelper create or upgrade its
                // schema here, before any other screen uses it.
                gamesDB.getReadableDatabase(); 
                gamesDB.close();
            }
            catch(Exception e){e.printStackTrace();}
            // The flag is cleared even when opening failed, because the exception is only printed;
            // the check is not repeated on later launches.
            SharedPreferences.Editor e = p.edit();
            e.putBoolean("first_time_after_upgrade_v12", false);
            PrefsUtils.apply(e);
        }
    }

    public void doLogin(View view){
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        boolean isCustomServer = isCustomServer(serverSpinner.getSelectedItemPosition(), this);

        // Empty username or password is checked before the server URL, so only one toast appears
        // per tap and nothing is stored or started.
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            Toast.makeText(this, R.string.enter_details, Toast.LENGTH_SHORT).show();
        }
        else if(isCustomServer && TextUtils.isEmpty(serverUrlField.getText())){
            Toast.makeText(this, R.string.enter_xfcc_url, Toast.LENGTH_LONG).show();
        }
        else{
            // 1. Start the animation.
            loginAnimation = (AnimationDrawable) loginButton.getCompoundDrawables()[0];
            loginAnimation.start();

            // 2. Initialize state so that it is available globally.
            MyApplication.username = username;
            MyApplication.password = password;
            // The spinner position indexes AppUtils.serverUrls here and serverNames below, so the
            // spinner entries must be in the same order as those arrays.
            MyApplication.serverIndex = serverSpinner.getSelectedItemPosition();
            if(isCustomServer)
                MyApplication.serviceUrl = serverUrlField.getText().toString();
            else
                MyApplication.serviceUrl = AppUtils.serverUrls[MyApplication.serverIndex];
            
            
            // Start an Async Task to load games.
            GamesLoadTask glt = new GamesLoadTask(this, this.getApplicationContext());
            glt.execute();

            AppUtils.sendRequest("LoginActivity", "login", AppUtils.serverNames[MyApplication.serverIndex], (MyApplication)this.getApplication(), "");            
        }       
    }

    @Override
    public void onLoginResult(String result) { 
        // An empty or null result means success; any other text is an error, with "nointernet"
        // mapped to a localized message and anything else shown as given.
        if(TextUtils.isEmpty(result)){
            // Success. Start Games list activity
            MyApplication.accounts = saveAccount();
            Intent gamesList = new Intent(this, GamesListActivity.class);

            // CLEAR_TOP with NEW_TASK removes activities above an existing games list instead of
            // stacking a second one.
            gamesList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivityForResult(gamesList, 1);
            AppUtils.animateExit(this);
            this.finish(); // Don't go back to Login.
        }
        else{
            if("nointernet".equals(result)){
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                
                loginAnimation.stop();
                // rotate_pawn is what doLogin casts to AnimationDrawable on the next tap, so it
                // must stay an animation drawable for a retry to work.
                loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rotate_pawn, 0, 0, 0);
            }
            else{
                loginAnimation.stop();
                loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rotate_pawn, 0, 0, 0);
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         // set the soft keyboard to hide on start 
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                
        super.onCreate(savedInstanceState);

        // Runs before any auto-login, so the database has been opened once before the games list
        // can start from here.
        upgradeDatabase();
        setContentView(R.layout.login);

        Intent intent = getIntent();
        boolean addNewAccount = false;

        if(intent != null)
            addNewAccount = intent.getBooleanExtra("addnew", false);

        // tryAutoLogin is evaluated first even when "addnew" is set, so MyApplication already
        // holds the last account while the form for a new one is shown.
        if(!tryAutoLogin(this) || addNewAccount)
            initViews();
        else  {
            Intent gamesList = new Intent(this, GamesListActivity.class);
            gamesList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The games list here is started without a request code, unlike the one after a manual
            // login.
            startActivity(gamesList);       
            finish();
        }

        AppUtils.doNothing("LA onCr");
    }
}
