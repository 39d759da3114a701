package eu.mc.sync.logic.services.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConsoleRulesTest {

    @Test
    void theBufferDropsTheOldestAndReportsHowMany() {
        ConsoleBuffer buffer = new ConsoleBuffer(3);
        for (int i = 0; i < 5; i++) {
            buffer.add(new ConsoleLine(i, "INFO", "line " + i));
        }
        ConsoleBuffer.Batch batch = buffer.drain();
        assertEquals(2, batch.dropped());
        assertEquals("line 2", batch.lines().get(0).text());
        assertTrue(buffer.drain().isEmpty());
    }

    @Test
    void aBatchEndsAtItsLineOrSizeCap() {
        ConsoleBuffer buffer = new ConsoleBuffer(1000);
        for (int i = 0; i < 250; i++) {
            buffer.add(new ConsoleLine(i, "INFO", "x"));
        }
        assertEquals(ConsoleBuffer.MAX_PER_BATCH, buffer.drain().lines().size());
        buffer.drain();
        for (int i = 0; i < 20; i++) {
            buffer.add(new ConsoleLine(i, "INFO", "y".repeat(3000)));
        }
        assertEquals(12, buffer.drain().lines().size()); // 2,000 characters each, and a line over 24,000 ends it
    }

    @Test
    void linesAreStrippedOfColourAndBreaks() {
        assertEquals("red text next", ConsoleTap.strip("\u001b[31mred\u001b[0m \u00a7ctext\r\nnext"));
    }

    @Test
    void watchesAreBoundedAndDoNotPileUp() {
        assertEquals(ConsoleWatch.MIN_SECONDS, ConsoleWatch.clamp(0));
        assertEquals(ConsoleWatch.MAX_SECONDS, ConsoleWatch.clamp(10_000));
        ConsoleWatch watch = new ConsoleWatch();
        watch.open(60);
        watch.open(10);
        assertTrue(watch.remainingSeconds() >= 59);
    }
}
