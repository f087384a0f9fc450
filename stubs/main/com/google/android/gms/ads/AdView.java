// Stand-in for the Google Mobile Ads SDK's banner view (not served): a View that shows nothing,
// as large as its AdSize, that no ad network fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * dp), widthMeasureSpec),
                resolveSize((int) (adSize.height * dp), heightMeasureSpec));
    }
}
