package eu.mc.sync.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * Loads the plugin's properties file.
 *
 * The API token can be provided through the MC_SYNC_TOKEN environment
 * variable instead of the config file.
 */
public final class FileConfig {

    private static final String TOKEN_KEY = "api.token";
    private static final String DEV_MODE_KEY = "dev.mode";
    private static final String UPDATE_MODE_KEY = "update.mode";
    private static final String COMMAND_MODE_KEY = "commands.mode";
    private static final String COMMAND_ALLOW_KEY = "commands.allow";
    private static final String CONSOLE_LIVE_KEY = "console.live";
    private static final String TOKEN_PLACEHOLDER = "YOUR_API_TOKEN";
    private static final String UPDATE_MODE_DEFAULT = "install";
    private static final String COMMAND_MODE_DEFAULT = "whitelist";

    private final Properties properties;

    private FileConfig(Properties properties) {
        this.properties = properties;
    }

    /**
     * Loads the properties file, creating it with a placeholder token if it does not exist.
     */
    public static FileConfig loadOrCreate(Path file, Consumer<String> errorSink) {
        Properties properties = new Properties();
        try {
            if (Files.exists(file)) {
                try (BufferedReader reader = Files.newBufferedReader(file)) {
                    properties.load(reader);
                }
            } else {
                Files.createDirectories(file.getParent());
                properties.setProperty(TOKEN_KEY, TOKEN_PLACEHOLDER);
                properties.setProperty(DEV_MODE_KEY, "false");
                properties.setProperty(UPDATE_MODE_KEY, UPDATE_MODE_DEFAULT);
                properties.setProperty(COMMAND_MODE_KEY, COMMAND_MODE_DEFAULT);
                properties.setProperty(COMMAND_ALLOW_KEY, "");
                properties.setProperty(CONSOLE_LIVE_KEY, "true");
                try (BufferedWriter writer = Files.newBufferedWriter(file)) {
                    properties.store(writer,
                            "MC-Sync configuration. Get your token at https://chat-bridge.example/invite by running /chat-sync add."
                                    + System.lineSeparator()
                                    + "update.mode: install downloads the newest build for this loader and Minecraft version "
                                    + "and puts it in place for the next restart (the default -- a running server is never "
                                    + "touched and nothing is ever restarted from here); notify only says so in the log; "
                                    + "off never looks. Updates stay within this Minecraft version."
                                    + System.lineSeparator()
                                    + "commands.mode: which commands the Discord bot may run here. off none; whitelist "
                                    + "only /whitelist (the default -- this is what the whitelist channel needs, and it "
                                    + "can neither stop the server nor grant anyone rights); allow additionally "
                                    + "everything listed in commands.allow; all every command. Who may trigger a command "
                                    + "is decided on the Discord side by role; this setting decides what your server "
                                    + "accepts at all."
                                    + System.lineSeparator()
                                    + "commands.allow: extra commands for commands.mode=allow, comma separated, "
                                    + "e.g. say,kick"
                                    + System.lineSeparator()
                                    + "console.live: whether an administrator of the linked Discord server may watch this console live "
                                    + "in the dashboard. Nothing leaves this machine while nobody is looking, and "
                                    + "it stops by itself when they close the page. Worth knowing before leaving "
                                    + "it on: a console says more about a server than its chat does -- the "
                                    + "addresses players connect from are in it, and whatever your plugins print. "
                                    + "Set it to false to switch it off entirely.");
                }
            }
        } catch (IOException e) {
            errorSink.accept("Could not read " + file + ": " + e.getMessage());
        }
        return new FileConfig(properties);
    }

    /** Returns the API token, falling back to the MC_SYNC_TOKEN environment variable. */
    public String getApiToken() {
        String token = properties.getProperty(TOKEN_KEY, "").trim();
        if (!token.isEmpty() && !TOKEN_PLACEHOLDER.equals(token)) {
            return token;
        }
        String fromEnvironment = System.getenv("MC_SYNC_TOKEN");
        return fromEnvironment == null ? "" : fromEnvironment.trim();
    }

    /** Whether verbose development logging is enabled. */
    public boolean isDevMode() {
        return Boolean.parseBoolean(properties.getProperty(DEV_MODE_KEY, "false"));
    }

    public String getUpdateMode() {
        String mode = properties.getProperty(UPDATE_MODE_KEY, UPDATE_MODE_DEFAULT).trim();
        return mode.isEmpty() ? UPDATE_MODE_DEFAULT : mode;
    }

    public String getCommandMode() {
        String mode = properties.getProperty(COMMAND_MODE_KEY, COMMAND_MODE_DEFAULT).trim();
        return mode.isEmpty() ? COMMAND_MODE_DEFAULT : mode;
    }

    public String getAllowedCommands() {
        return properties.getProperty(COMMAND_ALLOW_KEY, "").trim();
    }

    public boolean isLiveConsoleEnabled() {
        return !"false".equalsIgnoreCase(properties.getProperty(CONSOLE_LIVE_KEY, "true").trim());
    }
}
