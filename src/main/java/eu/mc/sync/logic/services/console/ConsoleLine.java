package eu.mc.sync.logic.services.console;

/**
 * One line that left the server.
 * <p>
 * Shortened on creation so a single very long line cannot fill a batch on its own.
 */
public final class ConsoleLine {

    /** Longer lines are cut and end in an ellipsis. */
    static final int MAX_LENGTH = 2_000;

    private final long at;
    private final String level;
    private final String text;

    public ConsoleLine(long at, String level, String text) {
        this.at = at;
        // A null or empty level becomes INFO, so weight() never meets a null level.
        this.level = level == null || level.isEmpty() ? "INFO" : level;
        this.text = shorten(text);
    }

    public long at() {
        return at;
    }

    public String level() {
        return level;
    }

    public String text() {
        return text;
    }

    int weight() {
        return text.length() + level.length();
    }

    private static String shorten(String value) {
        if (value == null) {
            // A null text is stored as an empty line.
            return "";
        }
        if (value.length() <= MAX_LENGTH) {
            return value;
        }
        // A 5,000-char line keeps its first 1,999 chars plus the ellipsis, exactly 2,000.
        return value.substring(0, MAX_LENGTH - 1) + "\u2026";
    }
}
