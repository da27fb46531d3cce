package com.hm.eJobsUsers;

import com.hm.eJobsUsers.stub.ApiServer;
import com.hm.eJobsUsers.stub.ApiState;
import com.hm.eJobsUsers.stub.LocalRedirect;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.db.staticDboContainer;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.networking.requesthandler;
import com.hm.eJobsUsers.nomenclatoare.nomenclatoareHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: starts the API stand-in once per JVM, installs the redirect of
 * every https:// URL to it, resets its state before each test, and waits for Volley answers
 * (they arrive on background threads) by idling the main looper in a bounded loop.
 *
 * Subclasses inherit the runner; they must not declare their own @RunWith.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

    static {
        ApiServer.shared();
        LocalRedirect.install();
    }

    /**
     * RobolectricTestRunner that keeps the stand-in's classes out of its sandbox class loaders,
     * so every sandbox and the test share one ApiServer and one ApiState.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.hm.eJobsUsers.stub.Api")
                    .doNotAcquirePackage("com.hm.eJobsUsers.stub.LocalRedirect")
                    .build();
        }
    }

    /** The stand-in's state: seed data, accounts, codes, call counts (see ApiState). */
    protected static ApiState api() {
        return ApiServer.shared().state();
    }

    @Before
    public void resetApiStandIn() throws Exception {
        api().reset();
        newProcess();
        createContentProviders();
        // Robolectric's SystemClock starts at today's date, like the JVM clock that the app's
        // System.currentTimeMillis and Date read, and the stand-in's data.
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        // As on a phone, the public folders (Downloads) lie in the external storage, which the
        // file provider shares; Robolectric keeps them apart.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
    }

    /** Answers still on their way reach this test's screens, not the next test's set-up. */
    @After
    public void deliverPendingAnswers() {
        idleFor(0);
    }

    /** The seed user of the stand-in. */
    protected static final String USER_EMAIL = "test@example.com", USER_PASSWORD = "secret12";

    /**
     * Starts the app as the launcher does (SplashActivity, then the MainActivity it asks for) and
     * returns the main screen once it shows its first screen. Logged in as the seed user when
     * loggedIn, through the token the stand-in gives for the seed account.
     */
    protected static MainActivity startMain(boolean loggedIn) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        if (loggedIn)
            GlobalSingleton.getInstance().setToken(api().login(USER_EMAIL, USER_PASSWORD));
        Intent[] next = new Intent[1];
        if (!idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000))
            throw new AssertionError("SplashActivity did not open the main screen");
        idleUntil(() -> GlobalSingleton.getInstance().nomenclatoare != null, 5000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idleFor(300);
        return main;
    }

    /** The messages waiting in the alert bar's queue (AlertMaster shows one at a time). */
    @SuppressWarnings("unchecked")
    protected static List<String> queuedAlerts() {
        try {
            Field queue = AlertMaster.class.getDeclaredField("queue");
            queue.setAccessible(true);
            return (List<String>) queue.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The messages of the main screen's alert bar (AlertMaster): the one shown and those queued
     * behind it (it shows one at a time, for a few seconds each).
     */
    protected static List<String> alerts(MainActivity main) {
        List<String> all = new ArrayList<>();
        all.add(((TextView) main.findViewById(R.id.txt_alert)).getText().toString());
        all.addAll(queuedAlerts());
        return all;
    }

    /** The screen on top of the main screen's container. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T top(MainActivity main) {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Robolectric keeps the app's static state from one test to the next; each test starts as a
     * new process of the app would: no lookup lists, activities, queues or alerts held.
     */
    protected static void newProcess() throws ReflectiveOperationException {
        Constructor<GlobalSingleton> ctor = GlobalSingleton.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        GlobalSingleton fresh = ctor.newInstance();
        for (Field f : GlobalSingleton.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(GlobalSingleton.getInstance(), f.get(fresh));
            }
        }
        clear(GlobalSingleton.class, "context", "mwrapper", "isNewVersion");
        clear(nomenclatoareHandler.class, "container", "mlistener", "mwrapper");
        Field count = nomenclatoareHandler.class.getDeclaredField("countVolleyResponse");
        count.setAccessible(true);
        count.setInt(null, 0);
        clear(staticDboContainer.class, "nomenclatoare");
        clear(config.class, "context");
        clear(requesthandler.class, "instance");
        clear(VolleySingleton.class, "instance");
        clear(RequestHandler.class, "instance");
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        clear(AlertMaster.class, "queue", "animation_view", "animation_text", "animation_text_cancel");
        Field showing = AlertMaster.class.getDeclaredField("isShowing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);
    }

    /**
     * The system creates the manifest's content providers when the app's process starts (the
     * Facebook SDK starts itself in one); Robolectric leaves that out, so it is done here.
     */
    protected static void createContentProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers)
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
    }

    private static void clear(Class<?> c, String... fields) throws ReflectiveOperationException {
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Runs the main looper (advancing its clock in 20 ms steps, with a real 20 ms pause for the
     * network threads) until the condition holds or timeoutMs passes; returns the condition.
     */
    protected static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }

    /**
     * Idles the main looper for about ms milliseconds, then, without moving its clock, until no
     * Volley request is on its way and every answer has been handed to the screens (at most 10 s
     * more): a slow machine reads an answer later, not in another order.
     */
    protected static void idleFor(long ms) {
        idleUntil(() -> false, ms);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            main.idle(); // what a dispatcher posted before it went back to wait
            quiet = volleyWaiting() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** True when each Volley dispatcher thread of this test waits for a request to take. */
    private static boolean volleyWaiting() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            Class<?> c = t.getKey().getClass();
            if (c != NetworkDispatcher.class && c != CacheDispatcher.class)
                continue; // not Volley's, or of an earlier test's sandbox
            boolean taking = false;
            for (StackTraceElement e : t.getValue())
                taking |= e.getMethodName().equals("take") && e.getClassName().endsWith("BlockingQueue");
            if (!taking || t.getKey().getState() != Thread.State.WAITING) return false;
        }
        return true;
    }
}
