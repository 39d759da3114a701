package eu.mc.sync.logic.services.console;

/**
 * The part of {@link LiveConsoleService} that the rest of MC-Sync sees.
 */
public interface ConsoleWindow {

    /** Opens a window of {@code seconds}. */
    void open(int seconds);

    /** Whether the live console is up and reading. */
    boolean isAvailable();
}
