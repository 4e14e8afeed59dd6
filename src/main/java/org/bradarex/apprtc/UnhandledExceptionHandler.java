package org.bradarex.apprtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import com.dalvenix.gogotalk.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process-wide handler for uncaught exceptions, set by the call screen: logs the stack trace and
 * shows it on the activity; its button ends the process, as a crash would. When the trace can't be
 * shown there (the activity is finishing, or the UI thread itself died), the handler that was the
 * default before takes over.
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UnhandledException";
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UnhandledExceptionHandler(final Activity activity) {
        this.activity = activity;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        final String message = "Fatal error: " + trace;
        Log.e(TAG, message);
        if (activity.isFinishing() || thread == Looper.getMainLooper().getThread()) {
            if (previousHandler != null) previousHandler.uncaughtException(thread, e);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                System.exit(1);
                            }
                        }).show();
            }
        });
    }
}
