package eu.mc.sync.rest.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.mc.sync.logic.model.rest.DiscordMessageTO;
import eu.mc.sync.logic.model.rest.ServerCommandTO;
import eu.mc.sync.logic.services.command.RemoteCommandService;
import eu.mc.sync.logic.services.message.DiscordMessageDispatcher;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the streaming connection to the backend open on one background thread. The stream carries
 * one JSON event per line, a Discord message or a command; blank lines keep it alive. After a
 * dropped connection it reconnects after a pause; after a 401 it stops for good.
 */
public class StreamService {

    /** Longer than the backend's keep-alive interval. */
    static final int STREAM_READ_TIMEOUT_MS = 60_000;

    static final long RECONNECT_PAUSE_MS = 5_000;

    private final PlatformAdapter platform;
    private final Gson gson;
    private final HttpConnectionService connections;
    private final HttpResponseReader responseReader;
    private final DiscordMessageDispatcher dispatcher;
    private final RemoteCommandService commands;

    private final AtomicLong connectCount = new AtomicLong();
    private volatile boolean connected;
    private volatile boolean running;
    private volatile HttpURLConnection connection;
    private Thread thread;

    public StreamService(
            PlatformAdapter platform,
            Gson gson,
            HttpConnectionService connections,
            HttpResponseReader responseReader,
            DiscordMessageDispatcher dispatcher,
            RemoteCommandService commands) {
        this.platform = platform;
        this.gson = gson;
        this.connections = connections;
        this.responseReader = responseReader;
        this.dispatcher = dispatcher;
        this.commands = commands;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StreamService.this.run();
            }
        }, "mc-sync-stream");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        final HttpURLConnection open = connection;
        if (open != null) {
            // Closing waits for a read in progress, so it must not hold up the caller.
            Thread closer = new Thread(new Runnable() {
                @Override
                public void run() {
                    open.disconnect();
                }
            }, "mc-sync-stream-close");
            closer.setDaemon(true);
            closer.start();
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public long connectCount() {
        return connectCount.get();
    }

    private void run() {
        while (running && !ApiErrorState.hasAuthenticationFailed()) {
            try {
                connectAndRead();
            } catch (Exception e) {
                logIfDevMode("Message stream interrupted: " + e.getMessage());
            } finally {
                connected = false;
                connection = null;
            }
            try {
                Thread.sleep(RECONNECT_PAUSE_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void connectAndRead() throws Exception {
        HttpURLConnection open = connections.createGetConnection(
                new URI(ApiEndpoints.STREAM).toURL(), STREAM_READ_TIMEOUT_MS);
        connection = open;
        if (SendOutcome.of(open.getResponseCode(), platform) != SendOutcome.DELIVERED) {
            responseReader.drainError(open);
            return;
        }
        connected = true;
        connectCount.incrementAndGet();
        logIfDevMode("Message stream connected.");
        // Whatever was queued while the stream was down.
        commands.drainPending();

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(open.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while (running && (line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    dispatch(line);
                }
            }
        } finally {
            reader.close();
        }
    }

    private void dispatch(String line) {
        try {
            JsonObject event = gson.fromJson(line, JsonObject.class);
            String type = event.has("type") ? event.get("type").getAsString() : "";
            if ("message".equals(type)) {
                dispatcher.dispatch(gson.fromJson(event.get("message"), DiscordMessageTO.class));
            } else if ("command".equals(type)) {
                commands.submit(gson.fromJson(event.get("command"), ServerCommandTO.class));
            }
        } catch (RuntimeException e) {
            logIfDevMode("Unreadable stream event skipped: " + e.getMessage());
        }
    }

    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
