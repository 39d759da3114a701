package eu.mc.sync.logic.services.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Which commands this server accepts for the Discord bot.
 *
 * <p>Whoever may trigger a command is decided on the Discord side. This decides
 * what the server itself accepts at all -- independent of that, and by default
 * only {@code /whitelist}, which is what the whitelist channel needs.
 */
public final class CommandPolicy {

    public static final String MODE_OFF = "off";
    public static final String MODE_WHITELIST = "whitelist";
    public static final String MODE_ALLOW_LIST = "allow";
    public static final String MODE_ALL = "all";

    /** Commands that are always allowed in whitelist mode, as argument patterns. */
    static final List<CommandPattern> WHITELIST_COMMANDS = patterns(
            "whitelist add *", "whitelist remove *", "whitelist list");

    private final String mode;
    private final List<CommandPattern> extraAllowed;

    public CommandPolicy(String mode, String allowedNames) {
        this.mode = normalizeMode(mode);
        this.extraAllowed = parseNames(allowedNames);
    }

    public boolean isEnabled() {
        return !MODE_OFF.equals(mode);
    }

    public boolean allows(String command) {
        if (!isEnabled()) {
            return false;
        }
        if (MODE_ALL.equals(mode)) {
            return true;
        }

        // An empty name has no base command to gate on.
        if (baseCommand(command).isEmpty()) {
            return false;
        }
        if (anyMatches(WHITELIST_COMMANDS, command)) {
            return true;
        }
        return MODE_ALLOW_LIST.equals(mode) && anyMatches(extraAllowed, command);
    }

    private static boolean anyMatches(List<CommandPattern> patterns, String command) {
        for (CommandPattern pattern : patterns) {
            if (pattern.matches(command)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A plain-language reason why the command is not accepted.
     */
    public String rejectionReason(String command) {
        if (!isEnabled()) {
            return "This Minecraft server does not accept commands from Discord "
                    + "(commands.mode: off).";
        }
        return "This Minecraft server does not allow '" + baseCommand(command) + "' "
                + "(commands.mode: " + mode + ").";
    }

    public String getMode() {
        return mode;
    }

    /**
     * The patterns that are effective on this server, for reporting to the bot.
     *
     * <p>Empty when commands are off, and in mode all, where no list applies.
     */
    public List<CommandPattern> allowedPatterns() {
        if (!isEnabled() || MODE_ALL.equals(mode)) {
            return Collections.emptyList();
        }
        List<CommandPattern> all = new ArrayList<CommandPattern>(WHITELIST_COMMANDS);
        if (MODE_ALLOW_LIST.equals(mode)) {
            all.addAll(extraAllowed);
        }
        return Collections.unmodifiableList(all);
    }

    /**
     * The command a line runs, lower-cased and stripped of a leading slash and
     * any namespace. Everything after it is an argument, not part of it.
     */
    static String baseCommand(String command) {
        if (command == null) {
            return "";
        }
        String trimmed = command.trim();
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1).trim();
        }
        int space = indexOfWhitespace(trimmed);
        if (space >= 0) {
            trimmed = trimmed.substring(0, space);
        }
        int colon = trimmed.lastIndexOf(':');
        if (colon >= 0) {
            trimmed = trimmed.substring(colon + 1);
        }
        return trimmed.toLowerCase(Locale.ROOT);
    }

    private static int indexOfWhitespace(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String normalizeMode(String mode) {
        if (mode == null) {
            return MODE_WHITELIST;
        }
        String normalized = mode.trim().toLowerCase(Locale.ROOT);
        if (MODE_OFF.equals(normalized) || MODE_ALLOW_LIST.equals(normalized)
                || MODE_ALL.equals(normalized) || MODE_WHITELIST.equals(normalized)) {
            return normalized;
        }
        // Unknown modes fall back to whitelist.
        return MODE_WHITELIST;
    }

    private static List<CommandPattern> parseNames(String names) {
        if (names == null) {
            return Collections.emptyList();
        }
        return patterns(names.split(","));
    }

    private static List<CommandPattern> patterns(String... values) {
        List<CommandPattern> parsed = new ArrayList<CommandPattern>();
        for (String value : values) {
            CommandPattern pattern = CommandPattern.parse(value);
            if (pattern != null) {
                parsed.add(pattern);
            }
        }
        return Collections.unmodifiableList(parsed);
    }
}
