package eu.mc.sync.logic.services.status;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * The server's status and icon, in the form the bot reads: {@code key=value} lines. A backslash
 * or line break in a value is escaped as in a properties file ({@code \\}, {@code \n}, {@code \r}).
 */
public final class ServerReport {

    private ServerReport() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The icon as a {@code data:image/png;base64,...} URL; empty when the file is missing. */
    public static String iconFromFile(File file) {
        if (!file.isFile()) {
            return "";
        }
        try {
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    /** Collects the status values, in order. */
    public static final class Builder {

        private final StringBuilder lines = new StringBuilder();

        private Builder add(String key, Object value) {
            if (lines.length() > 0) {
                lines.append('\n');
            }
            lines.append(key).append('=').append(value == null ? "" : String.valueOf(value)
                    .replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r"));
            return this;
        }

        public Builder motd(String motd) {
            return add("motd", motd);
        }

        public Builder version(String version) {
            return add("version", version);
        }

        public Builder players(int players) {
            return add("players", players);
        }

        public Builder maxPlayers(int maxPlayers) {
            return add("max", maxPlayers);
        }

        public Builder names(List<String> names) {
            return add("names", String.join(",", names));
        }

        public String build() {
            return lines.toString();
        }
    }
}
