package eu.mc.sync.rest.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads response bodies, so connections can be reused.
 */
public class HttpResponseReader {

    /** The body of a successful response, as UTF-8 text. */
    public String read(HttpURLConnection connection) throws IOException {
        return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
    }

    /** Reads and drops the body of a failed response. */
    public void drainError(HttpURLConnection connection) {
        try {
            readAll(connection.getErrorStream());
        } catch (IOException ignored) {
            // Nothing to keep from it.
        }
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        if (stream == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        } finally {
            stream.close();
        }
    }
}
