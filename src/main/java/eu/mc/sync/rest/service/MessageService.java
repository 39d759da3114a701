package eu.mc.sync.rest.service;

import com.google.gson.Gson;

import eu.mc.sync.logic.model.rest.DiscordMessageTO;
import eu.mc.sync.logic.services.message.DiscordMessageDispatcher;
import eu.mc.sync.platform.PlatformAdapter;

import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Fetches Discord messages by request and response, for while the stream is down. Each poll is
 * followed by the given {@code afterPoll}, because without the stream commands are not pushed
 * either.
 */
public class MessageService {

    /** The long poll answers after about 20 seconds at the latest. */
    static final int LONG_POLL_READ_TIMEOUT_MS = 30_000;

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final HttpResponseReader responseReader;
    private final DiscordMessageDispatcher dispatcher;
    private final Runnable afterPoll;

    public MessageService(
            PlatformAdapter platform,
            Gson gson,
            HttpConnectionService connections,
            HttpResponseReader responseReader,
            DiscordMessageDispatcher dispatcher,
            Runnable afterPoll) {
        this.platform = platform;
        this.gson = gson;
        this.connections = connections;
        this.responseReader = responseReader;
        this.dispatcher = dispatcher;
        this.afterPoll = afterPoll;
    }

    /** Broadcasts the messages waiting now; the count, or -1 when the poll failed. */
    public int broadcastMessagesFromDiscord() {
        return poll(ApiEndpoints.MESSAGES, HttpConnectionService.READ_TIMEOUT_MS);
    }

    /** Waits for messages (long poll) and broadcasts them; the count, or -1 when the poll failed. */
    public int awaitMessagesFromDiscord() {
        return poll(ApiEndpoints.MESSAGE, LONG_POLL_READ_TIMEOUT_MS);
    }

    private int poll(String endpoint, int readTimeoutMs) {
        if (ApiErrorState.hasAuthenticationFailed()) {
            return -1;
        }
        HttpURLConnection connection = null;
        try {
            connection = connections.createGetConnection(new URI(endpoint).toURL(), readTimeoutMs);
            if (SendOutcome.of(connection.getResponseCode(), platform) != SendOutcome.DELIVERED) {
                responseReader.drainError(connection);
                return -1;
            }
            DiscordMessageTO[] messages = gson.fromJson(responseReader.read(connection), DiscordMessageTO[].class);
            int count = 0;
            for (DiscordMessageTO message : messages == null ? new DiscordMessageTO[0] : messages) {
                dispatcher.dispatch(message);
                count++;
            }
            return count;
        } catch (Exception e) {
            logIfDevMode("Polling Discord messages failed: " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
            afterPoll.run();
        }
    }

    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
