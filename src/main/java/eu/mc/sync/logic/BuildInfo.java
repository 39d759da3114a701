package eu.mc.sync.logic;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * What this build of MC-Sync is: its version, the loader it was built for and the Minecraft version,
 * read from {@code mc-sync-build.properties}, which Maven fills in at build time.
 */
public final class BuildInfo {

    private static final String RESOURCE = "/mc-sync-build.properties";

    private static BuildInfo current;

    private final String version;
    private final String loader;
    private final String minecraftVersion;

    private BuildInfo(Properties properties) {
        this.version = properties.getProperty("version", "unknown");
        this.loader = properties.getProperty("loader", "unknown");
        this.minecraftVersion = properties.getProperty("minecraft", "unknown");
    }

    /** The info of the running build, read once. */
    public static synchronized BuildInfo get() {
        if (current == null) {
            Properties properties = new Properties();
            try (InputStream in = BuildInfo.class.getResourceAsStream(RESOURCE)) {
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException ignored) {
                // Without the resource every value reads "unknown".
            }
            current = new BuildInfo(properties);
        }
        return current;
    }

    public String getVersion() {
        return version;
    }

    public String getLoader() {
        return loader;
    }

    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    @Override
    public String toString() {
        return "MC-Sync " + version + " (" + loader + ", Minecraft " + minecraftVersion + ")";
    }
}
