package org.bradarex.apprtc.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Runs tasks one at a time, in order, on its own Looper thread, which starts with the executor.
 */
public class LooperExecutor implements Executor {
    private final HandlerThread thread = new HandlerThread("LooperExecutor");
    private final Handler handler;

    public LooperExecutor() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }

    /** Ends the thread once the tasks already queued have run; later tasks are dropped. */
    public void requestStop() {
        thread.quitSafely();
    }
}
