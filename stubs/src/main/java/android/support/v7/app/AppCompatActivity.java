/*
 * Stand-in for the support library's android.support.v7.app.AppCompatActivity (appcompat-v7), which no
 * registry here serves: the app's activities only need a FragmentActivity with getSupportFragmentManager,
 * so it is support-v4 r7's FragmentActivity under the appcompat name. The theme gives no action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Unlike appcompat's, this class has no getSupportActionBar or setSupportActionBar.
 */
public class AppCompatActivity extends FragmentActivity {
}
