/*
 * Shared set-up for the app's Robolectric tests. Before each test it resets static singletons and
 * sign-in state, copies stubs/server into a new temporary root, and serves that root on port
 * 18080. After each test it stops the server. Subclasses call start or launch to bring up
 * MainActivity, act on it through the page's JavaScript interface, and check results with the
 * polling, log-counting and file helpers.
 */
package com.raldeto.king;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.appsdk.google.util.IabHelper;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.raldeto.sdk.LeYouSDK;
import com.raldeto.sdk.U8SDK;
import com.raldeto.server.GameServer;
import com.raldeto.util.CommonUtil;
import com.sybevio.app.sdk.PoolProxyChannel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the stand-in game server on a copy of stubs/server and MainActivity as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Temporary copy of stubs/server that the server serves; write changes files here while a test
     * runs.
     */
    protected File root;
    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * The object the page reaches as AndroidJS; tests call its methods directly to act as the page
     * would.
     */
    protected YAPlatform js;

    @Before
    public void startServer() throws Exception {
        // the app's singletons and the stand-ins' sign-in and billing state outlive a test in the sandbox
        for (Class<?> c : new Class<?>[]{U8SDK.class, LeYouSDK.class, PoolProxyChannel.class, LoginManager.class}) {
            // Each of these is a static field, so null is passed as the receiver to set.
            field(c, "instance").set(null, null);
        }
        field(GoogleSignIn.class, "lastAccount").set(null, null);
        ((Map<?, ?>) field(IabHelper.class, "owned").get(null)).clear();
        // Makes IAB setup succeed again, since a test may leave it set to fail.
        IabHelper.setupFails = false;
        AccessToken.setCurrentAccessToken(null);
        // A new directory for each test, so files one test writes are not seen by the next.
        root = Files.createTempDirectory("server").toFile();
        Path from = new File("stubs/server").toPath();
        // Files.walk visits a directory before its entries, so each directory exists before files
        // are copied into it. The first path is stubs/server itself, which resolves to root, and
        // createDirectories accepts an existing directory.
        for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
            Path to = root.toPath().resolve(from.relativize(p).toString());
            if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
        }
        // Port 18080 matches the addresses the tests use, such as the apiUrl set in launch and the
        // cdn_url in the channel configs.
        server = new GameServer(18080, root);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField also finds private fields, and setAccessible lets the tests read and
        // write them.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Starts MainActivity and runs it until the game page is loaded. */
    protected void start(boolean sdk) {
        launch(sdk);
        // Returns only once the WebView has loaded a URL; otherwise it fails when waitFor times
        // out.
        waitFor(() -> lastUrl() != null);
    }

    /** Starts MainActivity with param.conf's SDK switch or without the SDK. */
    protected void launch(boolean sdk) {
        // The activity is only created at this point, so the params and apiUrl below are in place
        // before start, resume and visible run.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        if (!sdk) {
            Map<String, String> params = new HashMap<>();
            params.put("hasSdk", "false");
            CommonUtil.setParams(params);
            controller.get().apiUrl = "http://localhost:18080";   // without the SDK the shell's own address
        }
        controller.start().postCreate(null).resume().visible();
        activity = controller.get();
        // Fetches the object registered on the WebView under the name AndroidJS, the same one the
        // page's scripts call.
        js = (YAPlatform) shadowOf(webView()).getJavascriptInterface("AndroidJS");
    }

    protected WebView webView() {
        return controller.get().findViewById(R.id.ya_webview);
    }

    protected String lastUrl() {
        // Null until the WebView loads something; a javascript: call into the page also becomes
        // the last loaded URL.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    protected void waitFor(BooleanSupplier done) {
        // Polls for up to 15 seconds. Each round runs the posted main-looper tasks, then sleeps 20
        // ms so that server and download threads can make progress in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the loop, so a condition met exactly at the deadline still passes
        // and a real timeout fails with the message timed out.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the page is called with game.JSBridge.<action>(...) and returns the call. */
    protected String waitForJS(String action) {
        // Matches on the call's prefix only; for example waitForJS("exitGame") waits for a URL
        // starting with javascript:game.JSBridge.exitGame( whatever its arguments.
        waitFor(() -> lastUrl().startsWith("javascript:game.JSBridge." + action + "("));
        return lastUrl();
    }

    protected int logCount(String tag, String part) {
        int n = 0;
        // Counts every matching entry rather than stopping at the first, so callers can wait for
        // the n-th occurrence of a message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) n++;
        }
        return n;
    }

    protected File file(String path) {
        // Resolves against the running activity's files directory, so launch must have run first.
        return new File(activity.getFilesDir(), path);
    }

    protected String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    protected void write(String path, String text) throws Exception {
        // Writes under the server root, not into the app, so the server's next reply for that path
        // carries the new text.
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Types into the latest dialog's text field and presses one of its buttons. */
    protected void answer(String text, int button) {
        // Runs pending main-looper tasks first, so a dialog posted by the last call is showing and
        // is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the latest dialog is an AlertDialog whose custom view is a single EditText.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        // Idles again so the click's handlers, and any dialog they open, have run before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
