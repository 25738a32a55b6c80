/*
 * Runs the app's opening path under Robolectric. It starts the launch screen and advances the main
 * looper so the launch screen goes on to the main screen. It then clicks start on the main screen,
 * which opens Grid. In Grid it checks that all seven count fields show 0, since no cards exist.
 * Each next screen is built from the intent the previous one started, so any extras it carries are
 * passed along.
 */
package obdaria.idcardwallet.gsdatum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import obdaria.idcardwallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchOpensMainScreenWhoseStartOpensTheWalletWithSevenEmptyCounts() {
        Application app = RuntimeEnvironment.getApplication();
        // The storage and camera permissions are granted up front, and the device is left with no
        // active network.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        GSLaunchScreen launch = Robolectric.buildActivity(GSLaunchScreen.class).setup().get();
        // Advancing the clock 1500 ms lets the launch screen's delayed start of the main screen
        // run; without it no started intent would be found.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(launch).getNextStartedActivity();
        assertEquals(GSMainScreen.class.getName(), main.getComponent().getClassName());

        // The main screen is built from the captured intent rather than a fresh one.
        GSMainScreen mainScreen = Robolectric.buildActivity(GSMainScreen.class, main).setup().get();
        mainScreen.findViewById(R.id.start).performClick();
        Intent wallet = shadowOf(mainScreen).getNextStartedActivity();
        assertEquals(Grid.class.getName(), wallet.getComponent().getClassName());

        Grid grid = Robolectric.buildActivity(Grid.class, wallet).setup().get();
        // These are the seven count views Grid fills, one per id.
        int[] counts = {R.id.txtnum1, R.id.txtnum2, R.id.txtnum3, R.id.txtnum4, R.id.txtnum5, R.id.txtnum6, R.id.txtnum7};
        for (int id : counts) {
            assertEquals("0", ((TextView) grid.findViewById(id)).getText().toString());
        }
    }
}
