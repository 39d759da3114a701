package eu.mc.sync.logic.model.rest;

import eu.mc.sync.logic.services.console.ConsoleLine;

import java.util.ArrayList;
import java.util.List;

public final class ConsoleBatchTO {

    private final List<Line> lines;
    private final int dropped;

    private ConsoleBatchTO(List<Line> lines, int dropped) {
        this.lines = lines;
        this.dropped = dropped;
    }

    public static ConsoleBatchTO of(List<ConsoleLine> source, int dropped) {
        List<Line> lines = new ArrayList<Line>(source.size());
        for (ConsoleLine line : source) {
            lines.add(new Line(line.at(), line.level(), line.text()));
        }
        return new ConsoleBatchTO(lines, dropped);
    }

    public List<Line> getLines() {
        return lines;
    }

    public int getDropped() {
        return dropped;
    }

    public static final class Line {
        private final long at;
        private final String level;
        private final String text;

        Line(long at, String level, String text) {
            this.at = at;
            this.level = level;
            this.text = text;
        }

        public long getAt() {
            return at;
        }

        public String getLevel() {
            return level;
        }

        public String getText() {
            return text;
        }
    }
}
