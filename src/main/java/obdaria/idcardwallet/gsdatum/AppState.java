package obdaria.idcardwallet.gsdatum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * What the ad server last sent, kept for the whole process: the promoted apps of the splash and
 * exit lists, and the privacy and account links.
 */
public class AppState {

    public static ArrayList<AppInfo> splashAds = new ArrayList<>();
    public static ArrayList<AppInfo> exitAds = new ArrayList<>();
    public static String privacyLink = "";
    public static String acLink = "";

    /**
     * Whether the active network is connected.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
