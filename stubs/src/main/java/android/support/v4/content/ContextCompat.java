/*
 * Stand-in for the support library's android.support.v4.content.ContextCompat, which support-v4 r7 lacks:
 * the two calls the app makes, handed on to the platform.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * API 23 only, unlike the library's pre-23 fallback.
     */
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
