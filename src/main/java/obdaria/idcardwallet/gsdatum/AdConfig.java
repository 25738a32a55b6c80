package obdaria.idcardwallet.gsdatum;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The ad settings that GSAppAdGetResponse reads from the ad server, their saved copies (one
 * SharedPreferences file, through PrefsManager, keyed by the server's own field names), and the
 * ad calls that the screens make.
 */
public class AdConfig {

    public static boolean adsEnabled = false;

    public static String fbBanner = "", fbName = "", fbIcon1 = "", fbIcon2 = "", fbIcon3 = "", fbRating = "";
    public static String gpId = "", gBanner = "", gName = "", gIcon1 = "", gIcon2 = "", gIcon3 = "", gRating = "";
    public static String annBanner = "", annName = "", annIcon1 = "", annIcon2 = "", annIcon3 = "", annRating = "";

    public static final String adsEnabledKey = "adsstatus";
    public static final String fbBannerKey = "fb", fbNameKey = "fn", fbIcon1Key = "fi1", fbIcon2Key = "fi2",
            fbIcon3Key = "fi3", fbRatingKey = "fr";
    public static final String gpIdKey = "gpi", gBannerKey = "gb", gNameKey = "gn", gIcon1Key = "gi1",
            gIcon2Key = "gi2", gIcon3Key = "gi3", gRatingKey = "gr";
    public static final String annBannerKey = "anb", annNameKey = "ann", annIcon1Key = "ani1",
            annIcon2Key = "ani2", annIcon3Key = "ani3", annRatingKey = "anr";

    /**
     * The banner that AdHelper put on the current screen, and the interstitial loaded at launch.
     */
    static AdView banner;
    static InterstitialAd interstitial;

    public static void saveString(Context context, String key, String value) {
        PrefsManager.getInstance(context).putString(key, value);
    }

    public static String loadString(Context context, String key) {
        return PrefsManager.getInstance(context).getString(key);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        PrefsManager.getInstance(context).putString(key, String.valueOf(value));
    }

    /**
     * Loads the interstitial (the first Google one, gi1) when ads are enabled. It is made with the
     * application context, so it outlives the launch screen.
     */
    public static void initAdNetworks(Context context) {
        if (adsEnabled) {
            interstitial = new InterstitialAd(context.getApplicationContext());
            interstitial.setAdUnitId(gIcon1);
            interstitial.loadAd();
        }
    }

    public static void showInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public static void resumeAds(Context context) {
        if (banner != null) {
            banner.resume();
        }
    }

    public static void destroyAds() {
        if (banner != null) {
            banner.destroy();
        }
    }

    /**
     * Destroys the banner and lets go of it.
     */
    public static void releaseAds() {
        destroyAds();
        banner = null;
    }

    /**
     * Loads a new interstitial in place of one that has been shown.
     */
    public static void resetAdState() {
        if (interstitial != null && !interstitial.isLoaded()) {
            interstitial.loadAd();
        }
    }
}
