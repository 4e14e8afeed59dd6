/*
 * Keeps an in-memory list of package names seen in add and remove broadcasts since registration,
 * which AUtil.appInstalled consults on API 30 and later. The list starts empty in each process and
 * is not persisted, so it only reflects changes observed while registered.
 */
package kr.evvaria.offerwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class PackageEventReceiver extends BroadcastReceiver
{
    protected static ArrayList<String> m_ar_InstalledApp = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Uri uri = intent.getData();
        String pkgName = uri.getSchemeSpecificPart();
        String intentAction = intent.getAction();
        Log.d("ALineOfferWall", "[PackageEvent] : "+intentAction+" = "+pkgName+" :: "+intent);
        // PACKAGE_FULLY_REMOVED matches neither branch. An app update sends REMOVED then ADDED, so
        // the name ends up present.
        if( intentAction.equals( Intent.ACTION_PACKAGE_ADDED ) )
        {
            // The indexOf check keeps each name at most once.
            if( m_ar_InstalledApp.indexOf( pkgName ) == -1 )
                m_ar_InstalledApp.add( pkgName );
        }
        else if( intentAction.equals( Intent.ACTION_PACKAGE_REMOVED) )
        {
            int nIdx = m_ar_InstalledApp.indexOf( pkgName );
            if( nIdx >= 0 ) m_ar_InstalledApp.remove( nIdx );
        }
    }

    public static boolean isAppInstalled(String pkgName)
    {
        return( (m_ar_InstalledApp.indexOf( pkgName ) >= 0) );
    }
}
