/*
 * Static ad settings shared across the app: a fixed app code plus integer intervals, a counter and
 * other values that any class can change at runtime.
 */
package com.dalvenix.gogotalk.data;

public class AdInfo
{
    public static final String APP_CODE = "MfYVxOUI";
    public static int ZZALBE_DETAIL_AD_INTERVAL = 3;
    public static int ZZALBE_DETAIL_AD_INTERVAL2 = 5;
    public static int ZZALBE_DETAIL_AD_COUNTER = 0;

    public static int BANNER_AD = 1;
    public static int EXIT_AD = 1;

    public static int CAULY_NATIVE_ZZAL = 5;
    public static int CAULY_NATIVE_TOPIC = 9;
}
