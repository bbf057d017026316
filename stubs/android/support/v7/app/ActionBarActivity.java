// Stand-in for android.support.v7.app.ActionBarActivity (appcompat-v7 before 22.1; gone from 28.0.0).
package android.support.v7.app;

/**
 * The old name of {@link AppCompatActivity}. It adds nothing to it.
 */
@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
