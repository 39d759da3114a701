package eu.mc.sync.rest.service;

import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.util.UserAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connections to the backend, each carrying the API token, the user agent and JSON
 * headers.
 */
public class HttpConnectionService {

    static final int CONNECT_TIMEOUT_MS = 10_000;

    /** Read timeout of a plain request. */
    static final int READ_TIMEOUT_MS = 15_000;

    private final PlatformAdapter platform;

    public HttpConnectionService(PlatformAdapter platform) {
        this.platform = platform;
    }

    public HttpURLConnection createPostConnection(URL url) throws IOException {
        HttpURLConnection connection = open(url, READ_TIMEOUT_MS);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        return connection;
    }

    /** A GET that may wait {@code readTimeoutMs} for its answer, longer for a long poll or the stream. */
    public HttpURLConnection createGetConnection(URL url, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = open(url, readTimeoutMs);
        connection.setRequestMethod("GET");
        return connection;
    }

    private HttpURLConnection open(URL url, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(readTimeoutMs);
        connection.setRequestProperty("Authorization", "Bearer " + platform.getApiToken());
        connection.setRequestProperty("User-Agent", UserAgent.value());
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }
}
