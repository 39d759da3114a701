package eu.mc.sync.rest;

import com.google.gson.Gson;

import eu.mc.sync.logic.model.rest.InteractionTO;
import eu.mc.sync.logic.services.command.RemoteCommandService;
import eu.mc.sync.logic.services.console.LiveConsoleService;
import eu.mc.sync.logic.services.message.DiscordMessageDispatcher;
import eu.mc.sync.platform.PlatformAdapter;
import eu.mc.sync.rest.service.CommandService;
import eu.mc.sync.rest.service.ConsoleUploadService;
import eu.mc.sync.rest.service.HttpConnectionService;
import eu.mc.sync.rest.service.HttpResponseReader;
import eu.mc.sync.rest.service.InteractionBatchService;
import eu.mc.sync.rest.service.MessageService;
import eu.mc.sync.rest.service.SendOutcome;
import eu.mc.sync.rest.service.StreamService;
import eu.mc.sync.rest.util.JsonUtils;

import java.util.List;

/**
 * REST client for the Discord endpoints: outgoing interaction batches, the incoming message stream,
 * the HTTP fallbacks and the live console.
 *
 * <p>The work is split across services:
 *
 * <ul>
 *     <li>{@link InteractionBatchService} sends the in-game events out,</li>
 *     <li>{@link MessageService} runs the request/response fallback for incoming messages,</li>
 *     <li>{@link StreamService} runs the streaming connection,</li>
 *     <li>{@link LiveConsoleService} owns the live console.</li>
 * </ul>
 *
 * <p>This class only wires them together and delegates to them.
 */
public class DiscordApi {

    private final InteractionBatchService interactionBatchService;
    private final MessageService messageService;
    private final StreamService streamService;
    private final RemoteCommandService commandService;
    private final LiveConsoleService liveConsole;

    /**
     * All services below share the one Gson, connection factory and response reader built here.
     */
    public DiscordApi(PlatformAdapter platform) {
        Gson gson = JsonUtils.createGson();
        HttpConnectionService connections = new HttpConnectionService(platform);
        HttpResponseReader responseReader = new HttpResponseReader();
        // One dispatcher serves both the request/response fallback and the stream, so incoming
        // messages take the same path either way.
        final DiscordMessageDispatcher dispatcher = new DiscordMessageDispatcher(platform);

        // Assigned first because the command service below receives it, and a final field cannot
        // be read before it is assigned.
        this.liveConsole = new LiveConsoleService(
                platform,
                new ConsoleUploadService(platform, gson, connections, responseReader));
        this.commandService = new RemoteCommandService(
                platform,
                new CommandService(platform, gson, connections, responseReader),
                liveConsole);

        this.interactionBatchService =
                new InteractionBatchService(platform, gson, connections, responseReader);

        this.messageService = new MessageService(
                platform,
                gson,
                connections,
                responseReader,
                dispatcher,
                new Runnable() {
                    @Override
                    public void run() {
                        commandService.drainPending();
                    }
                });

        // Built last because it is handed the command service assigned above.
        this.streamService = new StreamService(
                platform,
                gson,
                connections,
                responseReader,
                dispatcher,
                commandService);
    }

    /**
     * Sends a batch of interactions.
     *
     * @return the outcome, so the caller can decide what to do with the batch.
     */
    public SendOutcome sendInteractionBatch(List<InteractionTO> interactions, String batchId) {
        return interactionBatchService.sendInteractionBatch(interactions, batchId);
    }

    public int broadcastMessagesFromDiscord() {
        return messageService.broadcastMessagesFromDiscord();
    }

    public int awaitMessagesFromDiscord() {
        return messageService.awaitMessagesFromDiscord();
    }

    public void startMessageStream() {
        streamService.start();
    }

    public void startLiveConsole() {
        liveConsole.start();
    }

    /**
     * Each service is stopped before the one it was handed: the stream holds the command service,
     * which in turn holds the live console.
     */
    public void shutdown() {
        streamService.stop();
        commandService.shutdown();
        liveConsole.shutdown();
    }

    public boolean isMessageStreamConnected() {
        return streamService.isConnected();
    }

    public long messageStreamConnectCount() {
        return streamService.connectCount();
    }
}
