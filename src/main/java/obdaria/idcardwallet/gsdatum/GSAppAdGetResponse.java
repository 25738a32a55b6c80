/*
 * Downloads a promoted-app list and ad network settings for either the splash screen (adType 0) or
 * the exit screen (adType 1) and reports the result to the calling activity. loadAds builds the
 * URL from a string returned by the native library and caches the raw response json in preferences
 * under splash_json or exit_json. It then copies the ad settings into the static AdConfig fields,
 * persists them, and passes the list from parseAds to the context's onAdsLoaded. Each failure path
 * reports null instead of a list. The context given to loadAds must implement AdsListener, because
 * it is cast to that type whenever a result is delivered.
 */
package obdaria.idcardwallet.gsdatum;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches promoted apps and ad network settings from the server.
 */

public class GSAppAdGetResponse {
    /**
     * Assigned from the context just before each delivery rather than once, so it refers to the
     * context of the latest callback.
     */
    private AdsListener listener;

    /**
     * Implemented in the native library loaded below; its returned string is the base of the
     * splash ads URL.
     */
    public native String stringFromJNIsplash();


    public native String stringFromJNIexit();

    static {
        // Loads native-lib when the class is first initialized, before any native method here can
        // be called.
        System.loadLibrary("native-lib");
    }

    private PrefsManager prefs;


    /**
     * Callbacks to host activity on loading completion / failure.
     */
    public interface AdsListener {
        /**
         * Receives the parsed list, or null when the request, the status check or parsing failed.
         * loadType echoes the adType given to loadAds, so one listener can tell splash results
         * from exit results.
         */
        void onAdsLoaded(ArrayList<AppInfo> ads, int loadType);
    }


    /**
     * Parses ad json into a list of AppInfo objects.
     */
    public ArrayList<AppInfo> parseAds(JSONArray items) {
        // Each element of items must be an object holding application_name, text, application_link
        // and icon_link; text becomes the package id.
        ArrayList<AppInfo> ads = new ArrayList<>();
        try {
            for (int i = 0; i < items.length(); i++) {
                AppInfo ad = new AppInfo();
                ad.setTitle(items.getJSONObject(i).getString("application_name"));
                ad.setPackageId(items.getJSONObject(i).getString("text"));
                ad.setStoreUrl(items.getJSONObject(i).getString("application_link"));
                ad.setIconUrl(items.getJSONObject(i).getString("icon_link"));
                ads.add(ad);
            }
            return ads;
        } catch (Exception e) {
            // A missing key or non-object element anywhere discards the whole list and yields
            // null, not a partial list.
            return null;
        }
    }

    /**
     * Method to fetch ads.
     */
    public void loadAds(final Context context, final int adType) {
        // Kept in a field because the response callback, which runs later, writes the cached json
        // through it.
        prefs = PrefsManager.getInstance(context);
        try {
            // Each call starts its own queue, stopped once its one request has finished.
            final RequestQueue queue = Volley.newRequestQueue(context);
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    queue.stop();
                }
            });
            // For an adType other than 0 or 1 the URL stays empty, and the result comes back as
            // null through one of the failure paths.
            String url = "";
            if (adType == 0) {
                // The request URL is the native string with the suffix 143 appended.
                url = stringFromJNIsplash() + "143";
            } else if (adType == 1) {
                url = stringFromJNIexit() + "143";
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        if (adType == 0) {
                            // The raw response is cached before its status is checked. A response
                            // with a false status therefore still replaces the stored json that
                            // GSEndScreen later reads back.
                            prefs.putString("splash_json", response.toString());
                        } else if (adType == 1) {
                            prefs.putString("exit_json", response.toString());
                        }
                        if (response != null) {

                            // A false status is reported as a load with no ads.
                            if (response.getBoolean("status")) {
                                // Every getString or getBoolean here throws if its key is missing.
                                // The catch below then reports null, and the fields assigned up to
                                // that point keep their new values.
                                AppState.privacyLink = response.getString("privacy_link");
                                AppState.acLink = response.getString("ac_link");
                                // adsstatus decides whether the network fields take the server
                                // values or are blanked; either way the flag itself is persisted.
                                AdConfig.adsEnabled = response.getBoolean("adsstatus");
                                if (AdConfig.adsEnabled == true){
                                    AdConfig.saveBoolean(context, AdConfig.adsEnabledKey, AdConfig.adsEnabled);
                                    AdConfig.fbBanner = response.getString("fb");
                                    AdConfig.fbName = response.getString("fn");
                                    AdConfig.fbIcon1 = response.getString("fi1");
                                    AdConfig.fbIcon2 = response.getString("fi2");
                                    AdConfig.fbIcon3 = response.getString("fi3");
                                    AdConfig.fbRating = response.getString("fr");
                                    AdConfig.gpId = response.getString("gpi");
                                    AdConfig.gBanner = response.getString("gb");
                                    AdConfig.gName = response.getString("gn");
                                    AdConfig.gIcon1 = response.getString("gi1");
                                    AdConfig.gIcon2 = response.getString("gi2");
                                    AdConfig.gIcon3 = response.getString("gi3");
                                    AdConfig.gRating = response.getString("gr");
                                    AdConfig.annBanner = response.getString("anb");
                                    AdConfig.annName = response.getString("ann");
                                    AdConfig.annIcon1 = response.getString("ani1");
                                    AdConfig.annIcon2 = response.getString("ani2");
                                    AdConfig.annIcon3 = response.getString("ani3");
                                    AdConfig.annRating = response.getString("anr");
                                    // Each value is written under its own AdConfig key so the
                                    // reload at the end of loadAds, and later calls, can restore
                                    // it.
                                    AdConfig.saveString(context, AdConfig.fbBannerKey, AdConfig.fbBanner);
                                    AdConfig.saveString(context, AdConfig.fbNameKey, AdConfig.fbName);
                                    AdConfig.saveString(context, AdConfig.fbIcon1Key, AdConfig.fbIcon1);
                                    AdConfig.saveString(context, AdConfig.fbIcon2Key, AdConfig.fbIcon2);
                                    AdConfig.saveString(context, AdConfig.fbIcon3Key, AdConfig.fbIcon3);
                                    AdConfig.saveString(context, AdConfig.fbRatingKey, AdConfig.fbRating);
                                    AdConfig.saveString(context, AdConfig.gpIdKey, AdConfig.gpId);
                                    AdConfig.saveString(context, AdConfig.gBannerKey, AdConfig.gBanner);
                                    AdConfig.saveString(context, AdConfig.gNameKey, AdConfig.gName);
                                    AdConfig.saveString(context, AdConfig.gIcon1Key, AdConfig.gIcon1);
                                    AdConfig.saveString(context, AdConfig.gIcon2Key, AdConfig.gIcon2);
                                    AdConfig.saveString(context, AdConfig.gIcon3Key, AdConfig.gIcon3);
                                    AdConfig.saveString(context, AdConfig.gRatingKey, AdConfig.gRating);
                                    AdConfig.saveString(context, AdConfig.annBannerKey, AdConfig.annBanner);
                                    AdConfig.saveString(context, AdConfig.annNameKey, AdConfig.annName);
                                    AdConfig.saveString(context, AdConfig.annIcon1Key, AdConfig.annIcon1);
                                    AdConfig.saveString(context, AdConfig.annIcon2Key, AdConfig.annIcon2);
                                    AdConfig.saveString(context, AdConfig.annIcon3Key, AdConfig.annIcon3);
                                    AdConfig.saveString(context, AdConfig.annRatingKey, AdConfig.annRating);
                                } else {
                                    AdConfig.saveBoolean(context, AdConfig.adsEnabledKey, AdConfig.adsEnabled);
                                    // With ads disabled, every network field is cleared to an
                                    // empty string and the empty values are persisted, overwriting
                                    // what an earlier response stored.
                                    AdConfig.fbBanner = "";
                                    AdConfig.fbName = "";
                                    AdConfig.fbIcon1 = "";
                                    AdConfig.fbIcon2 = "";
                                    AdConfig.fbIcon3 = "";
                                    AdConfig.fbRating = "";
                                    AdConfig.gpId = "";
                                    AdConfig.gBanner = "";
                                    AdConfig.gName = "";
                                    AdConfig.gIcon1 = "";
                                    AdConfig.gIcon2 = "";
                                    AdConfig.gIcon3 = "";
                                    AdConfig.gRating = "";
                                    AdConfig.annBanner = "";
                                    AdConfig.annName = "";
                                    AdConfig.annIcon1 = "";
                                    AdConfig.annIcon2 = "";
                                    AdConfig.annIcon3 = "";
                                    AdConfig.annRating = "";
                                    AdConfig.saveString(context, AdConfig.fbBannerKey, AdConfig.fbBanner);
                                    AdConfig.saveString(context, AdConfig.fbNameKey, AdConfig.fbName);
                                    AdConfig.saveString(context, AdConfig.fbIcon1Key, AdConfig.fbIcon1);
                                    AdConfig.saveString(context, AdConfig.fbIcon2Key, AdConfig.fbIcon2);
                                    AdConfig.saveString(context, AdConfig.fbIcon3Key, AdConfig.fbIcon3);
                                    AdConfig.saveString(context, AdConfig.fbRatingKey, AdConfig.fbRating);
                                    AdConfig.saveString(context, AdConfig.gpIdKey, AdConfig.gpId);
                                    AdConfig.saveString(context, AdConfig.gBannerKey, AdConfig.gBanner);
                                    AdConfig.saveString(context, AdConfig.gNameKey, AdConfig.gName);
                                    AdConfig.saveString(context, AdConfig.gIcon1Key, AdConfig.gIcon1);
                                    AdConfig.saveString(context, AdConfig.gIcon2Key, AdConfig.gIcon2);
                                    AdConfig.saveString(context, AdConfig.gIcon3Key, AdConfig.gIcon3);
                                    AdConfig.saveString(context, AdConfig.gRatingKey, AdConfig.gRating);
                                    AdConfig.saveString(context, AdConfig.annBannerKey, AdConfig.annBanner);
                                    AdConfig.saveString(context, AdConfig.annNameKey, AdConfig.annName);
                                    AdConfig.saveString(context, AdConfig.annIcon1Key, AdConfig.annIcon1);
                                    AdConfig.saveString(context, AdConfig.annIcon2Key, AdConfig.annIcon2);
                                    AdConfig.saveString(context, AdConfig.annIcon3Key, AdConfig.annIcon3);
                                    AdConfig.saveString(context, AdConfig.annRatingKey, AdConfig.annRating);
                                }
                                // getJSONArray throws when data is missing, which lands in the
                                // catch and reports null. Otherwise the parsed list is delivered,
                                // and it is itself null if any element is malformed.
                                JSONArray arr = response.getJSONArray("data");
                                if (arr != null) {
                                    listener = (AdsListener) context;
                                    listener.onAdsLoaded(parseAds(arr), adType);
                                }
                            } else {
                                listener = (AdsListener) context;
                                listener.onAdsLoaded(null, adType);
                            }
                        } else {
                            listener = (AdsListener) context;
                            listener.onAdsLoaded(null, adType);                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        listener = (AdsListener) context;
                        listener.onAdsLoaded(null, adType);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, timeouts and error HTTP statuses end here and are reported
                    // as null.
                    listener = (AdsListener) context;
                    listener.onAdsLoaded(null, adType);
                }
            });
            // Adding request to request queue
            queue.add(jsonObjReq);

        } catch (Exception e) {
            e.printStackTrace();
            // Reached when building or queueing the request throws; the failure is reported as
            // null, just like a failed response.
            listener = (AdsListener) context;
            listener.onAdsLoaded(null, adType);
        }
        // The request is asynchronous, and Volley delivers its response on the main thread. When
        // loadAds is called from the main thread, these reads therefore run before onResponse and
        // restore the settings persisted by an earlier load.
        AdConfig.fbBanner = AdConfig.loadString(context, AdConfig.fbBannerKey);
        AdConfig.fbName = AdConfig.loadString(context, AdConfig.fbNameKey);
        AdConfig.fbIcon1 = AdConfig.loadString(context, AdConfig.fbIcon1Key);
        AdConfig.fbIcon2 = AdConfig.loadString(context, AdConfig.fbIcon2Key);
        AdConfig.fbIcon3 = AdConfig.loadString(context, AdConfig.fbIcon3Key);
        AdConfig.fbRating = AdConfig.loadString(context, AdConfig.fbRatingKey);
        AdConfig.gpId = AdConfig.loadString(context, AdConfig.gpIdKey);
        AdConfig.gBanner = AdConfig.loadString(context, AdConfig.gBannerKey);
        AdConfig.gName = AdConfig.loadString(context, AdConfig.gNameKey);
        AdConfig.gIcon1 = AdConfig.loadString(context, AdConfig.gIcon1Key);
        AdConfig.gIcon2 = AdConfig.loadString(context, AdConfig.gIcon2Key);
        AdConfig.gIcon3 = AdConfig.loadString(context, AdConfig.gIcon3Key);
        AdConfig.gRating = AdConfig.loadString(context, AdConfig.gRatingKey);
        AdConfig.annBanner = AdConfig.loadString(context, AdConfig.annBannerKey);
        AdConfig.annName = AdConfig.loadString(context, AdConfig.annNameKey);
        AdConfig.annIcon1 = AdConfig.loadString(context, AdConfig.annIcon1Key);
        AdConfig.annIcon2 = AdConfig.loadString(context, AdConfig.annIcon2Key);
        AdConfig.annIcon3 = AdConfig.loadString(context, AdConfig.annIcon3Key);
        AdConfig.annRating = AdConfig.loadString(context, AdConfig.annRatingKey);
    }

}
