// Stand-in for Minecraft's command dispatcher. It knows only a few plain commands:
// whitelist add|remove <name>, whitelist list (kept in whitelist.json in the working folder),
// say <text> and list; anything else answers "Unknown command" as a failure.
package net.minecraft.commands;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class Commands {

    private static final Path WHITELIST = Paths.get("whitelist.json");

    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.trim().startsWith("/") ? command.trim().substring(1) : command.trim();
        String[] words = line.split("\\s+");
        MinecraftServer server = source.getServer();
        try {
            if (words[0].equals("say") && words.length > 1) {
                server.getPlayerList().broadcastSystemMessage(
                        Component.literal("[Server] " + line.substring(4).trim()), false);
                return 1;
            }
            if (words[0].equals("list")) {
                String[] names = server.getPlayerNames();
                return success(source, "There are " + names.length + " of a max of " + server.getMaxPlayers()
                        + " players online: " + String.join(", ", names));
            }
            if (words[0].equals("whitelist") && words.length == 2 && words[1].equals("list")) {
                List<String> names = names(readWhitelist());
                return success(source, "There are " + names.size() + " whitelisted player(s): " + String.join(", ", names));
            }
            if (words[0].equals("whitelist") && words.length == 3 && (words[1].equals("add") || words[1].equals("remove"))) {
                return changeWhitelist(source, words[1].equals("add"), words[2]);
            }
        } catch (IOException e) {
            source.sendFailure(Component.literal("whitelist.json: " + e.getMessage()));
            return 0;
        }
        source.sendFailure(Component.literal("Unknown command: " + line));
        return 0;
    }

    private static int changeWhitelist(CommandSourceStack source, boolean add, String name) throws IOException {
        JsonArray entries = readWhitelist();
        List<String> names = names(entries);
        if (add == names.contains(name)) {
            source.sendFailure(Component.literal(add ? "Player is already whitelisted" : "Player is not whitelisted"));
            return 0;
        }
        if (add) {
            JsonObject entry = new JsonObject();
            entry.addProperty("uuid", UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString());
            entry.addProperty("name", name);
            entries.add(entry);
        } else {
            entries.remove(names.indexOf(name));
        }
        Files.writeString(WHITELIST, new GsonBuilder().setPrettyPrinting().create().toJson(entries));
        return success(source, (add ? "Added " : "Removed ") + name + (add ? " to" : " from") + " the whitelist");
    }

    private static int success(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), true);
        return 1;
    }

    private static JsonArray readWhitelist() throws IOException {
        return Files.exists(WHITELIST) ? JsonParser.parseString(Files.readString(WHITELIST)).getAsJsonArray() : new JsonArray();
    }

    private static List<String> names(JsonArray entries) {
        List<String> names = new ArrayList<>();
        for (JsonElement entry : entries) {
            names.add(entry.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }
}
