package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which no reachable registry serves: a plain
 * framework Activity.
 */
public class AppCompatActivity extends Activity {
}
