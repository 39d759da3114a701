package eu.mc.sync.logic.services.interaction;

import eu.mc.sync.logic.model.rest.InteractionTO;
import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.DiscordApi;
import eu.mc.sync.rest.service.SendOutcome;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Queues interactions and sends them to the backend in batches, once a second, from one background
 * thread. A batch that should be tried again goes again next turn with the same id; a delivered or
 * rejected one is dropped.
 */
public class InteractionService {

    static final int SEND_INTERVAL_SECONDS = 1;

    private final PlatformAdapter platform;
    private final DiscordApi api;
    private final Queue<InteractionTO> queue = new ConcurrentLinkedQueue<InteractionTO>();
    private final ScheduledExecutorService sender;

    private List<InteractionTO> batch;
    private String batchId;

    public InteractionService(PlatformAdapter platform, DiscordApi api) {
        this.platform = platform;
        this.api = api;
        this.sender = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "mc-sync-interactions");
                thread.setDaemon(true);
                return thread;
            }
        });
        sender.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }, SEND_INTERVAL_SECONDS, SEND_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public void queue(String type, String player, String message) {
        queue.add(new InteractionTO(type, player, message));
    }

    public void handleServerStart() {
        queue("server_start", null, null);
    }

    /** Queues the stop and sends everything at once, on the caller's thread. */
    public void handleServerStop() {
        queue("server_stop", null, null);
        send();
    }

    public void handleConsoleLine(String level, String message) {
        queue("console", null, "[" + level + "] " + message);
    }

    public void shutdown() {
        sender.shutdownNow();
    }

    /** Sends until the queue is empty or the backend cannot take more right now. */
    synchronized void send() {
        try {
            while (true) {
                if (batch == null) {
                    List<InteractionTO> next = new ArrayList<InteractionTO>();
                    InteractionTO interaction;
                    while ((interaction = queue.poll()) != null) {
                        next.add(interaction);
                    }
                    if (next.isEmpty()) {
                        return;
                    }
                    batch = next;
                    batchId = UUID.randomUUID().toString();
                }
                SendOutcome outcome = api.sendInteractionBatch(batch, batchId);
                if (outcome == SendOutcome.RETRY) {
                    return;
                }
                batch = null;
                if (outcome == SendOutcome.REJECTED) {
                    return;
                }
            }
        } catch (RuntimeException e) {
            // An exception escaping here would stop the scheduled sender.
            if (platform.getDevMode()) {
                platform.logInfo("Sending interactions failed: " + e.getMessage());
            }
        }
    }
}
