package eu.mc.sync.logic.model.player;

/**
 * A player died; the message is the one Minecraft shows for the death.
 */
public final class PlayerDeathEvent {

    private final String playerName;
    private final String deathMessage;

    public PlayerDeathEvent(String playerName, String deathMessage) {
        this.playerName = playerName;
        this.deathMessage = deathMessage;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getDeathMessage() {
        return deathMessage;
    }
}
