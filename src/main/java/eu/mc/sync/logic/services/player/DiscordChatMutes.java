package eu.mc.sync.logic.services.player;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Discord users whose messages are not shown in-game. Every check reads the store, so all
 * instances over one store agree.
 */
public final class DiscordChatMutes {

    /** One shared store, kept in memory until the server stops. */
    public static final Store IN_MEMORY = new Store() {
        private final Set<String> ids = ConcurrentHashMap.newKeySet();

        @Override
        public void add(String discordUserId) {
            ids.add(discordUserId);
        }

        @Override
        public void remove(String discordUserId) {
            ids.remove(discordUserId);
        }

        @Override
        public boolean contains(String discordUserId) {
            return ids.contains(discordUserId);
        }
    };

    private final Store store;

    public DiscordChatMutes(Store store) {
        this.store = store;
    }

    public void mute(String discordUserId) {
        store.add(discordUserId);
    }

    public void unmute(String discordUserId) {
        store.remove(discordUserId);
    }

    public boolean isMuted(String discordUserId) {
        return discordUserId != null && store.contains(discordUserId);
    }

    /** Holds the ids of the muted Discord users. */
    public interface Store {
        void add(String discordUserId);

        void remove(String discordUserId);

        boolean contains(String discordUserId);
    }
}
