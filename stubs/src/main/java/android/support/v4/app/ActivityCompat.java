/*
 * Stand-in for the support library's android.support.v4.app.ActivityCompat; it replaces support-v4 r7's,
 * which lacks checkSelfPermission and requestPermissions (nothing in r7 calls the one it had). Both are
 * handed on to the platform's runtime permissions.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    /**
     * No pre-API-23 fallback, unlike the library's.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
