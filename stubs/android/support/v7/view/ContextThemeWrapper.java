package android.support.v7.view;

/** See android.support.v7.app.AppCompatActivity: a name JiaoZi 7.0.5 checks against. */
public class ContextThemeWrapper extends android.content.ContextWrapper {
    public ContextThemeWrapper() {
        super(null);
    }
}
