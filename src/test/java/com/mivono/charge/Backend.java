/*
 * Test support that starts the shared test server and drives the app's background work. server()
 * starts the server lazily, at most once per JVM, and hook reaches its test methods by reflection.
 * start prepares the app's environment: server, click debouncing and granted permissions. waitFor
 * polls the main looper with real time passing. hold and release queue the app's AsyncTask work so
 * tests can control when requests go out.
 */
package com.mivono.charge;

import android.Manifest;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.mivono.charge.login.LoginManager;
import com.mivono.charge.mode.CaptchaSender;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend stand-in (stubs/server), started once per test JVM outside
 * Robolectric's sandbox so that every sandbox talks to the same server, with its test hooks; and
 * waiting for the app's background requests while the main looper runs.
 */
public final class Backend {
    /**
     * The server object is kept in the JVM-wide system properties, which every Robolectric sandbox
     * shares.
     */
    private static final String KEY = "charge.stub.server";

    private Backend() {
    }

    /**
     * Starts the stand-in on the port of the setting charge.server.port, or on a free one, and
     * points the app's charge.base.url at it; the tests call this before the app sends anything.
     */
    private static Object server() throws Exception {
        // Loading through the system class loader gives one class, with one static state, for all
        // sandboxes; each sandbox's own loader would otherwise reload it.
        Class<?> c = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
        // Locking on that shared class keeps two sandboxes from starting two servers.
        synchronized (c) {
            Object s = System.getProperties().get(KEY);
            if (s == null) {
                int port = Integer.getInteger("charge.server.port", 0);
                if (port == 0) {
                    // Binding port 0 lets the system pick a free port, which is read and then
                    // released for the server to take.
                    try (ServerSocket free = new ServerSocket(0)) {
                        port = free.getLocalPort();
                    }
                }
                s = c.getMethod("start", int.class).invoke(null, port);
                System.setProperty("charge.base.url", "http://127.0.0.1:" + port + "/api/");
                // put, not setProperty, is used because the value is the server object, not a
                // string.
                System.getProperties().put(KEY, s);
            }
            return s;
        }
    }

    /** Calls one of the stand-in's test hooks. */
    public static Object hook(String name, Object... args) throws Exception {
        Object s = server();
        // Methods are matched by name and argument count only, and the first match is invoked.
        // They must be called by reflection because the server's class comes from another loader.
        for (Method m : s.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(s, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void start() throws Exception {
        server();
        // ButterKnife lets one click through per main-looper turn and re-enables clicks with a
        // posted runnable, which a test that ends right after a click leaves unrun
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // Setting the static flag re-enables clicks left disabled by the previous test.
        enabled.setBoolean(null, true);
        // the user has granted what BaseActivity.requestSomePermission asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds, for
     * at most 15 s. A condition that throws (a view not made yet) counts as not holding.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper's clock advances 20 ms per turn, so posted delays elapse as real time
            // does.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            RuntimeException failure = null;
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // The last failure is kept as the cause of the timeout error.
                failure = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out", failure);
            }
            // The pause gives the app's background threads real time to finish their requests.
            Thread.sleep(20);
        }
    }

    private static final List<Runnable> held = new ArrayList<Runnable>();

    /** From now on in this test the app's requests wait for release(), as on a slow network. */
    public static void hold() {
        held.clear();
        // Each task handed to AsyncTask is queued here instead of run, until release is called.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Sends the requests held so far, in order, then runs the main looper with their replies. */
    public static void release() {
        // Tasks are run from a copy, so any queued while these run wait for the next release.
        List<Runnable> now = new ArrayList<Runnable>(held);
        held.clear();
        for (Runnable r : now) {
            r.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int users;

    /**
     * Registers a new user with the phone code that the stand-in issued, and logs in through
     * LoginManager as the login screen does. Returns the mobile.
     */
    public static String newUser() throws Exception {
        start();
        // The 139 prefix keeps these mobiles apart from AccountTest's 138 ones.
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000 + ++users) % 100000000);
        CaptchaSender.sendMobileVCode(mobile, CaptchaSender.SEND_TYPE_REGISTER);
        // The empty fourth argument registers without an invitation code.
        LoginManager.register(mobile, "abc123", (String) hook("lastPhoneCode", mobile), "");
        assertTrue(LoginManager.isLogin());
        return mobile;
    }
}
