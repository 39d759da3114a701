package eu.mc.sync.logic.services.console;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Ring buffer between the threads that produce log lines and the single thread
 * that sends them to the backend.
 * <p>
 * The buffer has a fixed size and discards the oldest lines when it is full;
 * how many were discarded is reported with the next batch.
 * <p>
 * The lock is held only while this class touches its own list, never across
 * the sending of a batch.
 */
public final class ConsoleBuffer {

    static final int CAPACITY = 400;
    static final int MAX_PER_BATCH = 200;

    /** Size cap of one batch, counted in {@link ConsoleLine#weight()}. */
    static final int MAX_CHARS_PER_BATCH = 24_000;

    private final Deque<ConsoleLine> lines = new ArrayDeque<>();
    private final int capacity;

    /** Lines thrown away since the last drain, reported to the backend. */
    private int dropped;

    public ConsoleBuffer() {
        this(CAPACITY);
    }

    ConsoleBuffer(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(ConsoleLine line) {
        if (line == null) {
            return;
        }
        lines.addLast(line);
        // With a capacity of 400 and 450 adds between drains, the 50 oldest lines are removed and
        // dropped becomes 50.
        while (lines.size() > capacity) {
            lines.removeFirst();
            dropped++;
        }
    }

    /**
     * Takes at most one batch off the buffer. A batch ends at a line cap or a
     * size cap, whichever comes first; lines left over wait for the next turn.
     */
    public synchronized Batch drain() {
        List<ConsoleLine> batch = new ArrayList<>();
        int chars = 0;

        // The caps are checked before each line is taken. A batch can therefore overrun 24,000 by
        // one line's weight: at most 2,000 text chars plus the level.
        while (!lines.isEmpty() && batch.size() < MAX_PER_BATCH && chars < MAX_CHARS_PER_BATCH) {
            ConsoleLine line = lines.removeFirst();
            batch.add(line);
            chars += line.weight();
        }

        int lost = dropped;
        // The drop count goes out with this batch even when the batch holds no lines.
        dropped = 0;
        return new Batch(batch, lost);
    }

    /** Resets the count of dropped lines; the buffered lines stay. */
    public synchronized void forgetDropped() {
        dropped = 0;
    }

    synchronized int size() {
        return lines.size();
    }

    /** One turn's worth of lines, plus how many were lost before them. */
    public static final class Batch {

        private final List<ConsoleLine> lines;
        private final int dropped;

        Batch(List<ConsoleLine> lines, int dropped) {
            this.lines = lines;
            this.dropped = dropped;
        }

        public List<ConsoleLine> lines() {
            return lines;
        }

        public int dropped() {
            return dropped;
        }

        public boolean isEmpty() {
            // A batch with no lines but some drops still counts as non-empty, so the loss gets
            // reported.
            return lines.isEmpty() && dropped == 0;
        }
    }
}
