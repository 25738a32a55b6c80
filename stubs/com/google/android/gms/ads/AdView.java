/*
 * Stand-in for the Google Mobile Ads SDK's banner (an ad service, not rebuilt here): a plain view
 * that shows the word "Ad" once loaded, with only the members that AdHelper and AdConfig call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
        setText("Ad");
    }

    public void resume() {
    }

    public void destroy() {
        setText("");
    }
}
