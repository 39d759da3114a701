package eu.mc.sync.forge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.mc.sync.FakeBackend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;

class McSyncForgeTest {

    @Test
    void startWritesTheConfigAndEveryEventReachesTheBackend() throws Exception {
        Path config = Paths.get("config/mc-sync.properties");
        Files.deleteIfExists(config);
        try (FakeBackend backend = new FakeBackend()) {
            new McSyncForge();
            MinecraftServer server = new MinecraftServer();
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
            String written = Files.readString(config);
            assertTrue(written.contains("api.token=YOUR_API_TOKEN") && written.contains("commands.mode=whitelist")
                    && written.contains("#console.live: whether an administrator"), written);

            Player bob = new Player("Bob");
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(bob));
            MinecraftForge.EVENT_BUS.post(new ServerChatEvent(bob, "hello"));
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(bob, new DamageSource("fell")));
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(bob,
                    new Advancement(new DisplayInfo(Component.literal("Stone Age")))));
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(bob, new Advancement(null)));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(bob));
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
            server.halt(true);

            String sent = String.join("\n", backend.requests);
            for (String expected : new String[]{"{\"type\":\"server_start\"", "{\"type\":\"join\",\"player\":\"Bob\"",
                    "{\"type\":\"chat\",\"player\":\"Bob\",\"message\":\"hello\"",
                    "{\"type\":\"death\",\"player\":\"Bob\",\"message\":\"Bob fell\"",
                    "{\"type\":\"advancement\",\"player\":\"Bob\",\"message\":\"Stone Age\"",
                    "{\"type\":\"quit\",\"player\":\"Bob\"", "{\"type\":\"server_stop\""}) {
                assertTrue(sent.contains(expected), expected + " missing in " + sent);
            }
            assertTrue(sent.split("\"type\":\"advancement\"").length == 2, "a hidden advancement is not sent: " + sent);
        }
    }
}
