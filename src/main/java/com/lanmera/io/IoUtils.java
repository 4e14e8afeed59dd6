package com.lanmera.io;

import java.io.Closeable;

public final class IoUtils {

    private IoUtils() {
    }

    /** Closes c, ignoring null and any exception from close. */
    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
