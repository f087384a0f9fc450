// Stand-in for the Facebook Audience Network SDK's AdSize (not served).
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
