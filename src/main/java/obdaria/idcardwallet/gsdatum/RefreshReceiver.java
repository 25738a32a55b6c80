/*
 * Asks the screen this receiver was built with to reload its ads. The context passed to the
 * constructor decides the target, not the one the broadcast arrives with. If that context is a
 * GSMainScreen or a GSEndScreen, refreshAds is called; otherwise nothing happens.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.Context;
import android.content.Intent;

public class RefreshReceiver extends android.content.BroadcastReceiver {

    Context context;


    /**
     * Leaves context null, so onReceive does nothing, since instanceof is false for null.
     */
    public RefreshReceiver() {
    }

    public RefreshReceiver(Context context) {
        this.context = context;
    }


    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        if (context instanceof GSMainScreen)
            ((GSMainScreen) context).refreshAds();
        if (context instanceof GSEndScreen)
            ((GSEndScreen) context).refreshAds();


    }
}
