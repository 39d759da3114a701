package eu.mc.sync.platform;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs work on the server's main thread and waits a bounded time for its outcome.
 */
public final class MainThread {

    private MainThread() {
    }

    /**
     * Hands {@code work} to {@code scheduler} and waits at most {@code seconds} for it. A timeout or
     * a throw becomes a {@linkplain CommandOutcome#failed failed} outcome.
     */
    public static CommandOutcome call(Scheduler scheduler, final Work work, int seconds) {
        final CompletableFuture<CommandOutcome> result = new CompletableFuture<CommandOutcome>();
        try {
            scheduler.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        result.complete(work.call());
                    } catch (Throwable t) {
                        result.completeExceptionally(t);
                    }
                }
            });
            return result.get(seconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            return CommandOutcome.failed("The server did not run the command within " + seconds + " seconds.");
        } catch (ExecutionException e) {
            return CommandOutcome.failed(reason(e.getCause()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return CommandOutcome.failed("Interrupted while waiting for the server.");
        } catch (RuntimeException e) {
            return CommandOutcome.failed(reason(e));
        }
    }

    private static String reason(Throwable t) {
        return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
    }

    /** Runs a task on the server's main thread. */
    public interface Scheduler {
        void run(Runnable task);
    }

    /** The work done there. */
    public interface Work {
        CommandOutcome call();
    }
}
