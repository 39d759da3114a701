package eu.mc.sync.rest.service;

import com.google.gson.Gson;

import eu.mc.sync.logic.model.rest.CommandResultTO;
import eu.mc.sync.logic.model.rest.ServerCommandTO;
import eu.mc.sync.logic.services.command.CommandTransport;
import eu.mc.sync.platform.PlatformAdapter;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The command endpoints: {@code GET /commands} for what is waiting, {@code POST /commands/{id}}
 * for a result.
 */
public class CommandService implements CommandTransport {

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final HttpResponseReader responseReader;

    public CommandService(
            PlatformAdapter platform,
            Gson gson,
            HttpConnectionService connections,
            HttpResponseReader responseReader) {
        this.platform = platform;
        this.gson = gson;
        this.connections = connections;
        this.responseReader = responseReader;
    }

    /** The waiting commands, or null when they could not be fetched. */
    @Override
    public List<ServerCommandTO> fetchPending() {
        if (ApiErrorState.hasAuthenticationFailed()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = connections.createGetConnection(
                    new URI(ApiEndpoints.COMMANDS).toURL(), HttpConnectionService.READ_TIMEOUT_MS);
            if (SendOutcome.of(connection.getResponseCode(), platform) != SendOutcome.DELIVERED) {
                responseReader.drainError(connection);
                return null;
            }
            ServerCommandTO[] pending = gson.fromJson(responseReader.read(connection), ServerCommandTO[].class);
            return pending == null ? null : Arrays.asList(pending);
        } catch (Exception e) {
            logIfDevMode("Fetching commands failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    public void report(String id, CommandResultTO result) {
        if (ApiErrorState.hasAuthenticationFailed()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = connections.createPostConnection(new URI(ApiEndpoints.COMMANDS + "/"
                    + URLEncoder.encode(id, StandardCharsets.UTF_8.name())).toURL());
            if (SendOutcome.post(connection, gson.toJson(result), responseReader, platform) != SendOutcome.DELIVERED) {
                logIfDevMode("The result of command " + id + " was not accepted.");
            }
        } catch (Exception e) {
            logIfDevMode("Reporting command " + id + " failed: " + e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
