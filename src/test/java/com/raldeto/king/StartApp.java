/*
 * Runs GameServer on port 18080, serving stubs/server, and builds MainActivity. It then idles the
 * main looper until the WebView has loaded a URL or 20 seconds have passed. Afterwards it prints
 * the game and PoolSdk log lines, the tips text, the loaded URL and the names under files/res. The
 * server stops in finally, so the port is freed even if setup or the wait throws.
 */
package com.raldeto.king;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldeto.server.GameServer;
import com.raldeto.util.CommonUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the stand-in game server on stubs/server, then MainActivity as the launcher would start it.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(18080, new File("stubs/server"));
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.ya_webview);
            long end = System.currentTimeMillis() + 20000;
            // Each idle runs posted main-thread work, such as ZalrilinSDK's init answer. The sleep
            // gives the server's threads time between passes.
            while (shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals(CommonUtil.GAME_TAG) || item.tag.equals("PoolSdk")) {
                    System.out.println(item.tag + ": " + item.msg);
                }
            }
            System.out.println("tips: " + ((TextView) activity.findViewById(R.id.ya_tvTips)).getText());
            System.out.println("webview: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("files/res: " + Arrays.toString(new File(activity.getFilesDir(), "res").list()));
        } finally {
            server.stop();
        }
    }
}
