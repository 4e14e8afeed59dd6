package com.lanmera.io;

import java.io.IOException;
import java.io.InputStream;

public final class Streams {

    private Streams() {
    }

    /** Reads in to its end and returns every byte read. The stream is not closed. */
    public static byte[] readFully(InputStream in) throws IOException {
        UnsafeByteSequence bytes = new UnsafeByteSequence(8192);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            bytes.write(buffer, 0, count);
        return bytes.toByteArray();
    }
}
