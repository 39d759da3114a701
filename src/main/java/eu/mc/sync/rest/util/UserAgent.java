package eu.mc.sync.rest.util;

import eu.mc.sync.logic.BuildInfo;

/**
 * The {@code User-Agent} every request of MC-Sync carries, e.g.
 * {@code MC-Sync/1.0.0 (forge; Minecraft 1.20.1)}.
 */
public final class UserAgent {

    private UserAgent() {
    }

    public static String value() {
        BuildInfo build = BuildInfo.get();
        return "MC-Sync/" + build.getVersion() + " (" + build.getLoader() + "; Minecraft "
                + build.getMinecraftVersion() + ")";
    }
}
