// Stand-in for the hosted chat-bridge backend, which can't be had here: plain HTTP on 127.0.0.1,
// speaking the backend's wire format (see README). Every request must carry "Bearer <token>".
// Standard input:  msg <authorId> <author> <text>  |  cmd <command...>  |  again (the last command, same id)
// A message or command is pushed to the open stream at once, otherwise kept for the polling endpoints.
// It prints every interaction batch, command result and console batch that arrives.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public final class Backend {

    private static final BlockingQueue<JsonObject> MESSAGES = new LinkedBlockingQueue<>();
    private static final BlockingQueue<JsonObject> COMMANDS = new LinkedBlockingQueue<>();
    private static OutputStream stream;
    private static String token;

    public static void main(String[] args) throws Exception {
        token = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", Backend::handle);
        server.start();
        Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(() -> push(null, ""), 15, 15, TimeUnit.SECONDS);
        System.out.println("backend on http://127.0.0.1:" + args[0] + "/v1, token " + token);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        JsonObject last = null;
        for (String line; (line = input.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 4);
            if (words[0].equals("msg") && words.length == 4) {
                JsonObject message = new JsonObject();
                message.addProperty("author", words[2]);
                message.addProperty("authorId", words[1]);
                message.addProperty("content", words[3]);
                offer(MESSAGES, "message", message);
            } else if (words[0].equals("cmd") && words.length > 1) {
                last = new JsonObject();
                last.addProperty("id", UUID.randomUUID().toString().substring(0, 8));
                last.addProperty("command", line.trim().substring(4));
                last.addProperty("issuedBy", "backend stand-in");
                offer(COMMANDS, "command", last);
            } else if (words[0].equals("again") && last != null) {
                offer(COMMANDS, "command", last);
            } else if (!line.isBlank()) {
                System.out.println("? msg <authorId> <author> <text> | cmd <command...> | again");
            }
        }
    }

    private static void offer(BlockingQueue<JsonObject> queue, String type, JsonObject item) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add(type, item);
        boolean pushed = push(null, event.toString());
        if (!pushed) {
            queue.add(item);
        }
        System.out.println((pushed ? "pushed: " : "kept for polling: ") + item);
    }

    /** Writes one line to the stream; with {@code replacement}, makes that the stream first. */
    private static synchronized boolean push(OutputStream replacement, String line) {
        if (replacement != null) {
            stream = replacement;
        }
        if (stream == null) {
            return false;
        }
        try {
            stream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            stream.flush();
            return true;
        } catch (IOException e) {
            stream = null;
            return false;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Accept-Encoding", "gzip");
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            System.out.println("401 for " + exchange.getRequestMethod() + " " + path);
            reply(exchange, 401, "{\"error\":\"invalid token\"}");
        } else if (path.endsWith("/stream")) {
            exchange.sendResponseHeaders(200, 0);
            push(exchange.getResponseBody(), "");
            System.out.println("stream connected");
        } else if (post && path.endsWith("/messages")) {
            System.out.println("interaction batch: " + body(exchange));
            reply(exchange, 200, "{}");
        } else if (path.endsWith("/messages") || path.endsWith("/commands")) {
            reply(exchange, 200, drain(path.endsWith("/messages") ? MESSAGES : COMMANDS, null));
        } else if (path.endsWith("/message")) {
            try {
                reply(exchange, 200, drain(MESSAGES, MESSAGES.poll(20, TimeUnit.SECONDS)));
            } catch (InterruptedException e) {
                reply(exchange, 503, "[]");
            }
        } else if (post && path.contains("/commands/")) {
            System.out.println("result of " + path.substring(path.lastIndexOf('/') + 1) + ": " + body(exchange));
            reply(exchange, 200, "{}");
        } else if (post && path.endsWith("/console")) {
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            System.out.println("console batch" + (encoding == null ? "" : " (" + encoding + ")") + ": " + body(exchange));
            reply(exchange, 200, "{}");
        } else {
            reply(exchange, 404, "{}");
        }
    }

    private static String drain(BlockingQueue<JsonObject> queue, JsonObject first) {
        JsonArray all = new JsonArray();
        for (JsonObject item = first != null ? first : queue.poll(); item != null; item = queue.poll()) {
            all.add(item);
        }
        return all.toString();
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
