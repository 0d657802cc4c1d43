package com.dalvotor.event;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.fragment.EventListFragment;
import com.dalvotor.event.fragment.RightDrawerFragment;
import com.dalvotor.event.model.City;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API replacement runs on this machine and Connection is pointed at
 * it before it loads; the app's static state is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final ApiServer SERVER;

    static {
        try {
            SERVER = ApiServer.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("event.api", SERVER.getApiSetting());
    }

    @Before
    public void resetState() {
        Events.clearAll();
        Events.ITEM = null;
        User.USER = null;
        User.PRE_USER = null;
        City.CURRENT_CITY = "Milano";
        City.aroundMe = null;
        ReflectionHelpers.setStaticField(EventListActivity.class, "START", true);
        ReflectionHelpers.setStaticField(EventListActivity.class, "PREFERENCES", false);
        ReflectionHelpers.setStaticField(EventListActivity.class, "LAT", 45.46);
        ReflectionHelpers.setStaticField(EventListActivity.class, "LON", 9.17);
        ReflectionHelpers.setStaticField(EventListActivity.class, "WHEN", 0);
        ReflectionHelpers.setStaticField(EventListActivity.class, "CATEGORY", "*");
        ReflectionHelpers.setStaticField(EventListActivity.class, "date", "");
        ReflectionHelpers.setStaticField(EventListFragment.class, "PAGE", 1);
        ReflectionHelpers.setStaticField(EventListFragment.class, "mEventAdapter", null);
        ReflectionHelpers.setStaticField(RightDrawerFragment.class, "category", "*");
        ReflectionHelpers.setStaticField(RightDrawerFragment.class, "date", "");
    }

    /**
     * Drops the requests still under way, so that no answer reaches the next test.
     */
    @After
    public void stopRequests() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
    }

    /**
     * Cuts the way to the server: every connection goes through a proxy port nobody listens on.
     * Returns the selector to put back.
     */
    public static ProxySelector cutNetwork() throws IOException {
        ServerSocket closed = new ServerSocket(0);
        final SocketAddress nowhere = new InetSocketAddress("127.0.0.1", closed.getLocalPort());
        closed.close();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, nowhere));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return direct;
    }

    /**
     * Whether the activity has started the given screen (the intents it started are used up).
     */
    public static boolean started(android.app.Activity activity, Class<?> screen) {
        boolean found = false;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            found |= next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
        return found;
    }

    /**
     * Runs the main looper until the condition holds: Volley answers from its own threads.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out");
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
