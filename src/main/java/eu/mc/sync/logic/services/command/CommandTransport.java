package eu.mc.sync.logic.services.command;

import eu.mc.sync.logic.model.rest.CommandResultTO;
import eu.mc.sync.logic.model.rest.ServerCommandTO;

import java.util.List;

/**
 * Where commands from Discord come from and where their results go.
 */
public interface CommandTransport {

    /** The commands waiting to be run, or null when they could not be fetched. */
    List<ServerCommandTO> fetchPending();

    void report(String id, CommandResultTO result);
}
