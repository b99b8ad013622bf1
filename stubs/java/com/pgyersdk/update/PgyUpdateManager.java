// Stand-in for the Pgyer SDK's PgyUpdateManager (com.pgyersdk.update): no update service here; it logs.
package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

public class PgyUpdateManager {

    public static void register(Activity activity) {
        Log.i("PgyUpdateManager", "no update check: " + activity.getClass().getSimpleName());
    }
}
