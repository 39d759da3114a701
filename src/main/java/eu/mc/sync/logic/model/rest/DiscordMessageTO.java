package eu.mc.sync.logic.model.rest;

/**
 * A message written on Discord, to be shown in-game.
 */
public final class DiscordMessageTO {

    private String author;
    private String authorId;
    private String content;

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getContent() {
        return content;
    }
}
