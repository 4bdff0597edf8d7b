package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/*
 * Stand-in for the Google Mobile Ads (AdMob) SDK, which can't be had here: only the members this
 * app calls. Unit ids of AdMob's own form load, any other fails to load.
 */
public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener = new AdListener() {
    };

    /**
     * A plain bar; a tap on it is a click.
     */
    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x1A, 0x56, 0xA8));
        setOnClickListener(v -> adListener.onAdClicked());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers on the main thread; a loaded banner shows its text at its size.
     */
    public void loadAd(AdRequest request) {
        FullScreenAdStandIn.load(adUnitId, () -> this, new AdLoadCallback<AdView>() {
            @Override
            public void onAdLoaded(AdView ad) {
                float density = getResources().getDisplayMetrics().density;
                setText("Banner ad");
                setWidth((int) (adSize.width * density));
                setHeight((int) (adSize.height * density));
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adListener.onAdFailedToLoad(loadAdError);
            }
        });
    }
}
