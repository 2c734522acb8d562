// Stand-in for the SmartAdServer SDK (ads, not available): an interstitial manager that never
// gets an ad; loadAd reports the failure to the listener on the main thread, so the caller goes on
// as without ads.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASInterstitialManager {

    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int event);
    }

    private final SASAdPlacement _placement;
    private InterstitialListener _listener;
    private boolean _destroyed;
    private final Handler _handler = new Handler(Looper.getMainLooper());

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        _placement = placement;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        _listener = listener;
    }

    /**
     * Always reports a failure on the main thread and never calls onInterstitialAdLoaded; the real
     * manager asks the ad server for an interstitial.
     */
    public void loadAd() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (!_destroyed && _listener != null) {
                    _listener.onInterstitialAdFailedToLoad(SASInterstitialManager.this,
                            new Exception("No ad available for site " + _placement.getSiteId()));
                }
            }
        });
    }

    public void show() {
        if (_listener != null) {
            _listener.onInterstitialAdFailedToShow(this, new Exception("No ad loaded"));
        }
    }

    public void onDestroy() {
        _destroyed = true;
        _listener = null;
    }
}
