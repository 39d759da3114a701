package eu.mc.sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

/** The backend in tests, on the address the pom gives as mcsync.api.url; it records each request. */
public final class FakeBackend implements AutoCloseable {

    /** Every accepted request: "METHOD path body", gzip bodies unpacked. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Requests refused for their token. */
    public final AtomicInteger refused = new AtomicInteger();
    /** Statuses to answer next, by the last path segment, e.g. "/messages". */
    public final Map<String, Deque<Integer>> statuses = new ConcurrentHashMap<>();
    /** JSON objects waiting for GET /message(s). */
    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    public volatile boolean streamAllowed = true;

    private final HttpServer server;
    private volatile OutputStream stream;

    public FakeBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18765), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().set("Accept-Encoding", "gzip");
        if (!"Bearer test-token".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            refused.incrementAndGet();
            reply(exchange, 401, "{}");
            return;
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        requests.add(exchange.getRequestMethod() + " " + path + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        Integer planned = statuses.getOrDefault(path.substring(path.lastIndexOf('/')), new ArrayDeque<>()).poll();
        if (path.endsWith("/stream") && streamAllowed) {
            exchange.sendResponseHeaders(200, 0);
            stream = exchange.getResponseBody();
            return;
        }
        boolean get = exchange.getRequestMethod().equals("GET");
        StringBuilder waiting = new StringBuilder("[");
        try {
            String m = !get || path.endsWith("/commands") ? null
                    : path.endsWith("/message") ? messages.poll(1, TimeUnit.SECONDS) : messages.poll();
            for (; m != null; m = messages.poll()) {
                waiting.append(waiting.length() > 1 ? "," : "").append(m);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        reply(exchange, planned != null ? planned : path.endsWith("/stream") ? 503 : 200, get ? waiting + "]" : "{}");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Sends one event line down the open stream. */
    public void push(String line) throws IOException {
        stream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        stream.flush();
    }

    /** Closes the stream and refuses new ones. */
    public void dropStream() throws IOException {
        streamAllowed = false;
        stream.close();
    }

    public long count(String fragment) {
        return requests.stream().filter(request -> request.contains(fragment)).count();
    }

    /** Waits up to 20 seconds for the condition; false when it never held. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
