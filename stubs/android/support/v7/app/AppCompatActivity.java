// Stand-in for the support library's AppCompatActivity: a plain Activity whose getSupportActionBar() wraps getActionBar().
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        // Never null, unlike AppCompatActivity's.
        return new ActionBar(getActionBar());
    }
}
