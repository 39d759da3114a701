package eu.mc.sync.logic.services.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One allowed command: a command name, optionally followed by the arguments it must have, where
 * {@code *} stands for any single argument. {@code say} allows any arguments,
 * {@code whitelist add *} allows {@code whitelist add Bob} but neither {@code whitelist add Bob x}
 * nor {@code whitelist off}.
 */
public final class CommandPattern {

    private static final String ANY = "*";

    private final List<String> tokens;

    private CommandPattern(List<String> tokens) {
        this.tokens = tokens;
    }

    /** The pattern of an entry, or null for a blank one. */
    static CommandPattern parse(String value) {
        List<String> tokens = tokens(value);
        return tokens.isEmpty() ? null : new CommandPattern(tokens);
    }

    boolean matches(String command) {
        if (!tokens.get(0).equals(CommandPolicy.baseCommand(command))) {
            return false;
        }
        if (tokens.size() == 1) {
            return true;
        }
        List<String> arguments = tokens(command);
        if (arguments.size() != tokens.size()) {
            return false;
        }
        for (int i = 1; i < tokens.size(); i++) {
            if (!ANY.equals(tokens.get(i)) && !tokens.get(i).equals(arguments.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Lower-cased words, without a leading slash. */
    private static List<String> tokens(String value) {
        if (value == null) {
            return new ArrayList<String>();
        }
        String trimmed = value.trim();
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1).trim();
        }
        if (trimmed.isEmpty()) {
            return new ArrayList<String>();
        }
        return Arrays.asList(trimmed.toLowerCase(Locale.ROOT).split("\\s+"));
    }

    @Override
    public String toString() {
        return String.join(" ", tokens);
    }
}
