package eu.mc.sync.forge;

import static eu.mc.sync.FakeBackend.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.mc.sync.FakeBackend;
import eu.mc.sync.logic.McSyncCommon;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Discord jobs through McSyncCommon on the Forge adapter, with the stand-in server and a test backend. */
class DiscordJobsTest {

    static final List<String> BROADCASTS = new CopyOnWriteArrayList<>();
    static FakeBackend backend;
    static MinecraftServer server;
    static McSyncCommon common;

    @BeforeAll
    static void start() throws Exception {
        Files.deleteIfExists(Paths.get("whitelist.json"));
        backend = new FakeBackend();
        server = new MinecraftServer() {
            @Override
            public String getMotd() {
                return "Welcome\nto the server";
            }
        };
        ForgePlatformAdapter platform = new ForgePlatformAdapter() {
            @Override
            public void broadcast(String message) {
                BROADCASTS.add(message);
                super.broadcast(message);
            }
        };
        platform.setServer(server);
        common = new McSyncCommon(platform);
        common.init();
    }

    @AfterAll
    static void stop() throws Exception {
        common.shutdown();
        server.halt(true);
        backend.close();
    }

    @BeforeEach
    void streamIsUp() throws Exception {
        assertTrue(await(common::isStreamConnected));
    }

    static void command(String id, String command) throws Exception {
        backend.push("{\"type\":\"command\",\"command\":{\"id\":\"" + id + "\",\"command\":\"" + command + "\",\"issuedBy\":\"Ann\"}}");
    }

    static void message(String authorId, String content) throws Exception {
        backend.push("{\"type\":\"message\",\"message\":" + json(authorId, content) + "}");
    }

    static String json(String authorId, String content) {
        return "{\"author\":\"Bob\",\"authorId\":\"" + authorId + "\",\"content\":\"" + content + "\"}";
    }

    @Test
    void streamedMessagesAreBroadcastButNotThoseOfMutedUsers() throws Exception {
        message("42", "hello");
        assertTrue(await(() -> BROADCASTS.contains("[Discord] Bob: hello")));
        common.mutes().mute("43");
        message("43", "muted");
        message("42", "after");
        assertTrue(await(() -> BROADCASTS.contains("[Discord] Bob: after")));
        assertFalse(BROADCASTS.contains("[Discord] Bob: muted"));
    }

    @Test
    void messagesArePolledWhileTheStreamIsDown() throws Exception {
        backend.dropStream();
        assertTrue(await(() -> !common.isStreamConnected()));
        backend.messages.add(json("42", "polled"));
        assertTrue(await(() -> BROADCASTS.contains("[Discord] Bob: polled")));
        backend.streamAllowed = true;
    }

    @Test
    void commandsRunOnceOnTheServerAndReportTheirOutput() throws Exception {
        command("c1", "whitelist add Carol");
        command("c1", "whitelist add Carol");
        command("c2", "op Carol");
        assertTrue(await(() -> backend.count("/commands/c2 {\"status\":\"forbidden\"") == 1), backend.requests::toString);
        assertEquals(1, backend.count("/commands/c1 {\"status\":\"ok\",\"output\":\"Added Carol to the whitelist\"}"));
        assertEquals(1, backend.count("/commands/c1"));
    }

    @Test
    void internalQueriesAnswerFromTheServer() throws Exception {
        server.getPlayerList().getPlayers().add(new Player("Dora"));
        command("q1", "mcsync:players");
        assertTrue(await(() -> backend.count("/commands/q1 {\"status\":\"ok\",\"output\":\"Dora\"}") == 1));
        command("q2", "mcsync:status");
        assertTrue(await(() -> backend.count("/commands/q2 {\"status\":\"ok\",\"output\":\"motd=Welcome\\\\nto the server\\nversion=1.20.1\\nplayers=1\\nmax=20\\nnames=Dora\"}") == 1), backend.requests::toString);
    }

    @Test
    void consoleLinesAreSentAsInteractions() throws Exception {
        common.onConsoleLine("WARN", "disk low");
        assertTrue(await(() -> backend.count("{\"type\":\"console\",\"message\":\"[WARN] disk low\"") == 1));
    }

    @Test
    void anOpenLiveConsoleSendsLogLines() throws Exception {
        command("w1", "mcsync:console 30");
        assertTrue(await(() -> backend.count("/commands/w1 {\"status\":\"ok\",\"output\":\"live=on\"}") == 1));
        LogManager.getLogger("test").error("watched line");
        assertTrue(await(() -> backend.count("POST /v1/console {\"lines\":[") > 0 && backend.count("watched line") > 0));
    }
}
