// Stand-in for Google Mobile Ads' AdView: a View that layouts inflate. loadAd loads no ad; it
// only shows a plain light grey placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View, unlike Google Mobile Ads' AdView, which is a ViewGroup.
 */
public class AdView extends View {
    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(PLACEHOLDER_COLOR);
    }
}
