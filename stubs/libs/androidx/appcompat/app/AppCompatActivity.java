package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity, whose AAR can't go on Maven's class path:
 * the project only calls members that the platform Activity has.
 */
public class AppCompatActivity extends Activity {
}
