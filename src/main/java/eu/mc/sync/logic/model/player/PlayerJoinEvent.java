package eu.mc.sync.logic.model.player;

/**
 * A player joined the server.
 */
public final class PlayerJoinEvent {

    private final String playerName;

    public PlayerJoinEvent(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }
}
