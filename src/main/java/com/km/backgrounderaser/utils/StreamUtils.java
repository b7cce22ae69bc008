package com.km.backgrounderaser.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /** Closes the stream, if any, and ignores a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
