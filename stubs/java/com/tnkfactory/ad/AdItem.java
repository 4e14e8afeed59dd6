// Stand-in for com.tnkfactory.ad.AdItem (Tnk Factory ad SDK): the ad an AdListener event is about.
package com.tnkfactory.ad;

public interface AdItem {
}
