/*
 * Ties each screen's lifecycle to CMSMain, starting it on resume and pausing it on pause, and
 * receives its callbacks. When CMSMain reports its data ready, it adds a banner to the screen's
 * bannerR layout if that layout exists. On MainActivity it also polls for an app-start
 * interstitial for a few seconds. The appStart flag is shared by onStop and the polling timer, so
 * once MainActivity stops or the interstitial has been shown, no later timer shows it again. The
 * remaining callbacks are empty hooks.
 */
package com.pellevik;

import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;

import java.util.Date;

public class CMSFragmentActivity extends FragmentActivity
        implements CMSMain.CMSMainInterface {
    RelativeLayout bannerR;
    /**
     * Starts true for each instance and is only ever cleared, so the start interstitial is shown
     * at most once per instance.
     */
    boolean appStart = true;

    @Override
    protected void onResume() {
        super.onResume();
        CMSMain.start(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CMSMain.pause(this);
    }

    @Override
    protected void onStop() {
        // Stopping MainActivity clears the flag, so returning to it does not trigger the automatic
        // interstitial again.
        if (this instanceof MainActivity)
            appStart = false;
        super.onStop();
    }

    @Override
    public void onCMSReady(boolean dataIsReady) {
        if (dataIsReady) {

            bannerR = (RelativeLayout) findViewById(R.id.bannerR);
            if (bannerR != null) {
                CMSMain.addBanner(this,bannerR,getString(R.string.banner_cms_action));
            }

            /**
             * AutoShow interstitial (appStart)
             */
            if (appStart && this instanceof MainActivity) {

                // Ticks every 250 ms for 7000 ms, which gives about 28 checks. The first tick that
                // finds the interstitial ready shows it and cancels the timer. If it never becomes
                // ready, the empty onFinish means it is simply skipped.
                new CountDownTimer(7000, 250) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (appStart)
                            if (CMSMain.isInterstitialReadyForAction(CMSFragmentActivity.this,getString( R.string.appStart_cms_action))) {
                                appStart = false;
                            CMSMain.showInterstitial(CMSFragmentActivity.this, getString( R.string.appStart_cms_action));
                                cancel();
                            }
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }

        }
    }


    @Override
    public void onInterstitialShow(String action, boolean adShow) {

    }

    @Override
    public void onInterstitialClose(String action, boolean adShow) {

    }

    @Override
    public void onRewardForVideo() {

    }

    @Override
    public void onGetCurrentServerTime(Date date) {

    }
}
