// Stand-in for Modrinth, which can't be reached here: HTTPS on 127.0.0.1:443 with a self-signed
// certificate for api.modrinth.com and cdn.modrinth.com, made by keytool into modrinth.p12 at the
// first start. It lists the jars of the folder it is given as releases of minecraft-sync (version
// from the file name, loader forge, the Minecraft version it is given, SHA-512 of each file),
// honouring the loaders and game_versions filters, and serves the files themselves.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Modrinth {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern VERSION = Pattern.compile("(\\d+(\\.\\d+)+)");

    private static File folder;
    private static String minecraft;

    public static void main(String[] args) throws Exception {
        folder = new File(args[0]);
        minecraft = args.length > 1 ? args[1] : "1.20.1";
        File keystore = new File("modrinth.p12");
        if (!keystore.exists()) {
            new ProcessBuilder("keytool", "-genkeypair", "-alias", "modrinth", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=api.modrinth.com", "-ext", "SAN=dns:api.modrinth.com,dns:cdn.modrinth.com",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit")
                    .inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/v2/project/minecraft-sync/version", Modrinth::versions);
        server.createContext("/files/", Modrinth::file);
        server.start();
        System.out.println("Modrinth on https://api.modrinth.com (127.0.0.1:443): releases in " + folder.getAbsolutePath()
                + " for Minecraft " + minecraft);
    }

    private static void versions(HttpExchange exchange) throws IOException {
        System.out.println("GET " + exchange.getRequestURI());
        String query = exchange.getRequestURI().getRawQuery();
        JsonArray versions = new JsonArray();
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (accepts(query, "loaders", "forge") && accepts(query, "game_versions", minecraft) && jars != null) {
            for (File jar : jars) {
                Matcher number = VERSION.matcher(jar.getName());
                if (!number.find()) {
                    continue;
                }
                JsonObject file = new JsonObject();
                file.addProperty("url", "https://cdn.modrinth.com/files/" + jar.getName());
                file.addProperty("filename", jar.getName());
                file.addProperty("primary", true);
                JsonObject hashes = new JsonObject();
                hashes.addProperty("sha512", sha512(jar));
                file.add("hashes", hashes);
                JsonObject version = new JsonObject();
                version.addProperty("version_number", number.group(1));
                version.addProperty("version_type", "release");
                version.add("loaders", JsonParser.parseString("[\"forge\"]"));
                version.add("game_versions", JsonParser.parseString("[\"" + minecraft + "\"]"));
                JsonArray files = new JsonArray();
                files.add(file);
                version.add("files", files);
                versions.add(version);
            }
        }
        reply(exchange, 200, versions.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Whether the filter {@code name} (a JSON array in the query) is absent or holds {@code value}. */
    private static boolean accepts(String query, String name, String value) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    String list = URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                    return JsonParser.parseString(list).getAsJsonArray().contains(JsonParser.parseString("\"" + value + "\""));
                }
            }
        }
        return true;
    }

    private static void file(HttpExchange exchange) throws IOException {
        System.out.println("GET " + exchange.getRequestURI());
        File jar = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (jar.isFile()) {
            reply(exchange, 200, Files.readAllBytes(jar.toPath()));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static String sha512(File jar) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(jar.toPath())));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
