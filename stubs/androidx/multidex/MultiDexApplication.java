package androidx.multidex;

import android.app.Application;

/**
 * Stand-in for androidx.multidex's MultiDexApplication, which no reachable registry serves: a plain
 * framework Application.
 */
public class MultiDexApplication extends Application {
}
