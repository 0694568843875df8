/*
 * Stand-in for the support library's android.support.v7.app.AlertDialog (appcompat-v7), which no registry
 * here serves: the same dialog as the platform's android.app.AlertDialog, whose Builder it hands on.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * Unlike appcompat's, create() here returns the platform's android.app.AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
