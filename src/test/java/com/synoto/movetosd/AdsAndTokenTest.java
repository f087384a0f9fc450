/*
 * Checks that MainActivity puts an AdMob banner into its ad layout, that the move and copy taps
 * share one interstitial counter, and that the Firebase instance-id service logs a refreshed
 * token.
 */
package com.synoto.movetosd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AdsAndTokenTest extends AppTest {

    @Test
    public void bannerSitsInItsLayoutAndOneTapInSixShowsTheInterstitial() {
        launch();
        assertTrue(((LinearLayout) activity.findViewById(R.id.admob_ads)).getChildAt(0) instanceof AdView);
        View move = activity.findViewById(R.id.moveto);

        move.performClick();
        // newProcess leaves the counter at 5, so this first tap brings it back to 0.
        assertEquals(0, MainActivity.counter);
        for (int tap = 1; tap <= 5; tap++) {
            move.performClick();
            assertEquals(tap, MainActivity.counter);
        }
        // The copy button counts on the same counter, and from 5 it also returns to 0.
        activity.findViewById(R.id.copyto).performClick();
        assertEquals(0, MainActivity.counter);

        // at the count with no ad loaded: a load is asked for, and the count waits
        MainActivity.mInterstitialAd = new InterstitialAd(activity);
        MainActivity.counter = MainActivity.adsInterDisplay;
        move.performClick();
        assertEquals(MainActivity.adsInterDisplay, MainActivity.counter);
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
    }

    @Test
    public void tokenRefreshIsLogged() {
        // Starts the service with the instance-id action, flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals("Refreshed token: received", ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }
}
