// Stand-in for com.tnkfactory.ad.AdError (Tnk Factory ad SDK).
package com.tnkfactory.ad;

public enum AdError {
    NO_AD
}
