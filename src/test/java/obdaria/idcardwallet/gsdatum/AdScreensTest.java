/*
 * Drives the launch, main and exit screens under Robolectric against a local ad server that serves
 * JSON answer files from target/adserver. Each test checks what ends up in AppState, AdConfig and
 * the preference cache, and what the screens' lists show. Answers arrive asynchronously, so
 * waitFor and opensTheMainScreen poll real time while idling the main looper. offline and
 * connectivityChanges recreate a network loss and the broadcast the screens listen for. Statics
 * and served files outlast a single test, so each test starts with empty app lists and no
 * interstitial, and afterwards ads are switched off and the answer files are copied back from
 * stubs/adserver.
 */
package obdaria.idcardwallet.gsdatum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import obdaria.idcardwallet.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The launch, main and exit screens against the ad server stand-in, which .ci/run serves on
 * loopback from target/adserver; native-lib's settings (pom.xml) point the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    /**
     * The folder the local server reads its answers from; serve and restoreAnswers write into it.
     */
    static final File SERVED = new File("target/adserver");

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshState() {
        // The lists are static and outlive a test, so a list left by an earlier test could
        // otherwise pass a later size or emptiness check.
        AppState.splashAds = new ArrayList<>();
        AppState.exitAds = new ArrayList<>();
        // Cleared so that the launch test sees the interstitial its own launch loaded.
        AdConfig.interstitial = null;
    }

    @After
    public void restoreAnswers() throws Exception {
        AdConfig.adsEnabled = false;
        // Copies back both answer files, because tests overwrite them through serve and one test
        // deletes splash.json.
        for (String name : new String[]{"splash.json", "exit.json"}) {
            Files.copy(new File("stubs/adserver", name).toPath(), new File(SERVED, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Counts serve calls across the run, so each new answer gets a later date than the one before
     * it.
     */
    static int answersChanged;

    /** Changes the stand-in's answer, dated later than any answer the app may hold in its cache. */
    static void serve(String name, String body) throws Exception {
        File answer = new File(SERVED, name);
        Files.write(answer.toPath(), body.getBytes(StandardCharsets.UTF_8));
        // The first call dates the file 60,000 ms ahead and the second 120,000 ms ahead, so dates
        // keep rising even when calls follow within the same millisecond.
        answer.setLastModified(System.currentTimeMillis() + 60_000L * ++answersChanged);
    }

    void offline() {
        // With no active network, AppState.hasNetwork returns false and the screens take their
        // cached-json path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void connectivityChanges() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast reaches registered receivers only once the main looper runs, so after this
        // the screen has already reacted.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop and the test.
                fail("timed out waiting for the ad server's answer");
            }
            // Sleeping gives the network answer real time to arrive; idling the looper then runs
            // any callbacks it posted.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static String cached(String key) {
        return PrefsManager.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rvApplist);
        // Runs 50 ms of looper time so the adapter's rows and any posted updates are in place
        // before the caller reads the list.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return list;
    }

    static HashSet<String> titles(RecyclerView list) {
        HashSet<String> titles = new HashSet<>();
        // A list with no adapter yields an empty set. A set ignores order, which matters because
        // the splash list is shuffled.
        if (list.getAdapter() != null) {
            List<AppInfo> items = ((AppAdapter) list.getAdapter()).items;
            for (AppInfo item : items) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    GSLaunchScreen launchWithPermissions() {
        // All three permissions are granted up front, so the launch screen goes on to load ads
        // instead of stopping at its permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(GSLaunchScreen.class).setup().get();
    }

    /**
     * A one-app answer in the server's format. Tests use it both as cached json and as input to
     * parseAds.
     */
    static final String CACHED_ANSWER = "{\"status\":true,\"data\":[{\"application_name\":\"Cached\",\"text\":\"c\","
            + "\"application_link\":\"market://details?id=c\",\"icon_link\":\"\"}]}";

    @Test
    public void launchOnlineLoadsSplashAppsAndAdSettingsThenOpensTheMainScreenShowingThem() throws Exception {
        GSLaunchScreen launch = launchWithPermissions();
        waitFor(() -> AppState.splashAds.size() > 0);
        // These expected values are the contents of the served answer files.
        assertTrue(cached("splash_json").contains("\"Scanner\""));
        assertTrue(AdConfig.adsEnabled);
        assertEquals("stub-gb", AdConfig.gBanner);
        assertEquals("stub-anr", AdConfig.annRating);
        assertTrue(AdConfig.interstitial.isLoaded());
        assertEquals("stub-gb", cached(AdConfig.gBannerKey));
        assertEquals("http://127.0.0.1:8765/privacy", AppState.privacyLink);

        // The main screen must not be started by 3,900 ms of looper time, but must be started by
        // 4,000 ms.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(launch).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(launch).getNextStartedActivity();
        assertEquals(GSMainScreen.class.getName(), main.getComponent().getClassName());

        // Built from the launch screen's own intent, as the system would do.
        GSMainScreen mainScreen = Robolectric.buildActivity(GSMainScreen.class, main).setup().get();
        assertEquals(set("Notes", "Scanner", "Torch"), titles(list(mainScreen)));
    }

    @Test
    public void launchWhoseAnswerHasStatusFalseOrWhoseRequestFailsStillOpensTheMainScreen() throws Exception {
        // Two failure modes in turn: an answer with status false, then a request that fails
        // because the file is gone. Both must still reach the main screen with no apps.
        serve("splash.json", "{\"status\":false}");
        opensTheMainScreen(launchWithPermissions());
        Files.delete(new File(SERVED, "splash.json").toPath());
        opensTheMainScreen(launchWithPermissions());
    }

    static void opensTheMainScreen(GSLaunchScreen launch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        Intent main = null;
        // Each turn advances the looper 100 ms and checks for a started screen, giving up after 10
        // s of real time.
        while (main == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            main = shadowOf(launch).getNextStartedActivity();
        }
        // If nothing was started, main is still null and this line throws, which fails the test.
        assertEquals(GSMainScreen.class.getName(), main.getComponent().getClassName());
        assertTrue(AppState.splashAds.isEmpty());
    }

    @Test
    public void launchWithAPermissionDeniedToastsAndEnds() {
        // No permissions are granted here, so the launch screen asks for all three.
        GSLaunchScreen launch = Robolectric.buildActivity(GSLaunchScreen.class).setup().get();
        String[] asked = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // Denies only the second of the three; a single denial is enough to end the launch.
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED};
        launch.onRequestPermissionsResult(GSLaunchScreen.PERMISSION_REQUEST_CODE, asked, answers);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
        assertTrue(launch.isFinishing());
        // Runs past the 4 s delay to show that the main screen still never opens.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The permission request is the last screen started: the main screen never opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(launch).getNextStartedActivity().getAction());
    }

    @Test
    public void mainScreenRefreshesOnConnectivityAndExitsOnlyWhenTheExitIsConfirmed() throws Exception {
        ActivityController<GSMainScreen> controller =
                Robolectric.buildActivity(GSMainScreen.class).setup();
        GSMainScreen main = controller.get();
        // Empty because freshState cleared AppState.splashAds before this screen was built.
        assertTrue(titles(list(main)).isEmpty());
        connectivityChanges();
        // While online, the broadcast triggers a request, and the test waits for the three served
        // apps.
        waitFor(() -> titles(list(main)).size() == 3);

        PrefsManager.getInstance(app).putString("splash_json", CACHED_ANSWER);
        offline();
        connectivityChanges();
        // The offline path reads the cache on the main thread, so the list is already filled
        // without waiting.
        assertEquals(set("Cached"), titles(list(main)));

        main.onBackPressed();
        IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GSEndScreen.class.getName(), exit.intent.getComponent().getClassName());
        // A cancelled answer leaves the main screen open; only RESULT_OK finishes it.
        shadowOf(main).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitScreenOnlineRequestsCachesAndShowsTheExitApps() throws Exception {
        GSEndScreen exit = Robolectric.buildActivity(GSEndScreen.class).setup().get();
        connectivityChanges();
        // The exit answer holds two apps, which are shown, stored in AppState.exitAds and cached
        // under "exit_json".
        waitFor(() -> titles(list(exit)).size() == 2);
        assertEquals(set("Weather", "Clock"), titles(list(exit)));
        assertEquals(2, AppState.exitAds.size());
        assertTrue(cached("exit_json").contains("\"Weather\""));
    }

    @Test
    public void exitScreenOfflineShowsTheCachedList() {
        // The exit screen's offline path reads "exit_json", so the cached answer is what it shows.
        PrefsManager.getInstance(app).putString("exit_json", CACHED_ANSWER);
        offline();
        GSEndScreen exit = Robolectric.buildActivity(GSEndScreen.class).setup().get();
        connectivityChanges();
        assertEquals(set("Cached"), titles(list(exit)));
    }

    @Test
    public void exitAnswerThatFailsToParseEmptiesTheList() throws Exception {
        // Pre-fills the exit list with one app, so the wait below proves the parse failure emptied
        // it.
        AppState.exitAds = new GSAppAdGetResponse().parseAds(new JSONObject(CACHED_ANSWER).getJSONArray("data"));
        serve("exit.json", "not json");
        GSEndScreen exit = Robolectric.buildActivity(GSEndScreen.class).setup().get();
        connectivityChanges();
        waitFor(() -> AppState.exitAds.isEmpty());
        assertTrue(titles(list(exit)).isEmpty());
    }

    @Test
    public void exitScreenYesConfirmsNoClosesAndBackDoesNothing() {
        GSEndScreen yes = Robolectric.buildActivity(GSEndScreen.class).setup().get();
        // Back does nothing on the exit screen; only the two buttons close it.
        yes.onBackPressed();
        assertFalse(yes.isFinishing());
        yes.findViewById(R.id.yes).performClick();
        assertTrue(yes.isFinishing());
        // Yes closes with RESULT_OK and No with RESULT_CANCELED, the results the main screen
        // checks.
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());

        GSEndScreen no = Robolectric.buildActivity(GSEndScreen.class).setup().get();
        no.findViewById(R.id.no).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
    }

    @Test
    public void tappingAPromotedAppOpensItsLinkOrToastsWhenNothingCanOpenIt() throws Exception {
        PrefsManager.getInstance(app).putString("exit_json", CACHED_ANSWER);
        offline();
        GSEndScreen exit = Robolectric.buildActivity(GSEndScreen.class).setup().get();
        connectivityChanges();
        // The first row of the one-app list built from the cached answer.
        View row = list(exit).getChildAt(0);

        // Both the row and its get button open the app's link with ACTION_VIEW.
        row.findViewById(R.id.ll_app).performClick();
        Intent open = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=c", open.getDataString());
        row.findViewById(R.id.getapk).performClick();
        assertEquals("market://details?id=c", shadowOf(exit).getNextStartedActivity().getDataString());

        // Makes Robolectric refuse intents that no activity resolves, so the start fails and the
        // screen shows its toast instead.
        shadowOf(app).checkActivities(true);
        row.findViewById(R.id.getapk).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
