package eu.mc.sync.logic.model.rest;

/**
 * A command the Discord bot asks this server to run.
 */
public final class ServerCommandTO {

    private String id;
    private String command;
    private String issuedBy;

    public String getId() {
        return id;
    }

    public String getCommand() {
        return command;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    /** Whether the command has an id and something to run. */
    public boolean isComplete() {
        return id != null && !id.trim().isEmpty() && command != null && !command.trim().isEmpty();
    }
}
