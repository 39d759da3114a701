package eu.mc.sync.logic.services.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.mc.sync.TestPlatform;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.MainThread;

import org.junit.jupiter.api.Test;

class CommandRulesTest {

    @Test
    void modesDecideWhatIsAccepted() {
        CommandPolicy whitelist = new CommandPolicy("whitelist", "say");
        assertTrue(whitelist.allows("/minecraft:whitelist add Bob"));
        assertFalse(whitelist.allows("whitelist add Bob x"));
        assertFalse(whitelist.allows("whitelist off"));
        assertFalse(whitelist.allows("say hi"));
        assertFalse(new CommandPolicy("off", "").allows("whitelist list"));
        assertTrue(new CommandPolicy("all", "").allows("op Bob"));
        assertTrue(new CommandPolicy("nonsense", "").allows("whitelist list"));

        CommandPolicy allow = new CommandPolicy("allow", " say , kick * ,");
        assertTrue(allow.allows("say hello there"));
        assertTrue(allow.allows("KICK Bob"));
        assertFalse(allow.allows("kick Bob now"));
        assertFalse(allow.allows("op Bob"));
        assertEquals("mode=allow\nallow=whitelist add *\nallow=whitelist remove *\nallow=whitelist list\nallow=say\nallow=kick *",
                InternalQuery.answer("mcsync:commands", new TestPlatform(""), null, allow));
    }

    @Test
    void queriesAnswerWithoutAConsoleOrWhitelistAsEmpty() {
        TestPlatform platform = new TestPlatform("");
        assertTrue(InternalQuery.is("/MCSYNC:console 30"));
        assertFalse(InternalQuery.is("mcsync:consoles"));
        assertEquals("live=off", InternalQuery.answer("mcsync:console 30", platform, null));
        assertEquals("", InternalQuery.answer("mcsync:players", platform, null));
    }

    @Test
    void mainThreadWorkThatThrowsOrNeverRunsFails() {
        CommandOutcome thrown = MainThread.call(Runnable::run, () -> {
            throw new IllegalStateException("broken");
        }, 1);
        assertFalse(thrown.isSuccess());
        assertEquals("broken", thrown.getOutput());
        CommandOutcome late = MainThread.call(task -> { }, () -> CommandOutcome.of(true, "never"), 1);
        assertEquals("The server did not run the command within 1 seconds.", late.getOutput());
    }
}
