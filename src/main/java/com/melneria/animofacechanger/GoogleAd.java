/*
 * Holds one interstitial ad that is loaded on construction with a single reused request.
 * displayInterstitial shows the ad only once loading has finished, and then requests the next.
 */
package com.melneria.animofacechanger;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleAd {

    private InterstitialAd interstitial;

    AdRequest adRequest = new AdRequest.Builder().build();

    public GoogleAd(Context mContext) {

        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(mContext.getString(R.string.ADMOB_INTERSTITIAL_ADUNIT_ID));
        interstitial.loadAd(adRequest);
    }

    public void loadInterstitial() {

        interstitial.loadAd(adRequest);

    }

    /**
     * Requests a new load after every call, so an ad that was shown gets replaced.
     */
    public void displayInterstitial() {

        if (interstitial.isLoaded()) {

            interstitial.show();

        }

        loadInterstitial();

    }

}
