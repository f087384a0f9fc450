package config;

/**
 * Facebook Audience Network placement ids (placeholders, no account).
 */
public class facebookAudienceNetwork {
    public static final String fbBannerID = "YOUR_PLACEMENT_ID_BANNER";
    public static final String fbInterstitialID = "YOUR_PLACEMENT_ID_INTERSTITIAL";
}
