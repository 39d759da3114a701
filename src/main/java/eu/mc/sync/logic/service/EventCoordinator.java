package eu.mc.sync.logic.service;

import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;
import eu.mc.sync.logic.services.interaction.InteractionService;
import eu.mc.sync.platform.PlatformAdapter;

/**
 * Turns the loader's in-game events into interactions for the backend.
 */
public class EventCoordinator {

    private final PlatformAdapter platform;
    private final InteractionService interactions;

    public EventCoordinator(PlatformAdapter platform, InteractionService interactions) {
        this.platform = platform;
        this.interactions = interactions;
    }

    public void handleJoin(PlayerJoinEvent event) {
        queue("join", event.getPlayerName(), null);
    }

    public void handleQuit(PlayerQuitEvent event) {
        queue("quit", event.getPlayerName(), null);
    }

    public void handleDeath(PlayerDeathEvent event) {
        queue("death", event.getPlayerName(), event.getDeathMessage());
    }

    public void handleChat(ChatEvent event) {
        queue("chat", event.getPlayerName(), event.getMessage());
    }

    public void handleAdvancement(PlayerAdvancementDoneEvent event) {
        queue("advancement", event.getPlayerName(), event.getAdvancementTitle());
    }

    private void queue(String type, String player, String message) {
        if (platform.getDevMode()) {
            platform.logInfo("Event " + type + " of " + player);
        }
        interactions.queue(type, player, message);
    }
}
