/*
 * Drives MainActivity end to end against the local server. It checks screen set-up and the storage
 * permission, unpacking and versioning of the bundled game, and fetching the channel config. It
 * also checks downloading the files of a newer version, the page's download, delete and reload
 * calls, the back key, and recovery from a missing or bad channel config. Most tests start without
 * the SDK, so the config comes from server/publish.
 */
package com.raldeto.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raldeto.util.CommonUtil;
import com.raldeto.util.FileUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameShellTest extends AppTestBase {

    /**
     * Channel config that raises the version from 60805 to 60806 and lists two files to fetch from
     * the cdn URL.
     */
    private static final String UPDATE = "{\"cdn_url\":\"http://localhost:18080/cdn\",\"version\":60806,"
            + "\"must_download\":[\"60806/js/a.js\",\"60806/index.html\"]}";

    private String tips() {
        return ((TextView) activity.findViewById(R.id.ya_tvTips)).getText().toString();
    }

    private int loadingParent() {
        return activity.findViewById(R.id.ya_rlLoadingParent).getVisibility();
    }

    @Test
    public void launchSetsUpTheScreenAndAsksForStorage() {
        start(true);
        // A bitwise test, since other window flags may be set alongside FLAG_KEEP_SCREEN_ON.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With the SDK on, launch does not override apiUrl, yet the API address is still the local
        // server.
        assertEquals("http://localhost:18080", CommonUtil.getApiUrl());
        assertEquals("Loading,please wait...", tips());
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // The game page itself is not intercepted, but the client answers a request for
        // gk_version.conf next to it.
        assertNull(client.shouldInterceptRequest(webView(), lastUrl()));
        assertNotNull(client.shouldInterceptRequest(webView(), lastUrl().replace("res/index.html", "gk_version.conf")));
        // Advances the main-looper clock by 3 seconds; by then the splash view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.ya_rlSplash).getVisibility());
    }

    @Test
    public void firstStartUnpacksTheGameAndTheSecondReadsTheVersion() throws Exception {
        start(false);
        // The first run records the bundled version, 60805.
        assertEquals("nativeVersion=60805\n", read(file("gk_version.conf")));
        assertTrue(lastUrl().endsWith("/files/res/index.html"));
        // Deleting the unpacked page and starting a second activity does not restore it, so the
        // second start relies on the stored version and does not unpack again.
        assertTrue(file("res/index.html").delete());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> lastUrl() != null);
        assertFalse(file("res/index.html").exists());
    }

    @Test
    public void channelConfigIsFetchedUnderTheChannelKey() {
        start(false);
        // Each start logs its channel URL once, so a count of 1 for this exact URL shows a single
        // fetch from the publish channel.
        assertEquals(1, logCount(CommonUtil.GAME_TAG, "channelUrl:http://localhost:18080/server/publish/channel.json?"));
        assertEquals("http://localhost:18080/cdn", CommonUtil.getCdnUrl());
        assertEquals(60805, CommonUtil.getVersion());
        // Starting again with the SDK switches the channel path to leyou_gp; counting the exact
        // URL keeps the earlier publish entry from matching.
        start(true);
        assertEquals(1, logCount(CommonUtil.GAME_TAG, "channelUrl:http://localhost:18080/server/leyou_gp/channel.json?"));
    }

    @Test
    public void newerVersionDownloadsWhatIsMissingThenStartsTheGame() throws Exception {
        // Served before launch, so the first config fetch already sees version 60806.
        write("server/publish/channel.json", UPDATE);
        start(false);
        // Both listed files were fetched into res, with the 60806/ prefix removed from their
        // paths.
        assertTrue(read(file("res/js/a.js")).contains("gameVersion = 60806"));
        assertTrue(read(file("res/index.html")).contains("game 60806"));
        String listed = read(file("gk_mustDownload.conf"));
        // The length 25 is 60806/js/a.js\n (14 chars) plus index.html\n (11), so no other entry is
        // listed and index.html is stored without its version prefix.
        assertTrue(listed.contains("60806/js/a.js\n") && listed.contains("index.html\n") && listed.length() == 25);
        // After the download the stored version moves to 60806 and the progress label ends at
        // 100%.
        assertEquals("nativeVersion=60806\n", read(file("gk_version.conf")));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.ya_tvProgress)).getText().toString());
        assertTrue(lastUrl().endsWith("/files/res/index.html"));
    }

    @Test
    public void filesAlreadyDownloadedAreNotFetchedAgain() throws Exception {
        write("server/publish/channel.json", UPDATE);
        controller = Robolectric.buildActivity(MainActivity.class);
        // Seeds the download record on the activity that is built but not yet created, so the
        // shell finds a.js already recorded as fetched.
        FileUtil.writeFile(controller.get(), "gk_download.conf", "60806/js/a.js\n", 0);
        start(false);
        // a.js is skipped, and only index.html remains in the must-download list.
        assertFalse(file("res/js/a.js").exists());
        assertEquals("index.html\n", read(file("gk_mustDownload.conf")));
    }

    @Test
    public void pageDownloadsDeletesAndReloads() throws Exception {
        start(false);
        // Acts as the page. The download runs in the background, so the test polls until both the
        // file and its record exist.
        js.startDownload("60806/js/a.js", "0");
        waitFor(() -> file("res/js/a.js").exists() && file("gk_download.conf").exists());
        // The record keeps the path with its version prefix, one entry per line.
        assertEquals("60806/js/a.js\n", read(file("gk_download.conf")));
        js.removeLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loadingParent());
        js.reloadGame();
        // A reload fetches the channel config again, so a second channel URL log shows it ran; the
        // record is then read back through the page interface.
        waitFor(() -> logCount(CommonUtil.GAME_TAG, "channelUrl:") == 2 && js.getDownloadContent().length() > 0);
        assertEquals(View.VISIBLE, loadingParent());
        assertEquals("60806/js/a.js\n", js.getDownloadContent());
        File outside = file("keep.txt");
        assertTrue(outside.createNewFile());
        // Takes a bracketed, comma-separated list of paths under res. ../keep.txt points outside
        // res and must be left alone, while js/a.js is deleted.
        js.deleteRes("[../keep.txt, js/a.js]");
        assertFalse(file("res/js/a.js").exists());
        assertTrue(outside.exists());
    }

    @Test
    public void backKeyAsksThePageToExit() {
        start(false);
        // The back press reaches the page as an exitGame bridge call.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForJS("exitGame");
    }

    @Test
    public void badChannelConfigKeepsLoadingUntilTheNetworkComesBack() throws Exception {
        // With the file gone the server answers 404, and the shell logs it.
        new File(root, "server/publish/channel.json").delete();
        launch(false);
        waitFor(() -> logCount(CommonUtil.GAME_TAG, "HTTP 404") == 1);
        write("server/publish/channel.json", "not json");
        // The connectivity broadcast makes the shell retry the config fetch, which now returns
        // text that is not JSON.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> logCount(CommonUtil.GAME_TAG, "channelData: not json") == 1);
        // A bad config loads no page and keeps the loading overlay showing the config tip.
        assertNull(lastUrl());
        assertEquals(View.VISIBLE, loadingParent());
        assertEquals("Loading config, please wait...", tips());
        // A valid config at the current version, with no files to fetch, lets the next retry load
        // the game page.
        write("server/publish/channel.json", "{\"cdn_url\":\"http://localhost:18080/cdn\",\"version\":60805}");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> lastUrl() != null);
    }
}
