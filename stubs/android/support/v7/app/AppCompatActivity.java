/*
 * Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7 is not
 * served here). It is a plain Activity: the app uses only what Activity already has.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * This adds nothing to Activity, unlike the real class, which extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
