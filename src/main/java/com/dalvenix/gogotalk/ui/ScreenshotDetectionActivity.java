// Screenshot detection, the base of MyVideoChatActivity: while the activity is started it watches
// the device's media store for new images; when one whose path contains "screenshot" appears it
// calls onScreenCaptured(path), or onScreenCapturedWithDeniedPermission() if the app may not read
// images.
package com.dalvenix.gogotalk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

public abstract class ScreenshotDetectionActivity extends Activity {

    private final ContentObserver m_observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (!canReadImages()) {
                onScreenCapturedWithDeniedPermission();
                return;
            }
            String path = newestImagePath(uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (path != null && path.toLowerCase().contains("screenshot")) {
                onScreenCaptured(path);
            }
        }
    };

    public abstract void onScreenCaptured(String path);

    public abstract void onScreenCapturedWithDeniedPermission();

    @Override
    protected void onStart() {
        super.onStart();
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, m_observer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(m_observer);
    }

    private boolean canReadImages() {
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The file path of the newest image under uri, or null. */
    private String newestImagePath(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
