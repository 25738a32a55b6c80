/*
 * Shows the promoted apps in a four-column grid and leads into the wallet. On create it shows
 * whatever AppState.splashAds already holds. While the screen is resumed, a connectivity receiver
 * calls refreshAds. Online, refreshAds asks GSAppAdGetResponse for a new list, which comes back
 * through onAdsLoaded with load type 0; offline, it rebuilds the list from the "splash_json"
 * cached in preferences. The start button opens Grid, and Back opens GSEndScreen for a result, so
 * this screen finishes only when that screen answers RESULT_OK.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import obdaria.idcardwallet.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen opened by the launch screen: lists the splash promoted apps and leads into the
 * wallet. Back asks for exit on GSEndScreen.
 */
public class GSMainScreen extends AppCompatActivity implements View.OnClickListener,
        GSAppAdGetResponse.AdsListener {

    /**
     * Lets onActivityResult tell the exit screen's answer apart from any other result.
     */
    static final int EXIT_REQUEST_CODE = 1;

    RecyclerView appList;
    GSAppAdGetResponse adResponse;
    PrefsManager prefs;
    BroadcastReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws. The fullscreen
        // flag hides the status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gs_main_screen);
        adResponse = new GSAppAdGetResponse();
        prefs = PrefsManager.getInstance(this);
        appList = (RecyclerView) findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        // Four columns that scroll vertically, laid out in normal rather than reversed order.
        appList.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        findViewById(R.id.start).setOnClickListener(this);
        // This list may be empty when the launch screen got no apps; the grid then stays blank
        // until a refresh fills it.
        showApps(AppState.splashAds);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on each resume and unregistered in onPause. Network
        // changes therefore refresh the list only while this screen is in the foreground.
        connectivityReceiver = new RefreshReceiver(this);
        this.registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume. Unregistering a receiver that
        // is not registered throws.
        this.unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onBackPressed() {
        // Only starts the exit screen. Whether this screen closes is decided later, in
        // onActivityResult.
        startActivityForResult(new Intent(this, GSEndScreen.class), EXIT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GSEndScreen sets RESULT_OK when the user confirms the exit.
        if (requestCode == EXIT_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the start button is wired to this listener, so every click opens the card grid.
        startActivity(new Intent(this, Grid.class));
    }

    private void showApps(ArrayList<AppInfo> ads) {
        // A new adapter replaces the old one on each call, so the grid always shows exactly the
        // list passed in.
        appList.setAdapter(new AppAdapter(this, ads));
    }

    /**
     * Shows splash ads from the json cached in preferences.
     */
    private void loadCachedSplashAds() {
        String jsonData = prefs.getString("splash_json");
        // A missing or empty cache leaves the current list on screen.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONArray items = new JSONObject(jsonData).getJSONArray("data");
                // An answer with an empty "data" array also keeps the list that is already shown.
                if (items.length() != 0) {
                    showApps(adResponse.parseAds(items));
                }
            } catch (JSONException e) {
                // Malformed json is only logged; the list on screen stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<AppInfo> ads, int loadType) {
        // Load type 0 is the splash list; answers of any other type are ignored here.
        if (loadType == 0) {
            if (ads != null && ads.size() > 0) {
                AppState.splashAds = ads;
                // Shuffles the shared list in place, so the app order changes between loads.
                Collections.shuffle(AppState.splashAds);
            } else {
                // A null or empty answer clears the shared list so stale apps are not shown. It
                // also reassigns ads, so showApps is never handed null.
                AppState.splashAds = new ArrayList<>();
                ads = AppState.splashAds;
            }
            showApps(ads);
        }
    }

    /**
     * Refreshes the splash list on a network change, as GSEndScreen does for the exit list:
     * online a new request, offline the cached "splash_json". Called from connectivityReceiver.
     */
    public void refreshAds() {
        if (AppState.hasNetwork(this)) {
            // The request runs asynchronously and its answer arrives later in onAdsLoaded.
            // Meanwhile the list already held is shown again.
            adResponse.loadAds(this, 0);
            if (AppState.splashAds.size() > 0) {
                showApps(AppState.splashAds);
            }
        } else {
            loadCachedSplashAds();
        }
    }
}
