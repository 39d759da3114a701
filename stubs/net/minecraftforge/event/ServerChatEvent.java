// Stand-in for Forge's ServerChatEvent: who wrote what.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;

public class ServerChatEvent {

    private final Player player;
    private final String rawText;

    public ServerChatEvent(Player player, String rawText) {
        this.player = player;
        this.rawText = rawText;
    }

    public String getUsername() {
        return player.getName().getString();
    }

    public String getRawText() {
        return rawText;
    }
}
