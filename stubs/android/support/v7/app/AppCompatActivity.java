package android.support.v7.app;

/**
 * JiaoZi 7.0.5 is built against the old support library: its JZUtils asks whether a context is
 * this class (then one of ContextThemeWrapper) before it falls back to the plain Activity. A phone
 * build rewrites those names to AndroidX (Jetifier); here the class only has to exist so that the
 * checks answer "no" and the fallback finds the activity.
 */
public class AppCompatActivity extends android.app.Activity {
}
