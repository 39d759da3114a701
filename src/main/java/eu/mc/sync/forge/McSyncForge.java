package eu.mc.sync.forge;

import eu.mc.sync.logic.McSyncCommon;
import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;

import net.minecraft.advancements.DisplayInfo;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The class Forge loads: creates the Forge adapter and the shared core, and hands Forge's events to
 * the core.
 */
@Mod("mcsync")
public class McSyncForge {

    private final ForgePlatformAdapter platform;
    private final McSyncCommon common;

    public McSyncForge() {
        this.platform = new ForgePlatformAdapter();
        this.common = new McSyncCommon(platform);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        platform.setServer(event.getServer());
        common.init();
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        common.shutdown();
    }

    @SubscribeEvent
    public void onJoin(PlayerEvent.PlayerLoggedInEvent event) {
        common.onJoin(new PlayerJoinEvent(event.getEntity().getName().getString()));
    }

    @SubscribeEvent
    public void onQuit(PlayerEvent.PlayerLoggedOutEvent event) {
        common.onQuit(new PlayerQuitEvent(event.getEntity().getName().getString()));
    }

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        common.onChat(new ChatEvent(event.getUsername(), event.getRawText()));
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player) {
            common.onDeath(new PlayerDeathEvent(event.getEntity().getName().getString(),
                    event.getSource().getLocalizedDeathMessage(event.getEntity()).getString()));
        }
    }

    @SubscribeEvent
    public void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        DisplayInfo display = event.getAdvancement().getDisplay();
        if (display != null) {
            common.onAdvancement(new PlayerAdvancementDoneEvent(event.getEntity().getName().getString(),
                    display.getTitle().getString()));
        }
    }
}
