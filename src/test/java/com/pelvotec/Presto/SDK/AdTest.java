/*
 * Robolectric tests of the Ad flow against StandInServer on the loopback address. Ad.start posts
 * the device description to /ADController and gets back the folder's ads.json. It then downloads
 * only the last ad's image into the cache folder, unless the image is already there, and shows it
 * in Ad.dialog. Background tasks run inline and the main looper is idled, so each start has
 * finished when it returns.
 */
package com.pelvotec.Presto.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnolio.hunters.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        try (InputStream image = getClass().getResourceAsStream("/stubserver/ad.png")) {
            Files.write(new File(served.getRoot(), "ad.png").toPath(), image.readAllBytes());
        }
        server = new StandInServer(served.getRoot());
        Ad.serverAddress = server.address();
        // AsyncTask work then runs on the calling thread at once, so downloads end before the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void serveAds(String json) throws Exception {
        Files.write(new File(served.getRoot(), "ads.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private Ad start() {
        Ad ad = new Ad(activity);
        ad.start();
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    private void serveTwoAds() throws Exception {
        // first.png is never put in the folder, so a request for it would get 404; the test shows
        // it is not requested at all.
        serveAds("[{\"user_id\":\"u1\",\"adversting_name\":\"first\",\"ad_url\":\"" + server.address() + "/first.png\",\"img_version\":\"1\"},"
                + "{\"user_id\":\"u2\",\"adversting_name\":\"second\",\"ad_url\":\"" + server.address() + "/ad.png\",\"img_version\":\"3\"}]");
    }

    @Test
    public void startSendsTheDeviceCachesTheLastAdAndShowsIt() throws Exception {
        serveTwoAds();
        start();

        List<String> keys = new ArrayList<>();
        for (String pair : server.postedAdForm.split("&")) {
            keys.add(pair.substring(0, pair.indexOf('=')));
        }
        // Each key is read up to its '=', and the keys must come in exactly this order.
        assertEquals(List.of("width", "height", "densityDpi", "orientation", "uuid", "package_name", "os", "country"), keys);
        assertTrue(server.postedAdForm.contains("package_name=com.galnolio.hunters&os=0&"));
        // The cached name is the user_id, then _ad_, then the img_version: u2 with version 3 gives
        // u2_ad_3.png.
        assertTrue(new File(activity.getCacheDir(), "u2_ad_3.png").isFile());
        assertNull(server.requests.get("/first.png"));
        assertTrue(Ad.dialog.isShowing());

        // View id 1 is the close control; its parent holds the ad image as its first child.
        ViewGroup root = (ViewGroup) Ad.dialog.findViewById(1).getParent();
        ImageView image = (ImageView) root.getChildAt(0);
        assertNotNull(image.getDrawable());
        image.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Clicking the image opens a view intent on the server's ADRedirectController, carrying
        // the ad's user_id and adversting_name and the device uuid.
        assertTrue(opened.getDataString().startsWith(server.address() + "/ADRedirectController?user_id=u2&adversting_name=second&uuid="));

        Ad.dialog.findViewById(1).performClick();
        assertFalse(Ad.dialog.isShowing());
    }

    @Test
    public void aCachedImageIsNotFetchedAgainAndEndClosesTheAd() throws Exception {
        serveTwoAds();
        start();
        Ad ad = start();

        // The second start finds u2_ad_3.png in the cache, so ad.png was fetched only once.
        assertEquals(1, (int) server.requests.get("/ad.png"));
        assertTrue(Ad.dialog.isShowing());
        ad.end();
        assertFalse(Ad.dialog.isShowing());
    }

    @Test
    public void aStalledDownloadKeepsNoPartOfTheImageAndShowsNoAd() throws Exception {
        serveTwoAds();
        // The server sends half of ad.png and then waits 3 seconds, past the client's read
        // timeout.
        server.stalledPath = "/ad.png";
        start();

        assertFalse(new File(activity.getCacheDir(), "u2_ad_3.png").exists());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptyAdListDownloadsNothing() throws Exception {
        serveAds("[]");
        start();

        assertEquals(1, (int) server.requests.get("/ADController"));
        assertEquals(1, server.requests.size());
        assertEquals(0, activity.getCacheDir().list().length);
    }
}
