// Stand-in for the Minecraft server: no world, just the members MC-Sync calls, a player list,
// the plain commands of Commands, and a main thread ("Server thread") that runs what execute() hands it.
package net.minecraft.server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer implements CommandSource {

    private static final Logger LOGGER = LogManager.getLogger("Minecraft");

    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Thread thread = new Thread(this::runServer, "Server thread");
    private volatile boolean running = true;

    public MinecraftServer() {
        thread.start();
    }

    private void runServer() {
        while (running) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                LOGGER.error("A task on the server thread failed", e);
            }
        }
    }

    /** Runs the task on the server thread: at once when called there, otherwise queued. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Ends the server thread once the tasks queued before have run. */
    public void halt(boolean waitForShutdown) throws InterruptedException {
        execute(() -> running = false);
        if (waitForShutdown) {
            thread.join();
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public String[] getPlayerNames() {
        return playerList.getPlayers().stream().map(player -> player.getName().getString()).toArray(String[]::new);
    }

    public int getPlayerCount() {
        return playerList.getPlayers().size();
    }

    public int getMaxPlayers() {
        return 20;
    }

    public String getMotd() {
        return "A Minecraft Server";
    }

    public String getServerVersion() {
        return "1.20.1";
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }
}
