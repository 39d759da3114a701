/*
 * Runs remote server commands on one daemon worker thread, one at a time in the order they are
 * queued, and sends each result back through the transport. submit queues a single command and
 * drainPending queues a fetch of everything waiting, so neither caller waits. execute skips ids it
 * has seen, answers internal queries directly, checks the policy, then runs the command through
 * the platform and reports the outcome as ok, failed, forbidden or unsupported. The set and deque
 * of handled ids are shared and only touched under the instance lock.
 */
package eu.mc.sync.logic.services.command;

import eu.mc.sync.logic.model.rest.CommandResultTO;
import eu.mc.sync.logic.model.rest.ServerCommandTO;
import eu.mc.sync.logic.services.console.ConsoleWindow;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.PlatformAdapter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Turns commands from Discord into console commands on the Minecraft server,
 * and sends the result back.
 * <p>
 * Commands run on one background thread, in order, so callers never wait for a
 * server command to finish and two commands never run on top of each other.
 * Ids already handled are remembered, so a command is not run twice.
 */
public class RemoteCommandService {

    /**
     * Size of the duplicate window: once a 129th distinct id arrives, the oldest id is forgotten,
     * and a later copy of it would run again.
     */
    static final int MEMORY = 128;
    static final int SHUTDOWN_TIMEOUT_SECONDS = 5;

    private final PlatformAdapter platform;
    private final CommandTransport transport;
    private final CommandPolicy policy;
    private final ConsoleWindow console;

    private final ExecutorService worker;
    /**
     * Holds the same ids as executed, oldest first, so rememberOrSkip knows which id to evict;
     * executed gives the fast membership test.
     */
    private final Deque<String> order = new ArrayDeque<>();
    private final Set<String> executed = new HashSet<>();

    public RemoteCommandService(PlatformAdapter platform, CommandTransport transport,
                                ConsoleWindow console) {
        this(platform, transport, console,
                new CommandPolicy(platform.getCommandMode(), platform.getAllowedCommands()));
    }

    RemoteCommandService(PlatformAdapter platform, CommandTransport transport,
                         ConsoleWindow console, CommandPolicy policy) {
        this.platform = platform;
        this.transport = transport;
        this.console = console;
        this.policy = policy;
        // A daemon thread does not keep the JVM alive if shutdown is never called.
        this.worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "mc-sync-commands");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Runs one command handed to us, on the background thread. Never blocks. */
    public void submit(final ServerCommandTO command) {
        // Incomplete commands are dropped without a report, so the sender hears nothing back for
        // them.
        if (command == null || !command.isComplete()) {
            return;
        }
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    execute(command);
                }
            });
        } catch (RuntimeException e) {
            logIfDevMode("Command no longer accepted: " + e.getMessage());
        }
    }

    /** Fetches whatever is waiting and runs it, on the background thread. Never blocks. */
    public void drainPending() {
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    fetchAndExecute();
                }
            });
        } catch (RuntimeException e) {
            logIfDevMode("Command collection no longer accepted: " + e.getMessage());
        }
    }

    public void shutdown() {
        worker.shutdown();
        try {
            // Queued commands get five seconds to finish; after that shutdownNow interrupts the
            // running one and discards the rest.
            if (!worker.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                worker.shutdownNow();
            }
        } catch (InterruptedException e) {
            worker.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared, so the caller can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    private void fetchAndExecute() {
        List<ServerCommandTO> pending = transport.fetchPending();
        // A null list from the transport is treated as nothing pending.
        if (pending == null) {
            return;
        }
        for (ServerCommandTO command : pending) {
            if (command == null || !command.isComplete()) {
                continue;
            }
            execute(command);
        }
    }

    void execute(ServerCommandTO command) {
        // The id is recorded before the policy check, so a forbidden command also counts as
        // handled and a repeat of it gets no second report.
        if (!rememberOrSkip(command.getId())) {
            logIfDevMode("Command " + command.getId() + " was already here; not running it twice.");
            return;
        }

        // Internal queries are answered before the allowlist is checked
        // and without sending anything to the server.
        if (InternalQuery.is(command.getCommand())) {
            transport.report(command.getId(),
                    CommandResultTO.ok(InternalQuery.answer(command.getCommand(), platform, console, policy)));
            return;
        }

        if (!policy.allows(command.getCommand())) {
            platform.logInfo("Command from Discord rejected (" + policy.getMode()
                    + "): " + command.getCommand());
            transport.report(command.getId(),
                    CommandResultTO.forbidden(policy.rejectionReason(command.getCommand())));
            return;
        }

        platform.logInfo("Command from Discord" + issuedBy(command) + ": " + command.getCommand());
        // Never throws; a thrown error comes back as a failed outcome, so a result is always
        // reported.
        CommandOutcome outcome = executeSafely(command.getCommand());

        if (!outcome.isSupported()) {
            transport.report(command.getId(),
                    CommandResultTO.unsupported("This build of MC-Sync cannot run commands on this platform."));
            return;
        }
        if (outcome.isSuccess()) {
            transport.report(command.getId(), CommandResultTO.ok(outcome.getOutput()));
        } else {
            transport.report(command.getId(), CommandResultTO.failed(outcome.getOutput()));
        }
    }

    private CommandOutcome executeSafely(String command) {
        try {
            CommandOutcome outcome = platform.executeConsoleCommand(command);
            // A null outcome from the platform is reported as unsupported rather than failed.
            return outcome == null ? CommandOutcome.unsupported() : outcome;
        } catch (Throwable t) {
            // A failing command must not take the worker thread with it.
            String message = t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
            platform.logSevere("Command from Discord failed: " + message);
            return CommandOutcome.failed(message);
        }
    }

    /**
     * Refuses an id that was already handled. Only the last {@link #MEMORY}
     * ids are remembered.
     */
    private synchronized boolean rememberOrSkip(String id) {
        // Set.add returns false for an id already present, which is the duplicate case.
        if (!executed.add(id)) {
            return false;
        }
        order.addLast(id);
        // Each call adds at most one id, so this loop removes at most one: 128 ids plus a new one
        // makes 129, and the oldest leaves both collections.
        while (order.size() > MEMORY) {
            executed.remove(order.removeFirst());
        }
        return true;
    }

    private String issuedBy(ServerCommandTO command) {
        String name = command.getIssuedBy();
        // A null or empty name adds nothing, so the log reads "Command from Discord: " followed by
        // the command.
        return name == null || name.isEmpty() ? "" : " von " + name;
    }

    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
