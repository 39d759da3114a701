package eu.mc.sync.logic.services.console;

import eu.mc.sync.platform.PlatformAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The live console: attaches a log appender, buffers lines and sends them on a
 * fixed ticker.
 * <p>
 * The ticker keeps running between watches and sends nothing while the watch
 * is closed.
 */
public final class LiveConsoleService implements ConsoleWindow {

    /** How often buffered lines leave the server. */
    static final int TICK_SECONDS = 2;

    /** After a failed send, this many turns pass before the next one. */
    static final int TICKS_AFTER_FAILURE = 5;

    private final PlatformAdapter platform;
    private final ConsoleBuffer buffer = new ConsoleBuffer();
    private final ConsoleTap tap = new ConsoleTap(buffer);
    private final ConsoleWatch watch = new ConsoleWatch();
    private final Upload upload;

    private ScheduledExecutorService ticker;
    private volatile boolean enabled;

    /**
     * wasOpen and skipTicks are touched only in tick(), which the single ticker thread runs, so
     * they need no lock.
     */
    private boolean wasOpen;
    private int skipTicks;

    public LiveConsoleService(PlatformAdapter platform, Upload upload) {
        this.platform = platform;
        this.upload = upload;
    }

    public void start() {
        if (!platform.isLiveConsoleEnabled()) {
            logIfDevMode("Live console switched off by configuration.");
            return;
        }
        // When attach fails, enabled stays false, so open() does nothing and no ticker starts.
        if (!tap.attach()) {
            platform.logInfo("MC-Sync: the live console is not available on this build — the server's logging framework could not be reached.");
            return;
        }
        enabled = true;
        ticker = Executors.newSingleThreadScheduledExecutor(new ConsoleThreadFactory());
        // With a fixed delay, the next turn starts 2 s after the previous one ends. A slow upload
        // therefore never overlaps the next turn.
        ticker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                LiveConsoleService.this.tick();
            }
        }, TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS);
    }

    public void shutdown() {
        // New lines stop coming first, then the ticker.
        enabled = false;
        tap.detach();
        if (ticker != null) {
            ticker.shutdownNow();
            ticker = null;
        }
    }

    /** Opens a watch. No-op when the console is off. */
    @Override
    public void open(int seconds) {
        if (!enabled) {
            return;
        }
        watch.open(seconds);
    }

    /** Whether the console is enabled and the appender is attached. */
    @Override
    public boolean isAvailable() {
        return enabled && tap.isAttached();
    }

    /** Seconds left on the current watch, for the status a platform reports. */
    public int watchedForSeconds() {
        return watch.remainingSeconds();
    }

    void tick() {
        try {
            boolean open = watch.isOpen();
            // Only the change from closed to open clears the count; later open turns keep it.
            if (open && !wasOpen) {
                // A fresh watch does not report lines dropped before it opened.
                buffer.forgetDropped();
            }
            wasOpen = open;

            // Closed turns return before the skip counter. A pause after a failure therefore
            // counts down only while a watch is open.
            if (!open || !enabled) {
                return;
            }
            if (skipTicks > 0) {
                skipTicks--;
                return;
            }

            ConsoleBuffer.Batch batch = buffer.drain();
            if (batch.isEmpty()) {
                return;
            }
            // A failed batch is not put back. Five skipped turns at 2 s each mean at least about
            // 10 s before the next send.
            if (!upload.send(batch)) {
                skipTicks = TICKS_AFTER_FAILURE;
            }
        } catch (RuntimeException e) {
            // An exception escaping here would stop the scheduled ticker.
            logIfDevMode("Live console turn failed: " + e.getMessage());
        }
    }

    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }

    /**
     * Delivers lines to the backend. The return says whether it got through, so
     * the ticker pauses after a failure.
     */
    public interface Upload {
        boolean send(ConsoleBuffer.Batch batch);
    }

    private static final class ConsoleThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            // The name must match ConsoleTap.UPLOAD_THREAD. Otherwise lines logged during an
            // upload are captured and fed back into the buffer.
            Thread thread = new Thread(runnable, ConsoleTap.UPLOAD_THREAD);
            thread.setDaemon(true);
            return thread;
        }
    }
}
