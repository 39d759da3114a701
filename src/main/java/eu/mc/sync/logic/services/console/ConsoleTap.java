package eu.mc.sync.logic.services.console;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Installs one log appender on the server's root logger and feeds every line
 * to a {@link ConsoleBuffer}.
 * <p>
 * The log4j classes are resolved reflectively. When they cannot be resolved,
 * {@link #attach()} returns false.
 */
public final class ConsoleTap {

    /** Name of the appender. */
    static final String APPENDER_NAME = "mc-sync-live-console";

    /** This thread uploads the lines — its own output must not be captured, or it feeds itself. */
    static final String UPLOAD_THREAD = "mc-sync-console";

    /** Starts an ANSI escape sequence. */
    private static final char ESCAPE = (char) 27;

    /** The Minecraft format code character. */
    private static final char SECTION = (char) 167;

    private final ConsoleBuffer buffer;
    private final ThreadLocal<Boolean> inside = new ThreadLocal<>();

    private volatile Object appender;
    private volatile Object rootLogger;

    public ConsoleTap(ConsoleBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isAttached() {
        return appender != null;
    }

    /**
     * Reads everything the server writes from now on. Returns false when the
     * logging classes are not there or the root logger is not a log4j core logger.
     */
    public synchronized boolean attach() {
        if (appender != null) {
            return true;
        }
        try {
            Class<?> coreLogger = Class.forName("org.apache.logging.log4j.core.Logger");
            Class<?> logManager = Class.forName("org.apache.logging.log4j.LogManager");
            Object root = logManager.getMethod("getRootLogger").invoke(null);
            if (!coreLogger.isInstance(root)) {
                return false;
            }

            Class<?> appenderType = Class.forName("org.apache.logging.log4j.core.Appender");
            Object proxy = Proxy.newProxyInstance(
                    appenderType.getClassLoader(),
                    new Class<?>[]{appenderType},
                    new AppenderHandler());

            coreLogger.getMethod("addAppender", appenderType).invoke(root, proxy);
            rootLogger = root;
            appender = proxy;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public synchronized void detach() {
        Object attached = appender;
        Object root = rootLogger;
        appender = null;
        rootLogger = null;
        if (attached == null || root == null) {
            return;
        }
        try {
            Class<?> appenderType = Class.forName("org.apache.logging.log4j.core.Appender");
            root.getClass().getMethod("removeAppender", appenderType).invoke(root, attached);
        } catch (Throwable ignored) {
            // Removal is best-effort.
        }
    }

    private final class AppenderHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();

            if ("append".equals(name) && args != null && args.length == 1) {
                capture(args[0]);
                return null;
            }

            if ("getName".equals(name)) {
                return APPENDER_NAME;
            }
            if ("isStarted".equals(name)) {
                return Boolean.TRUE;
            }
            if ("isStopped".equals(name)) {
                return Boolean.FALSE;
            }
            if ("ignoreExceptions".equals(name)) {
                return Boolean.TRUE;
            }
            if ("getState".equals(name)) {
                return startedState();
            }
            if ("equals".equals(name) && args != null && args.length == 1) {
                return proxy == args[0];
            }
            if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            }
            if ("toString".equals(name)) {
                return APPENDER_NAME;
            }

            // Everything else an Appender asks for gets an empty answer.
            return emptyAnswer(method.getReturnType());
        }
    }

    /** The neutral value for a call we do not act on. */
    private static Object emptyAnswer(Class<?> returnType) {
        if (!returnType.isPrimitive() || returnType == void.class) {
            return null;
        }
        if (returnType == boolean.class) return Boolean.FALSE;
        if (returnType == char.class) return '\u0000';
        if (returnType == long.class) return 0L;
        if (returnType == float.class) return 0f;
        if (returnType == double.class) return 0d;
        if (returnType == byte.class) return (byte) 0;
        if (returnType == short.class) return (short) 0;
        return 0;
    }

    private void capture(Object event) {
        if (event == null || Boolean.TRUE.equals(inside.get())) {
            return;
        }
        // Lines logged by the upload thread itself are not captured.
        if (UPLOAD_THREAD.equals(Thread.currentThread().getName())) {
            return;
        }

        inside.set(Boolean.TRUE);
        try {
            String text = message(event);
            if (text == null || text.isEmpty()) {
                return;
            }
            buffer.add(new ConsoleLine(timeOf(event), levelOf(event), text));
        } catch (Throwable ignored) {
            // A single bad event is lost rather than thrown into the server's
            // logging thread.
        } finally {
            inside.remove();
        }
    }

    private static String message(Object event) throws Exception {
        Object message = event.getClass().getMethod("getMessage").invoke(event);
        Object formatted = message == null ? null : message.getClass().getMethod("getFormattedMessage").invoke(message);

        StringBuilder line = new StringBuilder();
        if (formatted != null) {
            line.append(strip(formatted.toString()));
        }

        Object thrown = event.getClass().getMethod("getThrown").invoke(event);
        if (thrown instanceof Throwable) {
            Throwable error = (Throwable) thrown;
            if (line.length() > 0) {
                line.append(" \u2014 ");
            }
            line.append(error.getClass().getName());
            if (error.getMessage() != null) {
                line.append(": ").append(strip(error.getMessage()));
            }
        }

        return line.toString().trim();
    }

    private static String levelOf(Object event) {
        try {
            Object level = event.getClass().getMethod("getLevel").invoke(event);
            return level == null ? "INFO" : level.toString();
        } catch (Throwable t) {
            return "INFO";
        }
    }

    /**
     * Plain text: removes ANSI escape sequences, Minecraft format codes and
     * carriage returns, and turns line breaks into spaces.
     */
    static String strip(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            if (current == ESCAPE && i + 1 < text.length() && text.charAt(i + 1) == '[') {
                i++;
                while (i + 1 < text.length() && !Character.isLetter(text.charAt(i + 1))) {
                    i++;
                }
                i++;
                continue;
            }
            if (current == SECTION && i + 1 < text.length()) {
                i++;
                continue;
            }
            if (current == '\r') {
                continue;
            }
            clean.append(current == '\n' ? ' ' : current);
        }
        return clean.toString().trim();
    }

    private static long timeOf(Object event) {
        try {
            Object millis = event.getClass().getMethod("getTimeMillis").invoke(event);
            return millis instanceof Long ? (Long) millis : System.currentTimeMillis();
        } catch (Throwable t) {
            return System.currentTimeMillis();
        }
    }

    private static Object startedState() {
        try {
            Class<?> state = Class.forName("org.apache.logging.log4j.core.LifeCycle$State");
            return Enum.valueOf(state.asSubclass(Enum.class), "STARTED");
        } catch (Throwable t) {
            return null;
        }
    }
}
