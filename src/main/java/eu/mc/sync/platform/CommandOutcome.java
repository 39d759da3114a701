package eu.mc.sync.platform;

/**
 * What came of running a console command: whether the platform can run commands at all, whether
 * the command succeeded, and what it printed.
 */
public final class CommandOutcome {

    private final boolean supported;
    private final boolean success;
    private final String output;

    private CommandOutcome(boolean supported, boolean success, String output) {
        this.supported = supported;
        this.success = success;
        this.output = output == null ? "" : output;
    }

    public static CommandOutcome of(boolean success, String output) {
        return new CommandOutcome(true, success, output);
    }

    public static CommandOutcome failed(String output) {
        return new CommandOutcome(true, false, output);
    }

    public static CommandOutcome unsupported() {
        return new CommandOutcome(false, false, "");
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOutput() {
        return output;
    }
}
