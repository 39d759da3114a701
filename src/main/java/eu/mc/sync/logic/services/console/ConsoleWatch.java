package eu.mc.sync.logic.services.console;

/**
 * The decision whether anything is being watched right now.
 * <p>
 * Lines are only forwarded while a watch is open. Open times are measured on
 * the server's own clock.
 */
public class ConsoleWatch {

    /** Shortest watch in seconds. */
    static final int MIN_SECONDS = 5;

    /** Longest watch in seconds. */
    static final int MAX_SECONDS = 300;

    private volatile long openUntil;

    /**
     * Opens a watch. Repeated watches do not pile up: the end time is only
     * moved later, not added to.
     */
    public void open(int seconds) {
        // The length is clamped first: open(2) lasts 5 s and open(1000) lasts 300 s.
        long until = now() + clamp(seconds) * 1000L;
        // open(60) followed by open(10) keeps the 60-second end.
        if (until > openUntil) {
            openUntil = until;
        }
    }

    public boolean isOpen() {
        return now() < openUntil;
    }

    /** Seconds left, for the status a platform reports. 0 when nobody watches. */
    public int remainingSeconds() {
        long left = openUntil - now();
        // Rounds down: 1,999 ms left reports 1.
        return left <= 0 ? 0 : (int) (left / 1000L);
    }

    static int clamp(int seconds) {
        if (seconds < MIN_SECONDS) {
            return MIN_SECONDS;
        }
        return Math.min(seconds, MAX_SECONDS);
    }

    long now() {
        return System.currentTimeMillis();
    }
}
