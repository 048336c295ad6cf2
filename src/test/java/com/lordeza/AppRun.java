package com.lordeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.lordeza.infochannel.object.AppController;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Runs the app as a device would: its main looper turns while the network and AsyncTasks answer. */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Turns the main looper, its clock moving on as a device's does (Volley's image responses are posted with a
     * delay), until the condition holds (the stand-in servers answer in well under 20 s).
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because the answers come from real
        // network threads. The condition is checked only after a 20 ms turn, so even a condition
        // that already holds moves the clock once.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each turn runs the main-thread tasks due within the next 20 ms and moves the clock
            // by that much.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // Real sleep between turns leaves time for network and background threads to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app starts an activity, checks its class and creates it from the Intent the app built. */
    public static <T extends Activity> T next(Class<T> cls) {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        // Each call takes one Intent off the started-activity queue, so a later call sees only
        // later starts.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** The text of one TextView of a screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the stand-in server holds now: users, reservations, complaints, surveys, logins... */
    public static JSONObject stubState() {
        try (InputStream in = new URL("http://localhost/stub-state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Until closed, the app's connections to the URIs chosen here are refused (they go to a proxy on a closed port). */
    public static AutoCloseable refuse(Predicate<URI> refused) {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Port 1 on the loopback address is taken to be closed, so a connection sent
                // through this proxy fails. Every other URI connects directly.
                return List.of(refused.test(uri) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // Closing restores the selector that was the default when this was called. Nested uses
        // must therefore close in reverse order.
        return () -> ProxySelector.setDefault(direct);
    }

    /** From now on, the app's JSON requests whose URL contains this text, once the server's answer has reached the app. */
    public static List<Request<?>> answered(String url) throws Exception {
        // getRequestQueue is not public, so reflection opens it.
        Method queue = AppController.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        List<Request<?>> done = new ArrayList<>();
        ((RequestQueue) queue.invoke(AppController.getInstance())).addRequestEventListener((r, event) -> {
            // Only requests finishing after this call are caught, and the URL match is by
            // substring.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && r.getUrl().contains(url)) done.add(r);
        });
        return done;
    }

    /** Hands the app's own listener of this request another answer, as if the server had sent it. */
    public static void answer(Request<?> request, Object body) throws Exception {
        // deliverResponse is not public. Its parameter erases to Object, so it is looked up with
        // Object.class.
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        try {
            deliver.invoke(request, body);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the reflective wrapper so the app's own exception reaches the test.
            throw (Exception) e.getCause();
        }
    }

    /** The texts shown on screen, one per line, in layout order. */
    public static String texts(View v) {
        // INVISIBLE and GONE both skip the whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and EditTexts are TextViews too, so their text counts. Empty texts add nothing,
        // and every text ends in "\n".
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() > 0 ? t + "\n" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
