package eu.mc.sync.rest.service;

import static eu.mc.sync.FakeBackend.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.mc.sync.FakeBackend;
import eu.mc.sync.TestPlatform;
import eu.mc.sync.logic.McSyncCommon;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;

import org.junit.jupiter.api.Test;

/** Its own class, so its own JVM: a refused token stops everything until restart. */
class RefusedTokenTest {

    @Test
    void aRefusedTokenIsReportedOnceAndStopsAllTraffic() throws Exception {
        try (FakeBackend backend = new FakeBackend()) {
            TestPlatform platform = new TestPlatform("wrong-token");
            McSyncCommon common = new McSyncCommon(platform);
            common.init();
            assertTrue(await(() -> backend.refused.get() > 0 && !platform.severe.isEmpty()));
            Thread.sleep(1_000);
            int refused = backend.refused.get();
            common.onJoin(new PlayerJoinEvent("Bob"));
            Thread.sleep(6_000);
            assertEquals(refused, backend.refused.get());
            assertEquals(1, platform.severe.size(), platform.severe::toString);
            assertTrue(backend.requests.isEmpty());
            common.shutdown();
        }
    }
}
