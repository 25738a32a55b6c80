package obdaria.idcardwallet.gsdatum;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

/**
 * Puts the banner ad into a screen's container.
 */
public class AdHelper {

    /**
     * When ads are enabled, adds a banner for AdConfig.gBanner to the container and loads it.
     * AdConfig keeps it, so that the screens can resume and destroy it.
     */
    public static void loadAd(Activity activity, LinearLayout container) {
        if (AdConfig.adsEnabled) {
            AdView banner = new AdView(activity);
            banner.setAdUnitId(AdConfig.gBanner);
            container.addView(banner);
            banner.loadAd();
            AdConfig.banner = banner;
        }
    }
}
