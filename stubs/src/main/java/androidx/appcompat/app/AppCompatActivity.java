// Stand-in for androidx.appcompat's AppCompatActivity, which no registry reachable here serves.
// It is a plain android.app.Activity; the app uses none of appcompat's own members.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
