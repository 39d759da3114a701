package eu.mc.sync.rest.service;

import eu.mc.sync.platform.PlatformAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * What became of a request: delivered, worth sending again (an I/O error or a 5xx), or rejected
 * for good (a 4xx).
 */
public enum SendOutcome {
    DELIVERED,
    RETRY,
    REJECTED;

    /** The outcome of an HTTP status. A 401 also stops everything that talks to the backend. */
    static SendOutcome of(int status, PlatformAdapter platform) {
        if (status >= 200 && status < 300) {
            return DELIVERED;
        }
        if (status == 401 && ApiErrorState.markAuthenticationFailed()) {
            platform.logSevere("MC-Sync: the backend rejected the API token. Nothing more is sent "
                    + "until the token in the configuration is corrected and the server restarted.");
        }
        return status >= 500 ? RETRY : REJECTED;
    }

    /** Posts {@code json} on the connection and reads the answer away. */
    static SendOutcome post(HttpURLConnection connection, String json, HttpResponseReader responseReader,
                            PlatformAdapter platform) throws IOException {
        OutputStream out = connection.getOutputStream();
        try {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        SendOutcome outcome = of(connection.getResponseCode(), platform);
        if (outcome == DELIVERED) {
            responseReader.read(connection);
        } else {
            responseReader.drainError(connection);
        }
        return outcome;
    }
}
