package com.dalvenix.gogotalk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvenix.gogotalk.Const;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.data.UserInfo;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Static helpers: device identity, time texts, distances, images and small saved dates.
 */
public class Util {
    // Stores of the last seen registration date, one per notice id and one per event id.
    private static final String PREF_NOTICE = "NoticeLastRegdate";
    private static final String PREF_EVENT = "EventLastRegdate";
    // First-run date and the day's topic draft.
    private static final String PREF_UTIL = "Util";
    private static final String KEY_DEFAULT = "default";
    // Characters that topic, zzalbe and comment texts may not carry (they travel in the URL path).
    private static final String SPECIAL_CHARS = "[/\\\\<>'\"]";
    // Upper bound of the JPEG made by getSizeLimitedImageFilePath.
    private static final int MAX_IMAGE_BYTES = 500 * 1024;

    // ---------- device ----------

    /** The device identity sent at login/signup and used as the XMPP password, made from ANDROID_ID. */
    public static String getDeviceId(Context p_context) {
        return UUID.nameUUIDFromBytes(("gogotalk" + getAndroidId(p_context)).getBytes()).toString();
    }

    public static String getAndroidId(Context p_context) {
        return Settings.Secure.getString(p_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Returns "none" when the device has no readable number.
    public static String getPhoneNumber(Context p_context) {
        try {
            TelephonyManager tm = (TelephonyManager) p_context.getSystemService(Context.TELEPHONY_SERVICE);
            String strNumber = tm.getLine1Number();
            if (strNumber != null && !strNumber.isEmpty())
                return strNumber;
        } catch (SecurityException e) {
        }
        return "none";
    }

    public static String getPhoneInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static int getDipToPx(Resources p_res, int p_nDip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p_nDip, p_res.getDisplayMetrics()));
    }

    public static int getPxToDip(Resources p_res, int p_nPx) {
        return Math.round(p_nPx / p_res.getDisplayMetrics().density);
    }

    public static void hideKeyboard(Context p_context, View p_view) {
        InputMethodManager imm = (InputMethodManager) p_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(p_view.getWindowToken(), 0);
    }

    // ---------- text checks ----------

    // True when the text holds a character that may not be posted.
    public static boolean checkTopicContent(String p_strContent) {
        return p_strContent.matches("(?s).*" + SPECIAL_CHARS + ".*");
    }

    // True when the text holds one of the banned words.
    public static boolean checkBreakKeyword(String p_strMessage) {
        for (String strWord : Const.g_break_keyword) {
            if (p_strMessage.contains(strWord))
                return true;
        }
        return false;
    }

    public static boolean isLegalEmail(String p_strEmail) {
        return Patterns.EMAIL_ADDRESS.matcher(p_strEmail).matches();
    }

    /**
     * Adds an input filter that drops the characters checkTopicContent rejects, with a toast.
     * p_nMode is the caller's kind of field; the only one used (4, free text) gets this filter.
     */
    public static void setStringFilter(final Context p_context, EditText p_editText, int p_nMode) {
        InputFilter[] filters = p_editText.getFilters();
        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String strInput = source.subSequence(start, end).toString();
                if (!checkTopicContent(strInput))
                    return null;
                Toast.makeText(p_context, "특수문자는 입력할 수 없습니다.", Toast.LENGTH_SHORT).show();
                return strInput.replaceAll(SPECIAL_CHARS, "");
            }
        };
        p_editText.setFilters(filters);
    }

    // "1234567" -> "1,234,567"
    public static String make3sep(String p_strNumber) {
        return new DecimalFormat("#,###").format(Long.parseLong(p_strNumber));
    }

    // ---------- time ----------

    private static String formatDate(String p_strPattern, Date p_date) {
        if (p_date == null)
            return "";
        return new SimpleDateFormat(p_strPattern).format(p_date);
    }

    public static String getTimeExpressionFull_2(Date p_date) {
        return formatDate("yyyy-MM-dd HH:mm:ss", p_date);
    }

    // Notice date.
    public static String getDateExpression(Date p_date) {
        return formatDate("yyyy.MM.dd", p_date);
    }

    // Event period ends.
    public static String getDateExpression1(Date p_date) {
        return formatDate("yy.MM.dd", p_date);
    }

    // End of a pause ("...까지"); null gives "".
    public static String getDateExpression3(Date p_date) {
        return formatDate("yyyy년 MM월 dd일 HH:mm", p_date);
    }

    // Server log date "yyyy-MM-dd HH:mm:ss" -> "MM/dd HH:mm"; any other text is returned as is.
    public static String convertDateFormat(String p_strDate) {
        try {
            return formatDate("MM/dd HH:mm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p_strDate));
        } catch (ParseException e) {
            return p_strDate;
        }
    }

    // Elapsed time from p_from to p_to as "방금 전", "n분 전", "n시간 전" or "n일 전".
    public static String getTimeIntervalExpression(Date p_from, Date p_to) {
        long nSecs = (p_to.getTime() - p_from.getTime()) / 1000;
        if (nSecs < 60)
            return "방금 전";
        if (nSecs < 60 * 60)
            return String.format("%d분 전", nSecs / 60);
        if (nSecs < 60 * 60 * 24)
            return String.format("%d시간 전", nSecs / (60 * 60));
        return String.format("%d일 전", nSecs / (60 * 60 * 24));
    }

    // Call length as "HH:mm:ss" (no space: it follows "영상채팅종료 " in a message).
    public static String getTimeExpression3(int p_nSecs) {
        return String.format("%02d:%02d:%02d", p_nSecs / 3600, p_nSecs / 60 % 60, p_nSecs % 60);
    }

    // Inverse of getTimeExpression3.
    public static int getSeccondFronTimeString(String p_strTime) {
        String[] parts = p_strTime.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    // Start of the current ranking window: 0 today, 1 this week (from Monday), 2 this month.
    private static Calendar getRuleStart(int p_nKind) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (p_nKind == 1)
            cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        else if (p_nKind == 2)
            cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal;
    }

    // The current ranking window (0 day, 1 week, 2 month) up to now.
    public static String getRuleTimeExpression1(int p_nKind) {
        return formatDate("MM.dd HH:mm", getRuleStart(p_nKind).getTime()) + " ~ " + formatDate("MM.dd HH:mm", new Date());
    }

    // The previous, finished ranking window (0 day, 1 week, 2 month) whose winners are shown.
    public static String getRuleTimeExpression(int p_nKind) {
        Calendar end = getRuleStart(p_nKind);
        end.add(Calendar.MILLISECOND, -1);
        Calendar start = getRuleStart(p_nKind);
        if (p_nKind == 0) {
            start.add(Calendar.DAY_OF_MONTH, -1);
            return formatDate("MM.dd", start.getTime());
        } else if (p_nKind == 1) {
            start.add(Calendar.DAY_OF_MONTH, -7);
            return formatDate("MM.dd", start.getTime()) + " ~ " + formatDate("MM.dd", end.getTime());
        }
        start.add(Calendar.MONTH, -1);
        return formatDate("yyyy.MM", start.getTime());
    }

    // ---------- distance ----------

    // Great-circle distance in km.
    public static double getDistance(double p_lat1, double p_lng1, double p_lat2, double p_lng2) {
        double dLat = Math.toRadians(p_lat2 - p_lat1);
        double dLng = Math.toRadians(p_lng2 - p_lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(p_lat1)) * Math.cos(Math.toRadians(p_lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static float getDistanceFromMe(UserInfo p_me, UserInfo p_peer) {
        return (float) getDistance(p_me.Latitude, p_me.Longitude, p_peer.Latitude, p_peer.Longitude);
    }

    // ---------- saved dates ----------

    private static SharedPreferences getPrefs(Context p_context, String p_strName) {
        return p_context.getSharedPreferences(p_strName, Context.MODE_PRIVATE);
    }

    private static Date loadDate(Context p_context, String p_strName, String p_strKey) {
        SharedPreferences pref = getPrefs(p_context, p_strName);
        return pref.contains(p_strKey) ? new Date(pref.getLong(p_strKey, 0)) : null;
    }

    private static void saveDate(Context p_context, String p_strName, String p_strKey, Date p_date) {
        getPrefs(p_context, p_strName).edit().putLong(p_strKey, p_date.getTime()).apply();
    }

    // Last seen registration date of a notice; without one, the default saved at signup; else null.
    public static Date loadNoticeIdLastRegdate(Context p_context, int p_nId) {
        Date date = loadDate(p_context, PREF_NOTICE, String.valueOf(p_nId));
        return date != null ? date : loadDate(p_context, PREF_NOTICE, KEY_DEFAULT);
    }

    public static void saveNoticeIdLastRegdate(Context p_context, Date p_date, int p_nId) {
        saveDate(p_context, PREF_NOTICE, String.valueOf(p_nId), p_date);
    }

    // At signup: notices registered before now count as seen.
    public static void saveDefaultNoticeLastRegdate(Context p_context) {
        saveDate(p_context, PREF_NOTICE, KEY_DEFAULT, new Date());
    }

    public static Date loadEventIdLastRegdate(Context p_context, int p_nId) {
        Date date = loadDate(p_context, PREF_EVENT, String.valueOf(p_nId));
        return date != null ? date : loadDate(p_context, PREF_EVENT, KEY_DEFAULT);
    }

    public static void saveEventIdLastRegdate(Context p_context, Date p_date, int p_nId) {
        saveDate(p_context, PREF_EVENT, String.valueOf(p_nId), p_date);
    }

    public static void saveDefaultEventLastRegdate(Context p_context) {
        saveDate(p_context, PREF_EVENT, KEY_DEFAULT, new Date());
    }

    public static void saveFirstRunDate(Context p_context) {
        saveDate(p_context, PREF_UTIL, "first_run_date", new Date());
    }

    public static Date loadFirstRunDate(Context p_context) {
        return loadDate(p_context, PREF_UTIL, "first_run_date");
    }

    // Keeps the last registered topic text together with the time it was saved.
    public static void saveTopicContent(Context p_context, String p_strContent) {
        getPrefs(p_context, PREF_UTIL).edit().putString("topic_content", p_strContent).putLong("topic_date", System.currentTimeMillis()).apply();
    }

    public static String loadTopicContent(Context p_context) {
        return getPrefs(p_context, PREF_UTIL).getString("topic_content", "");
    }

    public static Date loadTopicDate(Context p_context) {
        return loadDate(p_context, PREF_UTIL, "topic_date");
    }

    // ---------- images ----------

    // Folder for captured and resized images, ending in "/". It must be shared by the FileProvider.
    public static String getTempFolderPath() {
        File dir = new File(GogotalkApplication.getGlobalApplicationContext().getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static boolean isGif(String p_strPath) {
        return p_strPath != null && p_strPath.toLowerCase().endsWith(".gif");
    }

    public static Uri getImageUri(Context p_context, int p_nResId) {
        Resources res = p_context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(p_nResId) + "/" + p_nResId);
    }

    /**
     * A file path for the picked image: a file uri's own path, otherwise a copy in the temp folder
     * (named .gif for a GIF). Null when it cannot be read.
     */
    public static String getPath(Context p_context, Uri p_uri) {
        if (ContentResolver.SCHEME_FILE.equals(p_uri.getScheme()))
            return p_uri.getPath();
        try {
            ContentResolver resolver = p_context.getContentResolver();
            String strSuffix = "image/gif".equals(resolver.getType(p_uri)) ? ".gif" : ".jpg";
            File file = File.createTempFile("picked_", strSuffix, new File(getTempFolderPath()));
            FileUtils.copyInputStreamToFile(resolver.openInputStream(p_uri), file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    // Decodes the image within p_nMaxWidth x p_nMaxHeight and turns it upright by its EXIF tag.
    public static Bitmap loadOrientationAdjustedBitmap(String p_strPath, int p_nMaxWidth, int p_nMaxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p_strPath, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > p_nMaxWidth || options.outHeight / options.inSampleSize > p_nMaxHeight)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(p_strPath, options);
        if (bitmap == null)
            return null;

        int nDegrees = 0;
        try {
            switch (new ExifInterface(p_strPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: nDegrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: nDegrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: nDegrees = 270; break;
            }
        } catch (IOException e) {
        }
        if (nDegrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(nDegrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Writes the bitmap as a JPEG of at most MAX_IMAGE_BYTES into the temp folder; null on failure.
    public static String getSizeLimitedImageFilePath(Bitmap p_bitmap) {
        if (p_bitmap == null)
            return null;
        byte[] data;
        int nQuality = 90;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            p_bitmap.compress(Bitmap.CompressFormat.JPEG, nQuality, out);
            data = out.toByteArray();
            nQuality -= 10;
        } while (data.length > MAX_IMAGE_BYTES && nQuality > 0);
        try {
            File file = File.createTempFile("photo_", ".jpg", new File(getTempFolderPath()));
            FileUtils.writeByteArrayToFile(file, data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
