package eu.mc.sync.logic.services.command;

import eu.mc.sync.logic.services.console.ConsoleWindow;
import eu.mc.sync.platform.PlatformAdapter;

import java.util.List;
import java.util.Locale;

/**
 * Answers for information the bot asks of this plugin directly, instead of
 * running it as a server command.
 *
 * <p>Each query is a reserved {@code mcsync:} name, namespaced so that no
 * ordinary server command can answer for them.
 */
public final class InternalQuery {

    /** The players currently online. */
    public static final String ONLINE_PLAYERS = "mcsync:players";

    /** Player statistics. */
    public static final String STATISTICS = "mcsync:stats";

    /** The current server status for the dashboard. */
    public static final String SERVER_STATUS = "mcsync:status";

    /** This server's icon. */
    public static final String SERVER_ICON = "mcsync:icon";

    /** The entries of the server whitelist. */
    public static final String WHITELIST = "mcsync:whitelist";

    /** Opens the console in the dashboard, optionally for a given number of seconds. */
    public static final String CONSOLE = "mcsync:console";

    /** What commands this server accepts. */
    public static final String COMMANDS = "mcsync:commands";

    private static final int DEFAULT_CONSOLE_SECONDS = 60;

    private static final String PLAYERS_KEY = "players=";

    private InternalQuery() {
    }

    public static boolean is(String command) {
        String normalized = normalize(command);
        return ONLINE_PLAYERS.equals(normalized)
                || STATISTICS.equals(normalized)
                || SERVER_STATUS.equals(normalized)
                || SERVER_ICON.equals(normalized)
                || WHITELIST.equals(normalized)
                || COMMANDS.equals(normalized)
                || isConsole(normalized);
    }

    public static String answer(String command, PlatformAdapter platform, ConsoleWindow console) {
        return answer(command, platform, console, null);
    }

    public static String answer(String command, PlatformAdapter platform, ConsoleWindow console,
                                CommandPolicy policy) {
        String normalized = normalize(command);

        if (COMMANDS.equals(normalized)) {
            return commands(policy);
        }

        if (isConsole(normalized)) {
            return console(normalized, console);
        }

        if (STATISTICS.equals(normalized)) {
            return platform.playerStatistics();
        }

        if (SERVER_STATUS.equals(normalized)) {
            return platform.serverStatus();
        }

        if (SERVER_ICON.equals(normalized)) {
            return platform.serverIcon();
        }

        if (WHITELIST.equals(normalized)) {
            return whitelist(platform);
        }

        if (!ONLINE_PLAYERS.equals(normalized)) {
            return "";
        }

        List<String> players = platform.onlinePlayers();
        if (players == null || players.isEmpty()) {
            return "";
        }

        return String.join(",", players);
    }

    private static boolean isConsole(String normalized) {
        return normalized.equals(CONSOLE) || normalized.startsWith(CONSOLE + " ");
    }

    private static String console(String normalized, ConsoleWindow console) {
        if (console == null || !console.isAvailable()) {
            return "live=off";
        }
        console.open(seconds(normalized));
        return "live=on";
    }

    private static int seconds(String normalized) {
        int space = normalized.indexOf(' ');
        if (space < 0) {
            return DEFAULT_CONSOLE_SECONDS;
        }
        try {
            return Integer.parseInt(normalized.substring(space + 1).trim());
        } catch (NumberFormatException ignored) {
            return DEFAULT_CONSOLE_SECONDS;
        }
    }

    /**
     * The mode line followed by one {@code allow=} line per pattern; empty
     * without a policy.
     */
    static String commands(CommandPolicy policy) {
        if (policy == null) {
            return "";
        }
        StringBuilder answer = new StringBuilder("mode=").append(policy.getMode());
        for (CommandPattern pattern : policy.allowedPatterns()) {
            answer.append('\n').append("allow=").append(pattern);
        }
        return answer.toString();
    }

    private static String whitelist(PlatformAdapter platform) {
        List<String> players = platform.whitelistedPlayers();
        if (players == null) {
            return "";
        }

        StringBuilder joined = new StringBuilder(PLAYERS_KEY);
        boolean first = true;
        for (String player : players) {
            if (player == null || player.trim().isEmpty()) {
                continue;
            }
            if (!first) {
                joined.append(',');
            }
            joined.append(player.trim());
            first = false;
        }
        return joined.toString();
    }

    private static String normalize(String command) {
        if (command == null) {
            return "";
        }
        String trimmed = command.trim();
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1).trim();
        }
        return trimmed.toLowerCase(Locale.ROOT);
    }
}
