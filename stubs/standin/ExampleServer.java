// Stand-in for the host program, a Minecraft server with Forge: it does Forge's part and no more.
// It loads MC-Sync from its jar in mods/ (copying the packaged jar there when none is), constructs
// the @Mod class, starts the stand-in MinecraftServer and posts ServerStartingEvent. Then each line
// of standard input is one thing happening on the server:
//   join <name> | quit <name> | chat <name> <text> | death <name> <text> | advancement <name> <title>
//   stop   (posts ServerStoppingEvent and exits); any other line runs as a console command.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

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

public final class ExampleServer {

    public static void main(String[] args) throws Exception {
        Path mods = Files.createDirectories(Paths.get("mods"));
        if (newestJar(mods) == null) {
            Path packaged = Paths.get(args[0]);
            Files.copy(packaged, mods.resolve(packaged.getFileName()));
        }
        Class.forName("eu.mc.sync.forge.McSyncForge", true, modLoader(newestJar(mods))).getConstructor().newInstance();

        MinecraftServer server = new MinecraftServer();
        server.execute(() -> MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server)));

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.trim().isEmpty()) {
                String command = line.trim();
                server.execute(() -> run(server, command));
            }
        }
        server.execute(() -> MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent()));
        server.halt(true);
    }

    private static void run(MinecraftServer server, String line) {
        String[] words = line.split("\\s+", 3);
        String what = words.length == 3 || words.length == 2 && words[0].matches("join|quit") ? words[0] : "";
        Player player = words.length > 1 ? new Player(words[1]) : null;
        switch (what) {
            case "join" -> {
                server.getPlayerList().getPlayers().add(player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "quit" -> {
                server.getPlayerList().getPlayers().removeIf(p -> p.getName().getString().equals(words[1]));
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            }
            case "chat" -> MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, words[2]));
            case "death" -> MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, new DamageSource(words[2])));
            case "advancement" -> MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(
                    player, new Advancement(new DisplayInfo(Component.literal(words[2])))));
            default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        }
    }

    private static Path newestJar(Path mods) throws IOException {
        try (Stream<Path> files = Files.list(mods)) {
            return files.filter(file -> file.toString().endsWith(".jar"))
                    .max(Comparator.comparingLong(file -> file.toFile().lastModified())).orElse(null);
        }
    }

    /** Loads the mod's own classes and resources from its jar first, as Forge gives each mod its own. */
    private static ClassLoader modLoader(Path jar) throws IOException {
        return new URLClassLoader(new URL[]{jar.toUri().toURL()}, ExampleServer.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded == null && name.startsWith("eu.mc.sync.")) {
                        loaded = findClass(name);
                    }
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }

            @Override
            public URL getResource(String name) {
                URL own = findResource(name);
                return own != null ? own : super.getResource(name);
            }
        };
    }
}
