package com.tormetra.publiccode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.tormetra.publiccode.cache.CacheDatabaseHelper;
import com.tormetra.publiccode.cache.DatabaseManager;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.noveltranscode.AutoTranscodeList;
import com.tormetra.publiccode.util.AdHitReporter;
import com.tormetra.publiccode.util.CaptchaManager;
import com.tormetra.publiccode.util.ConfigPrefs;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared by the core's tests: a fresh process state and waiting on the main looper. */
public final class CoreTestSupport {

    /** The core keeps its client and database in statics; each test starts as a new process. */
    public static void newProcess(Context context, String serverBaseUrl) throws Exception {
        // On a phone, Retrofit delivers callbacks on the main thread; it decides so by the VM's name
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, HttpClient.class.getClassLoader());
        System.setProperty("java.vm.name", vm);
        set(HttpClient.class, "instance", null);
        set(CaptchaManager.class, "database", null);
        set(CaptchaManager.class, "dao", null);
        set(DatabaseManager.class, "instance", null);
        set(CacheDatabaseHelper.class, "instance", null);
        set(CacheDatabaseHelper.class, "databaseName", "captcha.db");
        set(AdHitReporter.class, "instance", null);
        set(AutoTranscodeList.class, "mInstance", null);
        Field roots = FileProvider.class.getDeclaredField("sCache");   // roots of an earlier test's folders
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ConfigPrefs.putConfigString(context, "serverbaseurl", serverBaseUrl);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (where callbacks are delivered) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", waitUntil(condition));
    }

    /** As waitFor, but says whether the condition holds after 30 s (a busy machine is slow). */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static void waitFor(CountDownLatch latch) throws InterruptedException {
        waitFor(() -> latch.getCount() == 0);
    }

    /** Lays view out as a width x height screen draws it. */
    public static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private CoreTestSupport() {
    }
}
