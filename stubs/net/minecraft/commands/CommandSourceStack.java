// Stand-in for Minecraft's CommandSourceStack: who runs a command, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {

    private final CommandSource source;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, MinecraftServer server) {
        this.source = source;
        this.server = server;
    }

    public CommandSourceStack withSource(CommandSource source) {
        return new CommandSourceStack(source, server);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) {
            source.sendSystemMessage(message);
        }
    }
}
