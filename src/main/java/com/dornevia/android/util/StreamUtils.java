package com.dornevia.android.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilities for working with I/O streams.
 */
public class StreamUtils {

    /**
     * Read all the bytes in an InputSteam.
     *
     * @param input
     *        InputStream to read
     *
     * @return rv
     *         all the bytes in the stream.
     *
     * @throws IOException
     *         if there is a problem reading the stream.
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 only at end of stream. A zero-length read writes nothing and the
            // loop continues.
            while ((len = input.read(buffer)) > -1 ) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.flush();

            return byteArrayOutputStream.toByteArray();
        } finally {
            // The input is closed even when reading fails, so callers must not reuse the stream
            // afterwards.
            closeInput(input);
        }
    }

    /**
     * Quietly close an OutputStream.  Do it when you would have put it in finally block.
     *
     * @param output
     *
     */
    public static void closeOutput(OutputStream output) {
        closeQuietly(output);
    }

    /**
     * Quietly close an InputStream.
     * Use this when you would have put it in a finally clause.
     *
     * @param input
     *
     */
    public static void closeInput(InputStream input) {
        closeQuietly(input);
    }

    /**
     * Null is ignored. An IOException from close is swallowed so that it cannot replace an
     * exception already leaving a try or finally block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // eat the exception
            }
        }
    }
}
