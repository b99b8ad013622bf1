// Stand-in for the Pgyer SDK's PgyCrashManager (com.pgyersdk.crash): no crash service here; it logs the exception.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

    public static void reportCaughtException(Context context, Exception e) {
        Log.e("PgyCrashManager", "caught exception", e);
    }
}
