package eu.mc.sync.rest.service;

/**
 * Remembers that the backend refused the API token. After that nothing more is sent until the
 * server restarts.
 */
public final class ApiErrorState {

    private static volatile boolean authenticationFailed;

    private ApiErrorState() {
    }

    public static boolean hasAuthenticationFailed() {
        return authenticationFailed;
    }

    /** Marks the token as refused; true only for the first call, so it is reported once. */
    public static synchronized boolean markAuthenticationFailed() {
        boolean first = !authenticationFailed;
        authenticationFailed = true;
        return first;
    }
}
