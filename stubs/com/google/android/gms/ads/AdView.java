/*
 * Stand-in for the mobile ads SDK's AdView (an ad service is not rebuilt here). It fetches nothing:
 * once a banner is asked for, it shows a plain placeholder where the ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This only shows fixed text "Ad", whereas the SDK's loadAd requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setText("Ad");
    }
}
