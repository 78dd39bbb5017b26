package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Date;

/**
 * Stand-in for the CMS ad library (an ad service, not available here). It fetches and shows no
 * ads: start reports the data as ready so the app's banner and start-ad code run, addBanner places
 * nothing, no interstitial is ever ready, and showing or pausing does nothing.
 */
public class CMSMain {

    public interface CMSMainInterface {
        void onCMSReady(boolean dataIsReady);

        void onInterstitialShow(String action, boolean adShow);

        void onInterstitialClose(String action, boolean adShow);

        void onRewardForVideo();

        void onGetCurrentServerTime(Date date);
    }

    public static void start(Activity activity, CMSMainInterface listener) {
        listener.onCMSReady(true);
    }

    public static void pause(Activity activity) {
    }

    public static void addBanner(Activity activity, RelativeLayout holder, String action) {
    }

    public static boolean isInterstitialReadyForAction(Activity activity, String action) {
        return false;
    }

    public static void showInterstitial(Context context, String action) {
    }
}
