/*
 * Exit confirmation screen. The yes button finishes with RESULT_OK, the no button finishes without
 * setting a result, and the back key does nothing. A four-column grid shows promoted apps. A
 * receiver for connectivity changes is registered while the screen is resumed, and refreshAds
 * either fetches exit ads through GSAppAdGetResponse when online, with the list arriving in
 * onAdsLoaded, or rebuilds them offline from the exit_json cached in preferences.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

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
 * Exit confirmation screen that also lists promoted apps.
 */

public class GSEndScreen extends AppCompatActivity implements View.OnClickListener,
        GSAppAdGetResponse.AdsListener {
    ImageView yesButton;
    ImageView noButton;
    RecyclerView appList;
    AppAdapter adapter;
    GSAppAdGetResponse adResponse;
    PrefsManager prefs;
    /**
     * Created anew in each onResume and unregistered in onPause, so it only receives broadcasts
     * while the screen is in the foreground.
     */
    BroadcastReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gs_end_screen);
        adResponse = new GSAppAdGetResponse();
        prefs = PrefsManager.getInstance(this);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectivityReceiver = new RefreshReceiver(this);
        this.registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(connectivityReceiver);
    }


    @Override
    public void onBackPressed() {
        // Back is swallowed, so the screen can only be left through the yes or no button.
        return;
    }


    /**
     * Displays ads in the grid view.
     */
    private void showApps(ArrayList<AppInfo> ads) {
        appList.setVisibility(View.VISIBLE);
        adapter = new AppAdapter(this, ads);
        appList.setAdapter(adapter);
    }

    /**
     * View initialization
     */
    private void bindViews() {
        yesButton = (ImageView) findViewById(R.id.yes);
        noButton = (ImageView) findViewById(R.id.no);
        appList = (RecyclerView) findViewById(R.id.rvApplist);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        setupGrid();
    }


    /**
     * Initializes Recycler view grid for ad list.
     */
    private void setupGrid() {
        appList.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        appList.setLayoutManager(gridLayoutManager);
    }

    /**
     * Sends a request for exit ads; the result arrives in onAdsLoaded.
     */

    private void requestExitAds() {

        adResponse.loadAds(this, 1);

    }

    /**
     * Shows exit ads from the json cached in preferences.
     */
    private void loadCachedExitAds() {
        // getString reads the json that loadAds cached for exit ads.
        String jsonData = prefs
                .getString("exit_json");

        // An empty or missing cache leaves the grid untouched.
        if (!TextUtils.isEmpty(jsonData)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(jsonData);
                JSONArray items = jsonObj.getJSONArray("data");
                // An empty data array also leaves the grid as it was.
                if (items.length() != 0) {
                    ArrayList<AppInfo> ads = new ArrayList<>();
                    ads = adResponse.parseAds(items);
                    showApps(ads);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAdsLoaded(ArrayList<AppInfo> ads, int loadType) {
        // Only exit results (loadType 1) are handled; splash results are ignored.
        if (loadType == 1) {
            if (ads != null && ads.size() > 0) {
                AppState.exitAds = ads;
                // Shuffled in place, so the shared AppState.exitAds list changes order for any
                // other reader too.
                Collections.shuffle(AppState.exitAds);
            } else {
                // A null or empty result becomes a fresh empty list, which clears the grid and
                // also resets the shared AppState.exitAds.
                AppState.exitAds = new ArrayList<>();
                ads = AppState.exitAds;
            }
            showApps(ads);
        }
    }

    /**
     * Refreshes data on network change. Called from connectivityReceiver on
     * network status change.
     */
    public void refreshAds() {
        // When online, a fresh request is sent and any exit ads already held are shown at once;
        // onAdsLoaded replaces the grid when the response arrives.
        if (AppState.hasNetwork(this)) {
            requestExitAds();
            if (AppState.exitAds.size() > 0) {
                showApps(AppState.exitAds);
            } else {
                requestExitAds();
            }
        } else {
            loadCachedExitAds();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // user confirmed exit
            case R.id.yes:
                // There is no break here: after recording RESULT_OK, the yes case falls through to
                // finish, just like the no case.
                setResult(RESULT_OK);
                // close screen
            case R.id.no:
                finish();
        }

    }

}
