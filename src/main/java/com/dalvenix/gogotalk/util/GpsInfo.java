package com.dalvenix.gogotalk.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.ui.dialog.GpsAllowDialog;

/**
 * Reads the device's last known position once, at construction: GPS first, then the network
 * provider. isGetLocation is true only when a position was read (a provider is on, the location
 * permission is granted and the provider has a fix).
 */
public class GpsInfo {

    private final Context m_context;
    private boolean m_isGetLocation = false;
    private double m_dLatitude = 0;
    private double m_dLongitude = 0;

    public GpsInfo(Context context) {
        m_context = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager lm = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null)
            return;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                if (!lm.isProviderEnabled(provider))
                    continue;
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    m_dLatitude = location.getLatitude();
                    m_dLongitude = location.getLongitude();
                    m_isGetLocation = true;
                    return;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission or no such provider on this device.
            }
        }
    }

    public boolean isGetLocation() {
        return m_isGetLocation;
    }

    public double getLatitude() {
        return m_dLatitude;
    }

    public double getLongitude() {
        return m_dLongitude;
    }

    /**
     * Asks the user to turn location on; OK opens the location settings. The context must be an
     * Activity (GpsAllowDialog needs one), as both callers are.
     */
    public void showSettingsAlert() {
        String appName = m_context.getApplicationInfo().loadLabel(m_context.getPackageManager()).toString();
        new GpsAllowDialog(m_context, appName,
                m_context.getResources().getString(R.string.msg_location_service_enable_confirm), true,
                new GpsAllowDialog.GpsAllowDialogListener() {
                    @Override
                    public void onConfirm() {
                        m_context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    @Override
                    public void onClose() {
                    }
                }).show();
    }
}
