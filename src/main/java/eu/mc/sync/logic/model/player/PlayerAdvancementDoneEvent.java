package eu.mc.sync.logic.model.player;

/**
 * A player earned an advancement that is shown to everyone.
 */
public final class PlayerAdvancementDoneEvent {

    private final String playerName;
    private final String advancementTitle;

    public PlayerAdvancementDoneEvent(String playerName, String advancementTitle) {
        this.playerName = playerName;
        this.advancementTitle = advancementTitle;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getAdvancementTitle() {
        return advancementTitle;
    }
}
