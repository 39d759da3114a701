package eu.mc.sync.rest.service;

/**
 * The REST endpoints used when the mod talks to the hosted backend.
 */
public final class ApiEndpoints {

    /**
     * Base URL of the REST API; the system property {@code mcsync.api.url} points it elsewhere.
     */
    public static final String BASE_URL = System.getProperty("mcsync.api.url", "https://api.chatbridge.example/v1");

    /**
     * Single-message endpoint.
     */
    public static final String MESSAGE = BASE_URL + "/message";

    /**
     * Bulk message endpoint.
     */
    public static final String MESSAGES = BASE_URL + "/messages";

    /**
     * Streaming endpoint delivering Discord events as they arrive.
     */
    public static final String STREAM = BASE_URL + "/stream";

    /**
     * Command endpoint.
     */
    public static final String COMMANDS = BASE_URL + "/commands";

    /**
     * Live console endpoint; console batches are POSTed here.
     */
    public static final String CONSOLE = BASE_URL + "/console";

    /**
     * Every URL above is fixed when this class loads, so mcsync.api.url must be set before first
     * use; changing the property later has no effect.
     */
    private ApiEndpoints() {
        // Non-instantiable: this class only carries URL constants.
    }
}
