package eu.mc.sync.logic.services.interaction;

import static eu.mc.sync.FakeBackend.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.mc.sync.FakeBackend;
import eu.mc.sync.TestPlatform;
import eu.mc.sync.rest.DiscordApi;

import java.util.ArrayDeque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class InteractionServiceTest {

    private static String batchId(String request) {
        Matcher id = Pattern.compile("\"batchId\":\"([^\"]+)\"").matcher(request);
        return id.find() ? id.group(1) : "";
    }

    private static List<String> batches(FakeBackend backend) {
        return backend.requests.stream().filter(r -> r.startsWith("POST /v1/messages")).collect(Collectors.toList());
    }

    @Test
    void aBatchIsSentAgainWithItsIdAfterA5xxAndDroppedAfterA4xx() throws Exception {
        try (FakeBackend backend = new FakeBackend()) {
            TestPlatform platform = new TestPlatform("test-token");
            InteractionService service = new InteractionService(platform, new DiscordApi(platform));
            backend.statuses.put("/messages", new ArrayDeque<>(List.of(503)));

            service.queue("join", "Bob", null);
            assertTrue(await(() -> batches(backend).size() == 2));
            assertEquals(batchId(batches(backend).get(0)), batchId(batches(backend).get(1)));
            assertTrue(batches(backend).get(1).contains("\"player\":\"Bob\""));

            backend.statuses.put("/messages", new ArrayDeque<>(List.of(400)));
            service.queue("quit", "Bob", null);
            assertTrue(await(() -> batches(backend).size() == 3));
            service.handleServerStop();
            assertEquals(4, batches(backend).size());
            assertTrue(batches(backend).get(3).contains("server_stop") && !batches(backend).get(3).contains("Bob"));
            assertNotEquals(batchId(batches(backend).get(2)), batchId(batches(backend).get(3)));
            service.shutdown();
        }
    }
}
