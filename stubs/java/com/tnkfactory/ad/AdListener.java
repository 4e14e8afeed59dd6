// Stand-in for com.tnkfactory.ad.AdListener (Tnk Factory ad SDK): banner event callbacks.
package com.tnkfactory.ad;

public abstract class AdListener {
    public void onShow(AdItem adItem) {
    }

    public void onLoad(AdItem adItem) {
    }

    public void onClick(AdItem adItem) {
    }

    public void onError(AdItem adItem, AdError adError) {
    }
}
