package eu.mc.sync.logic.model.rest;

/**
 * One thing that happened in-game, as it is sent to the backend: its type ({@code join},
 * {@code quit}, {@code death}, {@code chat}, {@code advancement}, {@code server_start},
 * {@code server_stop} or {@code console}), the player, the text and when it happened.
 */
public final class InteractionTO {

    private final String type;
    private final String player;
    private final String message;
    private final long at;

    public InteractionTO(String type, String player, String message) {
        this.type = type;
        this.player = player;
        this.message = message;
        this.at = System.currentTimeMillis();
    }
}
