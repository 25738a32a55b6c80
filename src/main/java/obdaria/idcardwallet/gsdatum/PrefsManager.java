/*
 * Reads and writes strings in a private SharedPreferences file named after the app_name string.
 * getInstance must be called before the instance methods. Each call stores the given context and
 * that name in static fields, so the single shared instance uses the context from the latest call.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.Context;
import android.content.SharedPreferences;

import obdaria.idcardwallet.R;

public class PrefsManager {

    private static PrefsManager instance;
    private static Context context;

    public static String appName;

    public static PrefsManager getInstance(Context cont) {
        context = cont;
        appName = context.getString(R.string.app_name);
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key and a null context both give the empty string.
        String val = "";
        if (context != null)
            val = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(key, "");
        return val;
    }

    public void putString(String key, String val) {
        SharedPreferences pref = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        // commit writes to disk synchronously before it returns.
        editor.commit();
    }
}
