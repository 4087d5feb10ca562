package store.market.link;

import android.net.Uri;

/**
 * Stand-in for the app-store link helper: the store page of a package.
 */
public class StoreLinks {

    public static Uri appUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }
}
