/*
 * Closes any number of streams in one call.
 */
package com.selnovan.thumei.download;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // A failed close is printed and the loop goes on, so the remaining streams are
                    // still closed.
                    e.printStackTrace();
                }
            }
        }
    }
}
