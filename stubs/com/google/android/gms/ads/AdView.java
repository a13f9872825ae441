package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner view: a plain banner-sized placeholder that serves no ads.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    /**
     * Empty here; the real AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
