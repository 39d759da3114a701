package eu.mc.sync.platform;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what a command prints while still showing it on the console.
 * <p>
 * Loader-neutral: Minecraft's {@code CommandSource} is reached reflectively, as
 * {@code ConsoleTap} reaches log4j. When it cannot be reached, {@link #source()}
 * is the given source and nothing is kept.
 */
public final class ConsoleCapture {

    private static final String COMMAND_SOURCE = "net.minecraft.commands.CommandSource";

    private final Object source;
    private final List<String> lines = new ArrayList<String>();
    private Class<?> sourceType;
    private Object proxy;

    private ConsoleCapture(Object source) {
        this.source = source;
    }

    /** Captures what is sent to {@code source}, and passes it on to {@code server}. */
    public static ConsoleCapture around(Object source, final Object server) {
        final ConsoleCapture capture = new ConsoleCapture(source);
        try {
            capture.sourceType = Class.forName(COMMAND_SOURCE, false, source.getClass().getClassLoader());
            capture.proxy = Proxy.newProxyInstance(capture.sourceType.getClassLoader(),
                    new Class<?>[]{capture.sourceType}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            String name = method.getName();
                            if ("sendSystemMessage".equals(name) && args != null && args.length == 1) {
                                capture.keep(args[0]);
                                return method.invoke(server, args);
                            }
                            if ("acceptsSuccess".equals(name) || "acceptsFailure".equals(name)) {
                                return Boolean.TRUE;
                            }
                            if ("equals".equals(name)) {
                                return proxy == args[0];
                            }
                            if ("hashCode".equals(name)) {
                                return System.identityHashCode(proxy);
                            }
                            if ("toString".equals(name)) {
                                return "MC-Sync command capture";
                            }
                            // shouldInformAdmins, alwaysAccepts and anything else: no.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        }
                    });
        } catch (Throwable t) {
            // Without Minecraft's CommandSource the command runs uncaptured.
        }
        return capture;
    }

    /** The source to run the command as: the given one, reporting to this capture. */
    public Object source() {
        if (proxy == null) {
            return source;
        }
        try {
            return source.getClass().getMethod("withSource", sourceType).invoke(source, proxy);
        } catch (Throwable t) {
            return source;
        }
    }

    /** Everything kept so far, one line per message. */
    public synchronized String output() {
        return String.join("\n", lines);
    }

    private synchronized void keep(Object component) throws Exception {
        lines.add(String.valueOf(component.getClass().getMethod("getString").invoke(component)));
    }
}
