/*
 * Launch screen that asks for storage and camera permissions on Android 6.0 and later, then either
 * waits briefly when offline or requests splash ads before opening GSMainScreen. Control runs from
 * onCreate through requestMissingPermissions and onRequestPermissionsResult when anything is
 * missing, and then into checkAdsAndProceed. When online, launchMainScreen is reached only through
 * onAdsLoaded, which loadAds calls on success and on failure alike. Denying any of the three
 * permissions finishes this screen with a toast instead.
 */
package obdaria.idcardwallet.gsdatum;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import obdaria.idcardwallet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class extends to activity to implement as launch screen.
 */

public class GSLaunchScreen extends AppCompatActivity implements GSAppAdGetResponse.AdsListener {
    private GSAppAdGetResponse adResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gs_launch_screen);
        adResponse = new GSAppAdGetResponse();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions();
        } else {

            checkAdsAndProceed();
        }
    }

    /**
     * Adds the permission to the list if it is not granted yet.
     **/
    private boolean addPermissionIfMissing(List<String> out, String permission) {
        // Returns false only when the permission is missing and the system would not show a
        // rationale for it, as before the first request or after the user chose not to be asked
        // again; otherwise it returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                out.add(permission);

                if (!shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void fetchAds(int adType) {
        // Any other type is ignored, so no onAdsLoaded callback follows.
        if (adType == 0 || adType == 1) {
            adResponse.loadAds(this, adType);
        }
    }

    private void requestMissingPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> noRationale = new ArrayList<>();
            List<String> missing = new ArrayList<>();

            if (!addPermissionIfMissing(missing, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                noRationale.add("Read Storage");
            }
            if (!addPermissionIfMissing(missing, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                noRationale.add("Write Storage");
            }
            if (!addPermissionIfMissing(missing, Manifest.permission.CAMERA)) {
                noRationale.add("Camera");
            }

            // When anything is missing, the answer arrives later in onRequestPermissionsResult;
            // the flow continues directly only when nothing is missing.
            if (missing.size() > 0) {
                String[] missingPermissions = new String[missing.size()];
                missingPermissions = missing.toArray(missingPermissions);
                this.requestPermissions(missingPermissions, PERMISSION_REQUEST_CODE);
            } else {
                checkAdsAndProceed();
            }

        }
    }

    private void checkAdsAndProceed() {
        if (!AppState.hasNetwork(this)) {
            // Offline, no ads are requested and the main screen opens after 1.5 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchMainScreen();
                }
            }, 1500);
        } else {
            fetchAds(0);
        }

    }


    private void launchMainScreen() {
        Intent homeIntent = new Intent(GSLaunchScreen.this, GSMainScreen.class);
        startActivity(homeIntent);
        // Runs after the main screen has been started and before this one finishes.
        AdConfig.resetAdState();
        finish();
    }

    @Override
    public void onAdsLoaded(ArrayList<AppInfo> ads, int loadType) {
        if (loadType == 0) {
            if (ads != null && ads.size() > 0) {
                AppState.splashAds = ads;
            } else {
                AppState.splashAds = new ArrayList<>();
            }
        } else if (loadType == 1) {
            if (ads != null && ads.size() > 0) {
                AppState.exitAds = ads;
            } else {
                AppState.exitAds = new ArrayList<>();
            }
        }
        // The ad SDKs are initialized after every load, successful or not, using the gpId that
        // loadAds set from the response or from stored settings.
        MobileAds.initialize(this, AdConfig.gpId);
        AudienceNetworkAds.initialize(this);
        AdConfig.initAdNetworks(this);
        // The main screen opens 4 seconds after the ads result arrives.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                launchMainScreen();
            }
        }, 4000);
    }


    public static final int PERMISSION_REQUEST_CODE = 111;

    /**
     * Permission result
     **/
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                // Every tracked permission starts as granted, so one that was already granted and
                // not part of the request still passes, and the loop then overwrites the ones the
                // user answered. For example, if only CAMERA was requested and denied, the check
                // fails and the screen finishes.
                Map<String, Integer> perms = new HashMap<>();

                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check storage and camera permissions
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        ) {
                    // All Permissions Granted
                    checkAdsAndProceed();
                } else {
                    // Permission Denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }

                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        AdConfig.releaseAds();
        super.onDestroy();
    }

}
