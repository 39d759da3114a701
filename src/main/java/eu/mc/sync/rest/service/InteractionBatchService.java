package eu.mc.sync.rest.service;

import com.google.gson.Gson;

import eu.mc.sync.logic.model.rest.InteractionTO;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends batches of in-game interactions to the backend: a {@code POST} of
 * {@code {"batchId": ..., "interactions": [...]}}.
 */
public class InteractionBatchService {

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final HttpResponseReader responseReader;

    public InteractionBatchService(
            PlatformAdapter platform,
            Gson gson,
            HttpConnectionService connections,
            HttpResponseReader responseReader) {
        this.platform = platform;
        this.gson = gson;
        this.connections = connections;
        this.responseReader = responseReader;
    }

    public SendOutcome sendInteractionBatch(List<InteractionTO> interactions, String batchId) {
        if (ApiErrorState.hasAuthenticationFailed()) {
            return SendOutcome.REJECTED;
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("batchId", batchId);
        body.put("interactions", interactions);

        HttpURLConnection connection = null;
        try {
            connection = connections.createPostConnection(new URI(ApiEndpoints.MESSAGES).toURL());
            return SendOutcome.post(connection, gson.toJson(body), responseReader, platform);
        } catch (IOException e) {
            logIfDevMode("Interaction batch " + batchId + " not sent: " + e.getMessage());
            return SendOutcome.RETRY;
        } catch (Exception e) {
            platform.logSevere("Interaction batch " + batchId + " cannot be sent: " + e.getMessage());
            return SendOutcome.REJECTED;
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
