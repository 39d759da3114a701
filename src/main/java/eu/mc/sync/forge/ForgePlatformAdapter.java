package eu.mc.sync.forge;

import eu.mc.sync.config.FileConfig;
import eu.mc.sync.logic.services.status.ServerReport;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.ConsoleCapture;
import eu.mc.sync.platform.MainThread;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Platform adapter for Forge backed by Log4j and the server's player list.
 */
public class ForgePlatformAdapter implements PlatformAdapter {

    private static final Logger LOGGER = LogManager.getLogger("MC-Sync");

    private final FileConfig config;
    private MinecraftServer server;

    public ForgePlatformAdapter() {
        this.config = FileConfig.loadOrCreate(FMLPaths.CONFIGDIR.get().resolve("mc-sync.properties"), LOGGER::error);
    }

    /** Records the running server so players can be broadcast to in-game. */
    void setServer(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public String getApiToken() {
        return config.getApiToken();
    }

    @Override
    public void logInfo(String message) {
        LOGGER.info(message);
    }

    @Override
    public void logSevere(String message) {
        LOGGER.error(message);
    }

    @Override
    public void broadcast(String message) {
        if (server != null && server.getPlayerList() != null) {
            server.getPlayerList().broadcastSystemMessage(Component.literal(message), false);
        }
    }

    @Override
    public boolean getDevMode() {
        return config.isDevMode();
    }

    @Override
    public String getUpdateMode() {
        return config.getUpdateMode();
    }

    @Override
    public String getCommandMode() {
        return config.getCommandMode();
    }

    @Override
    public String getAllowedCommands() {
        return config.getAllowedCommands();
    }

    @Override
    public boolean isLiveConsoleEnabled() {
        return config.isLiveConsoleEnabled();
    }

    @Override
    public List<String> onlinePlayers() {
        MinecraftServer current = server;
        if (current == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(current.getPlayerNames());
    }

    @Override
    public String serverStatus() {
        MinecraftServer current = server;
        if (current == null) {
            return "";
        }

        return ServerReport.builder()
                .motd(current.getMotd())
                .version(current.getServerVersion())
                .players(current.getPlayerCount())
                .maxPlayers(current.getMaxPlayers())
                .names(onlinePlayers())
                .build();
    }

    @Override
    public String serverIcon() {
        return ServerReport
                .iconFromFile(new File("server-icon.png"));
    }

    @Override
    public CommandOutcome executeConsoleCommand(String command) {
        MinecraftServer current = server;
        if (current == null) {
            return CommandOutcome.failed("The Minecraft server is not running right now.");
        }

        return MainThread.call(new MainThread.Scheduler() {
            @Override
            public void run(Runnable task) {
                current.execute(task);
            }
        }, new MainThread.Work() {
            @Override
            public CommandOutcome call() {
                ConsoleCapture capture =
                        ConsoleCapture.around(current.createCommandSourceStack(), current);
                current.getCommands().performPrefixedCommand(
                        (CommandSourceStack) capture.source(), command);
                return CommandOutcome.of(true, capture.output());
            }
        }, 10);
    }
}
