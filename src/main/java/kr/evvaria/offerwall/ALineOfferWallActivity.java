package kr.evvaria.offerwall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The ALine offerwall: a title bar and a WebView on the offerwall page, whose address is the
 * system property "aline.url" (user_id and nickname are added to its query). The page talks to
 * the app by opening a JavaScript alert, confirm or prompt whose message is an aline:// command
 * (aline://name/args?params); ALineCommand parses it and sendResult answers the page through
 * aline.callback_execute(md5, json) and closes the dialog. Commands:
 *   device_info            user_id, nickname, package, adid, network_operator, wifi, screen,
 *                          battery_level, battery_plugged
 *   installed/PACKAGE      installed: whether PACKAGE is installed
 *   open?url=URL           opens URL (web, market:// or intent: link) outside the offerwall
 *   alert?title=&msg=      native alert; answers when closed
 *   confirm?title=&msg=    native yes/no; result is the choice
 *   close                  closes the offerwall
 * Any other command is answered with result false. Links that are not http(s) are opened outside
 * too. Points are credited by the ALine server (FCM "aline_push"), not here.
 */
public class ALineOfferWallActivity extends Activity
{
    private static final String DEFAULT_URL = "http://offerwall.aline.example/offerwall";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_NICKNAME = "nickname";

    private static String m_strTitle = "";
    private static boolean m_isUtilInit = false;

    private WebView m_webView;
    private String m_strUserId;
    private String m_strNickname;
    private String m_strBaseUrl;

    public static void setTitleBar(String strTitle)
    {
        m_strTitle = (strTitle == null) ? "" : strTitle;
    }

    public static void show(Activity f_act, String strUserId, String strNickname)
    {
        Intent intent = new Intent( f_act, ALineOfferWallActivity.class );
        intent.putExtra( EXTRA_USER_ID, strUserId );
        intent.putExtra( EXTRA_NICKNAME, strNickname );
        f_act.startActivity( intent );
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // Battery, advertising id and package receivers are set up once per process.
        if( !m_isUtilInit )
        {
            AUtil.init( getApplicationContext() );
            m_isUtilInit = true;
        }
        m_strUserId = getIntent().getStringExtra( EXTRA_USER_ID );
        m_strNickname = getIntent().getStringExtra( EXTRA_NICKNAME );

        LinearLayout llRoot = new LinearLayout( this );
        llRoot.setOrientation( LinearLayout.VERTICAL );
        int nBarHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics() );

        LinearLayout llBar = new LinearLayout( this );
        llBar.setBackgroundColor( Color.parseColor( "#333333" ) );
        llBar.setGravity( Gravity.CENTER_VERTICAL );
        ImageButton btnClose = new ImageButton( this );
        btnClose.setImageResource( android.R.drawable.ic_menu_close_clear_cancel );
        btnClose.setBackgroundColor( Color.TRANSPARENT );
        btnClose.setOnClickListener( v -> finish() );
        llBar.addView( btnClose, new LinearLayout.LayoutParams( nBarHeight, nBarHeight ) );
        TextView tvTitle = new TextView( this );
        tvTitle.setText( m_strTitle );
        tvTitle.setTextColor( Color.WHITE );
        tvTitle.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18 );
        llBar.addView( tvTitle );
        llRoot.addView( llBar, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, nBarHeight ) );

        m_webView = new WebView( this );
        m_webView.getSettings().setJavaScriptEnabled( true );
        m_webView.getSettings().setDomStorageEnabled( true );
        m_webView.setWebViewClient( new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strUrl)
            {
                if( AUtil.isWebProtocol( strUrl ) ) return false;
                openOutside( strUrl );
                return true;
            }
        } );
        m_webView.setWebChromeClient( new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String strUrl, String strMessage, JsResult result)
            {
                return (isOfferwallPage( strUrl ) && runCommand( view, strMessage, result )) || super.onJsAlert( view, strUrl, strMessage, result );
            }

            @Override
            public boolean onJsConfirm(WebView view, String strUrl, String strMessage, JsResult result)
            {
                return (isOfferwallPage( strUrl ) && runCommand( view, strMessage, result )) || super.onJsConfirm( view, strUrl, strMessage, result );
            }

            @Override
            public boolean onJsPrompt(WebView view, String strUrl, String strMessage, String strDefault, JsPromptResult result)
            {
                return (isOfferwallPage( strUrl ) && runCommand( view, strMessage, result )) || super.onJsPrompt( view, strUrl, strMessage, strDefault, result );
            }
        } );
        llRoot.addView( m_webView, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f ) );
        setContentView( llRoot );

        String strUrl = System.getProperty( "aline.url", DEFAULT_URL );
        m_strBaseUrl = strUrl;
        m_webView.loadUrl( strUrl + (strUrl.contains( "?" ) ? "&" : "?")
                + "user_id=" + encode( m_strUserId ) + "&nickname=" + encode( m_strNickname ) );
    }

    /** True when strUrl has the same scheme, host and port as the offerwall page. */
    private boolean isOfferwallPage(String strUrl)
    {
        if( strUrl == null || m_strBaseUrl == null ) return false;
        Uri uriPage = Uri.parse( strUrl ), uriBase = Uri.parse( m_strBaseUrl );
        return uriBase.getHost() != null && uriBase.getHost().equalsIgnoreCase( uriPage.getHost() )
                && uriBase.getScheme() != null && uriBase.getScheme().equalsIgnoreCase( uriPage.getScheme() )
                && uriBase.getPort() == uriPage.getPort();
    }

    private static String encode(String strValue)
    {
        try { return URLEncoder.encode( strValue == null ? "" : strValue, "UTF-8" ); }
        catch( UnsupportedEncodingException e ) { return ""; }
    }

    /** False when strMessage is no aline:// command, so the WebView shows its usual dialog. */
    private boolean runCommand(WebView view, String strMessage, JsResult result)
    {
        if( strMessage == null || !ALineCommand.isALineCommand( strMessage ) ) return false;
        final ALineCommand cmd = new ALineCommand( this, view, strMessage, result );
        switch( cmd.getCommand() )
        {
            case "device_info":
                cmd.setResult( "user_id", m_strUserId );
                cmd.setResult( "nickname", m_strNickname );
                cmd.setResult( "package", getPackageName() );
                cmd.setResult( "adid", AUtil.getADID( this ) );
                cmd.setResult( "network_operator", AUtil.getNetworkOperator( this ) );
                cmd.setResult( "wifi", AUtil.getWifiStatus( this ) );
                cmd.setResult( "screen", new JSONObject( AUtil.getScreenInfo( this ) ) );
                cmd.setResult( "battery_level", AUtil.getBatteryLevel() );
                cmd.setResult( "battery_plugged", AUtil.getBatteryPlugged() );
                cmd.sendResult( true );
                break;
            case "installed":
                cmd.setResult( "installed", AUtil.appInstalled( this, cmd.getArgs( 0 ) ) );
                cmd.sendResult( true );
                break;
            case "open":
                cmd.sendResult( openOutside( cmd.getParam( "url" ) ) );
                break;
            case "alert":
                AUtil.Alert( this, cmd.getParam( "title" ), cmd.getParam( "msg" ), () -> cmd.sendResult( true ) );
                break;
            case "confirm":
                AUtil.MessageBox( this, cmd.getParam( "title" ), cmd.getParam( "msg" ),
                        () -> cmd.sendResult( true ), () -> cmd.sendResult( false ) );
                break;
            case "close":
                cmd.sendResult( true );
                finish();
                break;
            default:
                cmd.sendResult( false );
                break;
        }
        return true;
    }

    /** Opens a web, market:// or intent: link in the app that handles it; false if none does. */
    private boolean openOutside(String strUrl)
    {
        if( strUrl == null || strUrl.isEmpty() ) return false;
        String strTarget = AUtil.getDeepLinkMarketUrl( strUrl );
        try
        {
            AUtil.goIntentLink( this, strTarget );
            return true;
        }
        catch( ActivityNotFoundException e )
        {
            // No store app: try the Play Store web page instead.
            if( !AUtil.isMarketUrl( strTarget ) ) return false;
            try { AUtil.goIntentLink( this, AUtil.toPlayStoreUrl( strTarget ) ); return true; }
            catch( ActivityNotFoundException ignored ) { return false; }
        }
    }

    @Override
    public void onBackPressed()
    {
        if( m_webView != null && m_webView.canGoBack() ) m_webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        if( m_webView != null ) m_webView.destroy();
        super.onDestroy();
    }
}
