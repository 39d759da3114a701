package eu.mc.sync.logic.services.message;

import eu.mc.sync.logic.model.rest.DiscordMessageTO;
import eu.mc.sync.logic.services.player.DiscordChatMutes;
import eu.mc.sync.platform.PlatformAdapter;

/**
 * Shows a Discord message to every player, e.g. {@code [Discord] Bob: hello}. Blank messages and
 * muted authors are skipped.
 */
public class DiscordMessageDispatcher {

    private final PlatformAdapter platform;
    private final DiscordChatMutes mutes;

    public DiscordMessageDispatcher(PlatformAdapter platform) {
        this.platform = platform;
        this.mutes = new DiscordChatMutes(platform.muteStore());
    }

    public void dispatch(DiscordMessageTO message) {
        if (message == null || message.getContent() == null || message.getContent().trim().isEmpty()) {
            return;
        }
        if (mutes.isMuted(message.getAuthorId())) {
            if (platform.getDevMode()) {
                platform.logInfo("Message of muted Discord user " + message.getAuthorId() + " not shown.");
            }
            return;
        }
        platform.broadcast("[Discord] " + message.getAuthor() + ": " + message.getContent());
    }
}
