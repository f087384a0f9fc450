package config;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob settings. The unit ids are AdMob's public sample ids, not an account's.
 */
public class admob {
    private static final String banner = "ca-app-pub-3940256099942544/6300978111";
    public static final String interstitial = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Puts a banner into the layout and loads it.
     */
    public static void admobBannerCall(Activity activity, LinearLayout layout) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(banner);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
