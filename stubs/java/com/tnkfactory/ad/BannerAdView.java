// Stand-in for com.tnkfactory.ad.BannerAdView (Tnk Factory ad SDK): an empty banner frame, no height
// when wrapped. There is no Tnk ad server here, so load() reports NO_AD to the listener.
package com.tnkfactory.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout implements AdItem {
    private AdListener m_listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AdListener listener) {
        m_listener = listener;
    }

    public void load() {
        if (m_listener != null) {
            m_listener.onError(this, AdError.NO_AD);
        }
    }
}
