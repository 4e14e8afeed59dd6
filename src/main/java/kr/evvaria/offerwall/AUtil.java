package kr.evvaria.offerwall;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AUtil
{
    /**
     * Stays empty until initAdid's background task finishes; it is then written on the main thread
     * in onPostExecute.
     */
    public static String m_strAdid = "";
    /**
     * One shared receiver instance, registered by registAppInstalledReceiver. On API 30 and later
     * its static list is what appInstalled consults.
     */
    public static PackageEventReceiver m_pPackageReceiver = new PackageEventReceiver();
    /**
     * Non-null only between initBatteryInfo registering it and the first battery broadcast, after
     * which updateBatteryInfo unregisters it and clears this field.
     */
    private static BroadcastReceiver m_battery_receiver = null;
    /**
     * -1 means no battery broadcast has arrived yet.
     */
    private static int m_battery_level = -1;
    private static boolean m_battery_plugged = false;

    /**
     * Each call fills its state asynchronously, so values read right after init may still be the
     * defaults.
     */
    public static void init(Context f_ctx)
    {
        AUtil.initBatteryInfo( f_ctx );
        AUtil.initAdid( f_ctx );
        AUtil.registAppInstalledReceiver(f_ctx);
    }

    /**
     * strExtraChars goes inside a regex character class, so it is a set of characters, not a
     * sequence: ltrim("//a/b", "/") gives "a/b". Characters that are special inside a class, such
     * as ] or ^, change the pattern.
     */
    public static String ltrim(String strTarget, String strExtraChars)
    {
        String strRet = strTarget.replaceAll( "^["+strExtraChars+"]+", "" );
        return strRet;
    }

    public static String rtrim(String strTarget, String strExtraChars)
    {
        String strRet = strTarget.replaceAll( "["+strExtraChars+"]+$", "" );
        return strRet;
    }

    /**
     * Example trace: trim("--x--", "-") becomes "x--" after ltrim and then "x" after rtrim.
     */
    public static String trim(String strTarget, String strExtraChars)
    {
        return rtrim( ltrim( strTarget, strExtraChars ), strExtraChars );
    }

    /**
     * A separator is added only when the result so far is non-empty. So join(",", {"", "a", "b"})
     * gives "a,b", while {"a", "", ""} gives "a,,". Null elements are appended as "null".
     */
    public static String join(String strDel, String[] arstrStrings)
    {
        String strRet = "";
        if( arstrStrings == null ) return strRet;
        if( strDel == null ) strDel = "";
        for( String strVal : arstrStrings )
        {
            if( !strRet.isEmpty() ) strRet += strDel;
            strRet += strVal;
        }
        return strRet;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's bytes in the platform default
     * charset. Returns "" for null input or when MD5 is unavailable.
     */
    public static String md5(String strTxt)
    {
        if( strTxt == null ) return "";
        StringBuffer sbResult = new StringBuffer();
        MessageDigest pHashProc = null;
        try
        {
            pHashProc = MessageDigest.getInstance( "MD5" );
        }
        catch( NoSuchAlgorithmException e )
        {
            return "";
        }
        pHashProc.update( strTxt.getBytes() );
        byte[] baHash = pHashProc.digest();
        for( int i = 0; i < baHash.length; i++ )
        {
            // Masking with 0xFF maps negative bytes to 0..255. Single-digit results get a leading
            // zero so each byte yields exactly two hex characters, e.g. 0x0a gives "0a".
            String strHex = Integer.toHexString( 0xFF & baHash[i] );
            if( strHex.length() == 1 ) sbResult.append( '0' );
            sbResult.append( strHex );
        }
        return sbResult.toString();
    }

    /**
     * Backslashes are escaped first so the backslashes added by later steps are not doubled again.
     * Then newline, carriage return, NUL (the regex \00 is an octal escape), single and double
     * quotes each get a leading backslash, e.g. a'b becomes a\'b.
     */
    public static String addslashes(String s)
    {
         s = s.replaceAll("\\\\", "\\\\\\\\");
         s = s.replaceAll("\\n" , "\\\\n" );
         s = s.replaceAll("\\r" , "\\\\r" );
         s = s.replaceAll("\\00", "\\\\0" );
         s = s.replaceAll("'"   , "\\\\'" );
         s = s.replaceAll("\""  , "\\\\\"");
        return(s);
    }

    /**
     * Returns JSON indented by two spaces, or "{}" for a null map. Any entry that JSONObject
     * rejects (for example a NaN double) is skipped silently.
     */
    public static String toJson(Map<String,Object> mapVal)
    {
        String strRes = "{}";
        if( mapVal == null ) return strRes;
        JSONObject oJson = new JSONObject();
        for( String strKey : mapVal.keySet() )
        {
            try { oJson.put( strKey, mapVal.get( strKey ) ); }
            catch( JSONException ignored ) { }
        }
        try { strRes = oJson.toString( 2 ); }
        catch( JSONException ignored ) { }
        return strRes;
    }

    /**
     * new Handler() binds to the calling thread's Looper. So this must be called on a thread that
     * has one, and execRun later runs on that same thread.
     */
    public static void setTimeout(Runnable execRun, int nDelayMS)
    {
        new Handler().postDelayed( execRun, nDelayMS );
    }

    /**
     * Pairs that don't split into exactly two parts are skipped. "a", "a=b=c" and "a=" are all
     * dropped, the last because split discards trailing empty strings. A value that fails to
     * decode is stored as null, a later duplicate key overwrites an earlier one, and keys are not
     * URL-decoded.
     */
    public static Map<String,String> getQueryMap(String queryString)
    {
        Map<String, String> map = new HashMap<>();
        if( queryString == null ) return map;

        String[] arQueries = queryString.split("&");
        for( String sQuery: arQueries )
        {
            if( sQuery == null || sQuery.split( "=" ).length != 2 ) continue;
            String strVal = null;
            try { strVal = URLDecoder.decode( sQuery.split( "=" )[1], "UTF-8" ); }
            catch( UnsupportedEncodingException | IllegalArgumentException ignored ) { }
            map.put( sQuery.split( "=" )[0], strVal );
        }
        return map;
    }

    /**
     * The Play Services lookup blocks, so it runs in doInBackground. On any failure the id stays
     * "".
     */
    public static void initAdid(Context f_ctx)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String strID = "";
                AdvertisingIdClient.Info pIdInfo = null;
                try { pIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(f_ctx); }
                catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ignored) { }
                // Play Services may be unavailable, leaving no id info
                if( pIdInfo != null ) strID = pIdInfo.getId();
                Log.d("DEVICE_ID", strID);
                return strID;
            }

            @Override
            protected void onPostExecute(String token)
            {
                AUtil.m_strAdid = token;
                Log.i("ALineOfferWall", "DEVICE_ID Access token retrieved:" + token);
            }

        }.execute();

    }

    /**
     * f_ctx is unused. Returns "" until initAdid's task has completed.
     */
    public static String getADID(Context f_ctx)
    {
        return( AUtil.m_strAdid );
    }

    public static String getNetworkOperator(Context f_ctx)
    {
        return( ((TelephonyManager) f_ctx.getSystemService( Context.TELEPHONY_SERVICE )).getNetworkOperatorName() );
    }

    /**
     * Returns the active network's type name, e.g. "WIFI" or "MOBILE", or "" when no network is
     * active.
     */
    public static String getWifiStatus(Context f_ctx)
    {
        ConnectivityManager connManager = (ConnectivityManager) f_ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if( info == null ) // no active network
            return( "" );
        return( info.getTypeName() );
    }

    /**
     * f_ctx must be an Activity, or the cast throws ClassCastException. Diameter is the diagonal
     * in inches, rounded to two decimals: 1080x1920 px at 480 dpi gives 2.25 and 4.0,
     * sqrt(21.0625) ≈ 4.589, reported as 4.59. "dpi" carries only the horizontal density.
     */
    public static Map<String,Object> getScreenInfo(Context f_ctx)
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)f_ctx).getWindowManager().getDefaultDisplay().getMetrics( dm );
        int nWidth = dm.widthPixels;
        int nHeight = dm.heightPixels;
        double x = nWidth / (double) dm.xdpi;
        double y = nHeight / (double) dm.ydpi;
        double nDiameter = Math.round( Math.sqrt( Math.pow( x, 2 ) + Math.pow( y, 2 ) ) * 100 ) / 100.0;
        double nDpi = dm.xdpi;
        Map<String,Object> mapRes = new HashMap<>();
        mapRes.put( "width", nWidth );
        mapRes.put( "height", nHeight );
        mapRes.put( "diameter", nDiameter );
        mapRes.put( "dpi", nDpi );
        return( mapRes );
    }

    /**
     * Returns comma-separated names of accounts whose type equals strType, or of all accounts when
     * strType is null. Returns "" when none match, or on API 23+ when GET_ACCOUNTS has not been
     * granted.
     */
    public static String getDeviceAccounts(Context f_ctx, String strType)
    {
        AccountManager pAccountMgr = AccountManager.get( f_ctx );
        String strRet = "";
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            // Permission requests happen during runtime rather than installation
            int nState = f_ctx.checkSelfPermission( "android.permission.GET_ACCOUNTS" );
            if( nState != PackageManager.PERMISSION_GRANTED )
            {
                return( "" );
            }
        }
        Account[] arAccounts = pAccountMgr.getAccounts();
        for( Account pInfo : arAccounts )
        {
            if( strType == null || pInfo.type.equals( strType ) )
            {
                strRet += (strRet.isEmpty())?"":",";
                strRet += pInfo.name;
            }
        }
        return( strRet );
    }

    /**
     * A pending receiver is unregistered from f_ctx first, so repeated calls don't stack
     * receivers. ACTION_BATTERY_CHANGED is sticky, so the new receiver is delivered the current
     * state right after registration.
     */
    public static void initBatteryInfo(Context f_ctx)
    {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction( Intent.ACTION_BATTERY_CHANGED );
        if( AUtil.m_battery_receiver != null ) f_ctx.unregisterReceiver( AUtil.m_battery_receiver );
        m_battery_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                AUtil.updateBatteryInfo(context, intent);
            }
        };
        f_ctx.registerReceiver( m_battery_receiver, ifilter );
    }

    /**
     * Stores the level (0 if the extra is missing) and the plugged state (any positive plug type
     * counts as plugged). It then unregisters the receiver, so the values reflect only the first
     * broadcast until initBatteryInfo runs again. The returned map is always empty.
     */
    private static Map<String, Object> updateBatteryInfo(Context f_ctx, Intent rawBatteryIntent)
    {
        Map<String,Object> objStatus = new HashMap<>();
        AUtil.m_battery_level = rawBatteryIntent.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );
        int nPlugged = rawBatteryIntent.getIntExtra( BatteryManager.EXTRA_PLUGGED, -1 );
        AUtil.m_battery_plugged = (nPlugged > 0);

        f_ctx.unregisterReceiver( m_battery_receiver );
        AUtil.m_battery_receiver = null;
        return objStatus;
    }

    /**
     * Reads a string from this app's manifest meta-data. Returns "" if the package lookup fails or
     * there is no bundle, but null when the bundle lacks the key or holds a non-string value.
     */
    public static String getMetadata(Context ctx, String key)
    {
        try
        {
            String str = "";
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo( ctx.getPackageName(), PackageManager.GET_META_DATA );
            Bundle aBundle = ai.metaData;
            if( aBundle != null ) str = aBundle.getString( key );
            return( str );
        }
        catch( PackageManager.NameNotFoundException e )
        {
        }
        return( "" );
    }

    /**
     * Returns the level cached from the last battery broadcast, -1 before any.
     */
    public static int getBatteryLevel() { return( AUtil.m_battery_level ); }

    public static boolean getBatteryPlugged() { return( AUtil.m_battery_plugged ); }

    /**
     * Below API 30, getPackageInfo throws NameNotFoundException for a missing package, which
     * leaves the result false. From API 30 package visibility limits that query, so the code uses
     * PackageEventReceiver's list instead; that list only knows apps added after
     * registAppInstalledReceiver ran in this process.
     */
    public static boolean appInstalled(Context f_ctx, String strPackageID)
    {
        boolean bInstalled = false;
        PackageManager pm = f_ctx.getPackageManager();
        try
        {
            if (Build.VERSION.SDK_INT < 30)
            {
                pm.getPackageInfo(strPackageID, PackageManager.GET_ACTIVITIES);
                Log.d("AlineOfferWall", "Low 30 : AppInstalled");
                bInstalled = true;
            } else {
                bInstalled = PackageEventReceiver.isAppInstalled( strPackageID );
                Log.d("AlineOfferWall", "High 30 : " + ((bInstalled) ? "Installed" : "NOT Installed"));
            }
        } catch( Exception ignored ) { }
        return bInstalled;
    }

    /**
     * Brings up the home screen, sending the app to the background. NEW_TASK lets this run from a
     * non-Activity context.
     */
    public static void set_desktop(Context f_ctx)
    {
        Intent i = new Intent( Intent.ACTION_MAIN );
        i.addCategory( Intent.CATEGORY_DEFAULT );
        i.addCategory( Intent.CATEGORY_HOME );
        i.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
        i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        f_ctx.startActivity( i );
    }

    public static boolean isDeepLink(String strUrl)
    {
        String sPattern = "^intent\\:.*?#Intent;.*?end;?$";
        return( strUrl.matches( sPattern ) );
    }

    public static String getDeepLinkMarketUrl(String strUrl)
    {
        if( !isDeepLink( strUrl ) ) return( strUrl );

        String strRet = "";

        // #) 패키지 명
        {
            String pattern = ";package=([^;]+);";
            Pattern r = Pattern.compile( pattern );
            Matcher m = r.matcher( strUrl );
            if( m.find() ) strRet = m.group( 1 );
        }
        if( strRet.isEmpty() ) return strUrl;

        // #) 추천인 정보
        {
            String strRefferer = "";
            String pattern = ";S\\.market_referrer=([^;]+);";
            Pattern r = Pattern.compile( pattern );
            Matcher m = r.matcher( strUrl );
            if( m.find() ) strRefferer = m.group( 1 );

            strRet = "market://details?id="+strRet;
            if( !strRefferer.isEmpty() ) strRet += "&referrer="+strRefferer;
        }
        return( strRet );
    }

    public static boolean isWebProtocol(String strUrl)
    {
        String pattern = "^https?\\:\\/\\/";
        Pattern r = Pattern.compile( pattern );
        Matcher m = r.matcher( strUrl );
        return( m.find() );
    }

    public static boolean isMarketUrl(String strUrl) { return( (strUrl.indexOf( "market://" ) == 0) ); }

    public static String toMarketUrl(String strUrl)
    {
        return( strUrl.replace( "https://play.google.com/store/apps/", "market://" ) );
    }

    public static String toPlayStoreUrl(String strUrl)
    {
        return( strUrl.replace( "market://", "https://play.google.com/store/apps/" ) );
    }

    /**
     * Opens the URI with ACTION_VIEW in a new task. Throws ActivityNotFoundException when no
     * installed app handles the URI.
     */
    public static void goIntentLink(Context f_ctx, String strMarketUrl)
    {
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( strMarketUrl ) );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        f_ctx.startActivity( intent );
    }

    /**
     * Non-cancelable one-button dialog; f_execRun, when non-null, runs on the button press. The
     * themed Builder constructor needs HONEYCOMB, hence the version check.
     */
    public static void Alert(Context f_ctx,
                             String strTitle,
                             String strMsg,
                             final Runnable f_execRun)
    {
        AlertDialog.Builder pBld = null;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            pBld = new AlertDialog.Builder( f_ctx, AlertDialog.THEME_HOLO_LIGHT );
        else pBld = new AlertDialog.Builder( f_ctx );
        pBld.setTitle( strTitle ).setMessage( strMsg ).setPositiveButton( "\ud655\uc778", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    if( f_execRun != null ) f_execRun.run();
                }
            }
        ).setCancelable( false );

        pBld.create();
        pBld.show();
    }

    /**
     * Two-button form of Alert. Because back cannot dismiss it, the user must pick a button, which
     * runs the matching Runnable when non-null.
     */
    public static void MessageBox(Context f_ctx,
                       String strTitle,
                       String strMsg,
                       final Runnable f_execRunOk,
                       final Runnable f_execRunCancel)
    {
        AlertDialog.Builder pBld = null;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            pBld = new AlertDialog.Builder( f_ctx, AlertDialog.THEME_HOLO_LIGHT );
        else pBld = new AlertDialog.Builder( f_ctx );
        pBld.setTitle( strTitle ).setMessage( strMsg ).setPositiveButton( "\uc608", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    if( f_execRunOk != null ) f_execRunOk.run();
                }
            }
        ).setNegativeButton( "\uc544\ub2c8\uc624", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    if( f_execRunCancel != null ) f_execRunCancel.run();
                }

            }
        ).setCancelable( false );
        pBld.create();
        pBld.show();
    }

    /**
     * Returns the shown spinner so the caller can dismiss it when the work ends. The system can't
     * cancel it, and ColorDrawable(0) makes its window background transparent. With bCancelable,
     * back opens a confirmation; only confirming runs f_runOnCancel and dismisses the spinner,
     * while declining leaves it showing.
     */
    public static ProgressDialog showProgressDialog(Context f_ctx, String strMsg, boolean bCancelable, final Runnable f_runOnCancel)
    {
        final ProgressDialog fProgressDlg = new ProgressDialog( f_ctx, AlertDialog.THEME_HOLO_LIGHT );
        fProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        fProgressDlg.setMessage( strMsg );
        fProgressDlg.getWindow().setBackgroundDrawable( new ColorDrawable( 0 ) );
        fProgressDlg.setCancelable( false );
        if( bCancelable )
        {
            fProgressDlg.setOnKeyListener( new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // isCanceled filters out back presses the system aborted. Returning true
                    // consumes the key so the dialog's own handling doesn't run.
                    if( keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled() )
                    {
                        AUtil.MessageBox( f_ctx, "\uc54c\ub9bc", "\uc694\uccad\uc744 \ucde8\uc18c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c ?", new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The cancel callback runs before the spinner is dismissed.
                                if( f_runOnCancel != null ) f_runOnCancel.run();
                                fProgressDlg.dismiss();
                            }

                        }, null );
                        return( true );
                    }
                    return( false );
                }
            } );
        }
        fProgressDlg.show();
        return( fProgressDlg );
    }

    /**
     * Registers on the application context so the receiver outlives any single Activity. Package
     * broadcasts only match a filter that declares the "package" data scheme.
     */
    public static void registAppInstalledReceiver(Context f_ctx)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addDataScheme("package");
        f_ctx.getApplicationContext().registerReceiver( m_pPackageReceiver, filter);
        Log.d("ALineOfferWall", "[PackageEvent] Registered :: " + filter);
    }
}
