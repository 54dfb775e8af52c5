package com.valsavik.steven.unizao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActWelcome;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.valsavik.steven.unizao.server.BackendServer;
import com.valsavik.steven.unizao.service.ServiceApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the backend replacement of stubs/server, on the port of the setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PaidPayTask.class)
public abstract class AppTest {
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // each test class gets a backend fresh from its seed, on the port of the setting; the one before is stopped
        // (it may live in another Robolectric sandbox)
        Object current = System.getProperties().get("unizao.backend");
        if (current != server || !getClass().getName().equals(System.getProperty("unizao.backend.class"))) {
            if (current != null) {
                current.getClass().getMethod("stop").invoke(current);
            }
            server = new BackendServer().start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.backend_url)).getPort());
            System.getProperties().put("unizao.backend", server);
            System.setProperty("unizao.backend.class", getClass().getName());
        }
        FragmentUser.user = null;
    }

    /** Replies still on their way belong to the test that asked: none is delivered into the next one. */
    @After
    public void stopRequests() {
        ServiceApi.queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        ServiceApi.queue.stop();
    }

    /** Idles the main looper (where Volley and Glide deliver) until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets the app's pending requests finish: idles the main looper for a while. */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app as its launcher does: ActWelcome, whose timer hands over to MainActivity. */
    protected static MainActivity startApp() {
        ActWelcome welcome = Robolectric.buildActivity(ActWelcome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return next(welcome, MainActivity.class);
    }

    /** The activity that `from` started last, built and resumed; fails when it is of another class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return controller(from, type).get();
    }

    /** As next, but the activity's controller, for a test that drives its lifecycle further. */
    protected static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Types phone and password on ActLogin, taps 登录 and waits until the app holds the user and the screen closes. */
    protected static void signIn(ActLogin login, String phone, String password) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPwd, password);
        click(login.getWindow().getDecorView(), R.id.tv_login);
        waitFor(() -> FragmentUser.user != null && login.isFinishing());
    }

    /** The tab fragment of the given class in MainActivity. */
    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the shown view with exactly this text, or the first view around it that listens for taps. */
    protected static void tapText(View root, String text) {
        View v = shown(root, text);
        assertTrue("no view shows " + text, v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
    }

    private static View shown(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(View root, int id) {
        assertTrue("not clickable", root.findViewById(id).performClick());
    }
}
