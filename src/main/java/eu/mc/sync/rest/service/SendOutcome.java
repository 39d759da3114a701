package eu.mc.sync.rest.service;

import eu.mc.sync.platform.PlatformAdapter;

/**
 * What became of a request: delivered, worth sending again (an I/O error or a 5xx), or rejected
 * for good (a 4xx).
 */
public enum SendOutcome {
    DELIVERED,
    RETRY,
    REJECTED;

    /** The outcome of an HTTP status. A 401 also stops everything that talks to the backend. */
    static SendOutcome of(int status, PlatformAdapter platform) {
        if (status >= 200 && status < 300) {
            return DELIVERED;
        }
        if (status == 401 && ApiErrorState.markAuthenticationFailed()) {
            platform.logSevere("MC-Sync: the backend rejected the API token. Nothing more is sent "
                    + "until the token in the configuration is corrected and the server restarted.");
        }
        return status >= 500 ? RETRY : REJECTED;
    }
}
