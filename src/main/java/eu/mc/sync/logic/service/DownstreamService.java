package eu.mc.sync.logic.service;

import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.DiscordApi;

/**
 * Brings Discord messages in: the stream while it is connected, polling while it is not.
 */
public class DownstreamService {

    /** Pause after a failed poll. */
    static final long POLL_PAUSE_MS = 3_000;

    /** How often a connected stream is looked at again. */
    static final long STREAM_CHECK_MS = 1_000;

    private final PlatformAdapter platform;
    private final DiscordApi api;
    private volatile boolean running;
    private Thread poller;

    public DownstreamService(PlatformAdapter platform, DiscordApi api) {
        this.platform = platform;
        this.api = api;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        api.startMessageStream();
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, "mc-sync-poll");
        poller.setDaemon(true);
        poller.start();
    }

    /** Ends polling and shuts the whole API client down. */
    public synchronized void shutdown() {
        running = false;
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
        api.shutdown();
    }

    private void poll() {
        try {
            while (running) {
                if (api.isMessageStreamConnected()) {
                    Thread.sleep(STREAM_CHECK_MS);
                } else if (api.awaitMessagesFromDiscord() < 0) {
                    Thread.sleep(POLL_PAUSE_MS);
                }
            }
        } catch (InterruptedException e) {
            if (platform.getDevMode()) {
                platform.logInfo("Polling for Discord messages ended.");
            }
        }
    }
}
