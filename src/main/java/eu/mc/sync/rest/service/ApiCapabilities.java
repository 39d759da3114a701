package eu.mc.sync.rest.service;

import java.net.HttpURLConnection;

/**
 * What the backend has said it accepts. It announces gzip request bodies with the response header
 * {@code Accept-Encoding: gzip}.
 */
public final class ApiCapabilities {

    private static volatile boolean gzipAccepted;
    private static volatile boolean gzipDisabled;

    private ApiCapabilities() {
    }

    /** Learns from a response whether compressed bodies are accepted. */
    public static void observe(HttpURLConnection connection) {
        String accepted = connection.getHeaderField("Accept-Encoding");
        if (accepted != null && accepted.toLowerCase().contains("gzip")) {
            gzipAccepted = true;
        }
    }

    public static boolean allowsCompressedRequests() {
        return gzipAccepted && !gzipDisabled;
    }

    /** No more compressed bodies, for as long as the server runs. */
    public static void disableCompressedRequests() {
        gzipDisabled = true;
    }
}
