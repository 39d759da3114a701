package eu.mc.sync.logic;

import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;
import eu.mc.sync.logic.service.DownstreamService;
import eu.mc.sync.logic.service.EventCoordinator;
import eu.mc.sync.logic.services.interaction.InteractionService;
import eu.mc.sync.logic.services.player.DiscordChatMutes;
import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.DiscordApi;
import eu.mc.sync.rest.util.JsonUtils;
import eu.mc.sync.update.UpdateService;

public class McSyncCommon {

    private final PlatformAdapter platform;
    private final DiscordApi api;
    private final InteractionService interactionService;
    private final DownstreamService downstreamService;
    private final EventCoordinator eventCoordinator;
    private final UpdateService updateService;
    private final DiscordChatMutes mutes;

    public McSyncCommon(PlatformAdapter platformAdapter) {
        this.platform = platformAdapter;
        this.api = new DiscordApi(platformAdapter);
        this.mutes = new DiscordChatMutes(platformAdapter.muteStore());
        this.interactionService = new InteractionService(platformAdapter, api);
        this.downstreamService = new DownstreamService(platformAdapter, api);
        this.eventCoordinator = new EventCoordinator(platformAdapter, interactionService);
        this.updateService = new UpdateService(platformAdapter, JsonUtils.createGson());
    }

    public void init() {
        logIfDevMode("Initializing " + BuildInfo.get() + " ...");
        downstreamService.start();
        // Open the live console channel
        api.startLiveConsole();
        updateService.checkInBackground();
        interactionService.handleServerStart();

        logIfDevMode("McSync Common initialized successfully!");
    }

    public void shutdown() {
        logIfDevMode("Shutting down McSync Common...");
        interactionService.handleServerStop();
        interactionService.shutdown();
        downstreamService.shutdown();

        logIfDevMode("McSync Common shut down successfully!");
    }

    public DiscordChatMutes mutes() {
        return mutes;
    }

    /** Whether the Discord message stream is currently connected. */
    public boolean isStreamConnected() {
        return api.isMessageStreamConnected();
    }

    public void onConsoleLine(String level, String message) {
        interactionService.handleConsoleLine(level, message);
    }

    public void onJoin(PlayerJoinEvent event) {
        eventCoordinator.handleJoin(event);
    }

    public void onQuit(PlayerQuitEvent event) {
        eventCoordinator.handleQuit(event);
    }

    public void onDeath(PlayerDeathEvent event) {
        eventCoordinator.handleDeath(event);
    }

    public void onChat(ChatEvent event) {
        eventCoordinator.handleChat(event);
    }

    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        eventCoordinator.handleAdvancement(event);
    }

    private void logIfDevMode(String message) {
        if (platform.getDevMode()) {
            platform.logInfo(message);
        }
    }
}
