// Stand-in for Minecraft's player list: the players online, and broadcasts, which the console logs.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlayerList {

    private static final Logger LOGGER = LogManager.getLogger("Minecraft");

    private final List<Player> players = new CopyOnWriteArrayList<>();

    public List<Player> getPlayers() {
        return players;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[Broadcast] " + message.getString());
    }
}
