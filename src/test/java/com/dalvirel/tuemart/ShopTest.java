package com.dalvirel.tuemart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app against the shop server's replacement (stubs/server, started
 * by the build): waits for the server, signs a new user in, and lets the main looper run until
 * the server's answers have been shown.
 */
public abstract class ShopTest {

    /** A user the server has not seen yet, so each test starts with an empty cart. */
    protected String email;

    @Before
    public void signInNewUser() throws Exception {
        awaitServer();
        retrofitCallbacksOnMainThread();
        email = "user" + System.nanoTime() + "@test.example";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("name", "Test User").putString("email", email).commit();
    }

    private static final ProxySelector ONLINE = ProxySelector.getDefault();

    /** Sends every call to a closed port, so it fails as it does on a phone without a connection. */
    protected static void offline() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void online() {
        ProxySelector.setDefault(ONLINE);
    }

    /** Waits for the toast that tells the user a call failed. */
    protected static void waitForTryAgain() throws Exception {
        waitFor("Please Try Again", () -> "Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper for a second and a half, for answers that must change nothing. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void awaitServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                assertTrue("shop server did not start", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
    }

    /**
     * On a phone Retrofit calls back on the main thread; it does so only when java.vm.name is
     * Dalvik when its Platform class loads.
     */
    protected static void retrofitCallbacksOnMainThread() throws Exception {
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, ShopTest.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                break;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns the row at the position, scrolling to it if it is not shown. */
    protected static View row(RecyclerView rv, int position) {
        layout(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            rv.scrollToPosition(position);
            layout(rv);
            holder = rv.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Calls the server directly, as the app does, to see what a job changed there. */
    protected static String server(String call) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.HOST + call).openConnection();
        // A new connection each time: on a reused one the JDK may silently send the call twice.
        connection.setRequestProperty("Connection", "close");
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
