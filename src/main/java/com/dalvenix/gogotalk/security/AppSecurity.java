package com.dalvenix.gogotalk.security;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the RSA signature ONE store puts on each in-app purchase.
 *
 * The public key is the app's ONE store licence key (base64 X.509). No key ships with the app, so
 * every purchase is refused: none is consumed or credited.
 *
 * ONE store IAP v17 (API v5) signs the purchase data with SHA512withRSA (RSASSA-PKCS1-v1_5 over
 * SHA-512), so that is the algorithm checked here; a SHA-1 or SHA-256 check would reject every
 * genuine ONE store purchase.
 */
public class AppSecurity {

    private static final String TAG = "AppSecurity";
    private static final String PUBLIC_KEY = "";
    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";

    /** The base64 public key, "" while none ships with the app. */
    public static String getPublicKey() {
        return PUBLIC_KEY;
    }

    /** True only when signature (base64) is a valid signature of data under the key. */
    public static boolean verifyPurchase(String data, String signature) {
        String key = getPublicKey();
        if (key.isEmpty() || data == null || data.isEmpty() || signature == null || signature.isEmpty()) {
            Log.e(TAG, "Purchase refused: no public key, data or signature.");
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(data.getBytes("UTF-8"));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
                return true;
            Log.e(TAG, "Purchase refused: signature does not match.");
        } catch (Exception e) {
            Log.e(TAG, "Purchase refused: " + e);
        }
        return false;
    }
}
