/*
 * Gates app start-up behind runtime permissions, the draw-over-other-apps permission and a server
 * version check, then opens MainActivity. onCreate requests the PERMISSIONS set. Once enough are
 * granted, the token receiver is registered and the overlay check runs. Either a granted overlay
 * permission or a "tokenReceiver" local broadcast carrying a token leads to wait2Seconds, which
 * unregisters the receiver and runs doVersionCheck on a new thread. That check either sends the
 * user to the store URL or loads mottos into the database and starts MainActivity, and a denial or
 * network failure shows a toast and finishes the activity.
 */
package com.dalvenix.gogotalk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.AlertDialog;

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final static int PERMISSION_ALL = 1;
    private ProgressBar progress;
    /**
     * Order matters: getPermissionCheckAllStatus reads grantResults by the same index as this
     * array, and it treats BLUETOOTH_CONNECT and POST_NOTIFICATIONS as required only from API 31
     * and 33.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS
    };
    /**
     * Request code for the overlay settings screen; both checkDrawOverlayPermission and the
     * popup's OK button use it, so onActivityResult handles both returns the same way.
     */
    public static final int REQUEST_PERMISSION_SYSTEM_OVERLAY_RESULT = 1001;
    /**
     * Created in onCreate before any registration, registered only after permissions pass, and
     * unregistered in wait2Seconds and again in onDestroy.
     */
    BroadcastReceiver tokenReceiver = null;

    private GogotalkApplication m_app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // FLAG_SECURE keeps this window out of screenshots and shows it blank in the recent-apps
        // list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        m_app = (GogotalkApplication) getApplicationContext();

        createBroadcastReceiver();

        // Below API 23 permissions are granted at install, so the runtime request is skipped and
        // the flow goes straight to registration and the overlay check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            } else {
                // Registering before the overlay check means a token broadcast arriving while the
                // settings screen is open can also start the version check.
                LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
                checkDrawOverlayPermission(m_app);
            }
        } else {
            LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
            checkDrawOverlayPermission(m_app);
        }
    }

    /**
     * Opens the system overlay settings screen for this package when the app may not draw over
     * other apps, and the answer returns through onActivityResult. When this is already allowed,
     * or below API 23 where no such check exists, it proceeds straight to nextStep.
     */
    public void checkDrawOverlayPermission(Context applicationContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!android.provider.Settings.canDrawOverlays(applicationContext)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_PERMISSION_SYSTEM_OVERLAY_RESULT);
            } else {
                nextStep();
            }
        } else {
            nextStep();
        }
    }

    private void nextStep() {
        wait2Seconds();
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array skips the loop and returns true, so such calls never trigger a request.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null && permissions.length != 0) {
            for (String p : permissions) {
                if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL:
                if (getPermissionCheckAllStatus(grantResults)) {
                    LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
                    checkDrawOverlayPermission(m_app);
                } else {
                    String permissionArray = "";
                    for (String p : permissions) {
                        permissionArray += "\n" + p;
                    }
                    // A failed required permission ends start-up: the toast is shown and the
                    // activity finishes without opening anything else.
                    Toast.makeText(SplashActivity.this, "권한을 동의 안하시면 어플을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Decides whether start-up can go on from the permission result. Storage permissions are
     * ignored, BLUETOOTH_CONNECT counts only on API 31+, POST_NOTIFICATIONS only on API 33+, and
     * any other denied entry returns false at once. Example: on API 30 a denied BLUETOOTH_CONNECT
     * is skipped, while a denied CAMERA returns false. An empty grantResults, as for an
     * interrupted request, also returns false.
     */
    private boolean getPermissionCheckAllStatus(int[] grantResults) {
        boolean isAllPermissionGranted = false;
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                // Index i of grantResults is matched to PERMISSIONS[i], relying on the request
                // having used this same array in the same order.
                if (PERMISSIONS[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || PERMISSIONS[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    continue;
                } else if (PERMISSIONS[i].equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            Log.d("PERMISSION DENIED", PERMISSIONS[i]);
                            return isAllPermissionGranted;
                        }
                    }
                } else if (PERMISSIONS[i].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            Log.d("PERMISSION DENIED", PERMISSIONS[i]);
                            return isAllPermissionGranted;
                        }
                    }
                } else {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("PERMISSION DENIED", PERMISSIONS[i]);
                        return isAllPermissionGranted;
                    }
                }
            }
            // Reached only when no checked entry was denied.
            isAllPermissionGranted = true;
        }
        return isAllPermissionGranted;
    }

    /**
     * Runs on the worker thread started by wait2Seconds. On success it stores the server time and
     * background flag on the application, persists the flag, and compares the server version_code
     * with the installed versionCode.
     */
    private void doVersionCheck() {
        m_app.getNet().getVersionInfo(this, 1, 0, m_app.getPackageName(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetVersionResult result = (Net.GetVersionResult) p_result;
                m_app.m_mac_time = (result.time / 113);
                m_app.is_snow_show = (result.background_show == 1);
                SharedPreferences pref = getSharedPreferences("Bora_Prefs", MODE_PRIVATE);
                PrefMgr prefMgr = new PrefMgr(pref);
                // Persisted so the background setting outlives the in-memory flag on the
                // application.
                prefMgr.put("background_show", m_app.is_snow_show);

                int version = 0;
                try {
                    // If this lookup throws, version stays 0, so any positive server version_code
                    // sends the user to the store.
                    version = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: server 12 against installed 11 opens the store; 11 against 11 continues
                // to initApp.
                if (result.version_code > version) {
                    gotoPlaystore(result.market_url, result.toast);
                } else {
                    initApp();
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(SplashActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                // A failed version check ends start-up, and MainActivity is never opened.
                finish();
            }
        });
    }

    private void initApp() {
        loadMottoData();
    }

    /**
     * Posted with runOnUiThread so the toast and activity start run on the main thread whatever
     * thread the callback used. It shows the server's update message, opens market_url in whatever
     * app handles that URI, and closes the splash.
     */
    private void gotoPlaystore(final String market_url, final String w_strUpdateMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SplashActivity.this, w_strUpdateMessage, Toast.LENGTH_SHORT).show();

                String t_strPackageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_url));
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Stores the server's areas, then fetches mottos only when the local motto table is empty;
     * otherwise it opens MainActivity directly.
     */
    private void loadAreaData() {
        m_app.getNet().getAreas(this, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetAreasResult result = (Net.GetAreasResult) p_result;
                m_app.getDbManager().setAreas(result.Areas);

                if (m_app.getDbManager().getMottos().isEmpty()) {
                    loadMottoData();
                } else {
                    startMainActivity();
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(SplashActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Replaces the stored mottos with the server list and then opens MainActivity; on failure it
     * shows the server message and finishes.
     */
    private void loadMottoData() {
        m_app.getNet().getMottos(this, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetMottosResult result = (Net.GetMottosResult) p_result;
                m_app.getDbManager().setMottos(result.Mottos);

                startMainActivity();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(SplashActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }

    private void createBroadcastReceiver() {
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a non-null "token" extra starts the version check, unless it has started
                // already.
                String _strToken = intent.getStringExtra("token");
                if (_strToken != null)
                    wait2Seconds();
            }
        };
    }

    /**
     * Finishing after starting MainActivity removes the splash from the back stack, so Back from
     * MainActivity does not return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        return;
    }

    private void wait2Seconds() {
        // The check runs once: a token that arrives later starts no second one.
        LocalBroadcastManager.getInstance(SplashActivity.this).unregisterReceiver(tokenReceiver);
        // doVersionCheck is started on a new plain thread instead of the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //버전 체크 및 스노
                doVersionCheck();
            }
        }).start();
    }

    /**
     * Shown when the user returns from the overlay settings without granting it. OK reopens the
     * settings with the same request code, so onActivityResult runs again and the prompt repeats
     * until the permission is granted. Cancel finishes the activity.
     */
    private void showOverlayPopup() {
        AlertDialog alertDialog = new AlertDialog(SplashActivity.this, "알림","다른 앱 위에 표시 권한 허용을 하셔야 \n원활한 이용이 가능합니다.\n\n설정하시겠습니까?", "확인","취소", new AlertDialog.AlertDialogListener() {
            public void onCancel() {
                finish();
            }

            public void onOK() {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_PERMISSION_SYSTEM_OVERLAY_RESULT);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_PERMISSION_SYSTEM_OVERLAY_RESULT) {
            if (android.provider.Settings.canDrawOverlays(m_app)) {
                nextStep();
            } else {
                showOverlayPopup();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The null check covers a receiver that was never created. This also unregisters it when
        // the activity is destroyed before wait2Seconds runs.
        if (tokenReceiver != null)
            LocalBroadcastManager.getInstance(SplashActivity.this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }
}
