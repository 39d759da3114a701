package eu.mc.sync.update;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import eu.mc.sync.rest.util.UserAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Finds the newest MC-Sync release on Modrinth and downloads it. Only entries of the release
 * channel are considered.
 */
public final class ModrinthCatalog {

	static final String PROJECT_SLUG = "minecraft-sync";
	static final String API_BASE = "https://api.modrinth.com/v2";

	/**
	 * The host (and its subdomains) a download may be read from. Checked again after the connection
	 * is open, because redirects are followed.
	 */
	static final String ALLOWED_HOST = "modrinth.com";

	private static final String RELEASE = "release";

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 20000;

	/** Upper limit for a downloaded response. */
	static final int MAX_JAR_BYTES = 32 * 1024 * 1024;

	private final Gson gson;

	public ModrinthCatalog(Gson gson) {
		this.gson = gson;
	}

	/**
	 * The highest release Modrinth lists for the given loader and game version, or {@code null} when
	 * there is none.
	 */
	public AvailableUpdate findLatest(String loader, String minecraftVersion) throws IOException {
		// For the loader fabric the filter becomes loaders=%5B%22fabric%22%5D, the URL-encoded
		// form of ["fabric"].
		String url = API_BASE + "/project/" + PROJECT_SLUG + "/version"
				+ "?loaders=" + encodeJsonArray(loader)
				+ "&game_versions=" + encodeJsonArray(minecraftVersion);

		JsonArray versions = readArray(url);
		AvailableUpdate newest = null;

		for (JsonElement element : versions) {
			AvailableUpdate candidate = toUpdate(element);
			if (candidate == null) continue;
			// Only a strictly newer version replaces the current pick, so among equal versions the
			// entry listed first is kept.
			if (newest == null || candidate.getVersion().isNewerThan(newest.getVersion())) {
				newest = candidate;
			}
		}

		return newest;
	}

	/** The jar bytes for an update the caller has already chosen. */
	public byte[] download(AvailableUpdate update) throws IOException {
		HttpURLConnection connection = open(update.getDownloadUrl());
		try {
			int status = connection.getResponseCode();
			// Any status but 200 fails the download, including a redirect that was not followed.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Modrinth antwortete beim Herunterladen mit HTTP " + status);
			}
			// Checked after getResponseCode, when redirects have been followed and getURL names
			// the final address.
			requireAllowedDestination(connection);
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Re-checks the final destination after redirects, before the body is read.
	 */
	private static void requireAllowedDestination(HttpURLConnection connection) throws IOException {
		URI finalUri = URI.create(connection.getURL().toString());
		if (!isAllowedHost(finalUri)) {
			throw new IOException("The download was redirected off " + ALLOWED_HOST + " to " + finalUri
					+ " -- nothing was read.");
		}
	}

	private JsonArray readArray(String url) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Modrinth antwortete mit HTTP " + status);
			}
			requireAllowedDestination(connection);

			InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			try {
				return gson.fromJson(reader, JsonArray.class);
			} catch (JsonParseException e) {
				throw new IOException("Modrinth antwortete unlesbar: " + e.getMessage(), e);
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Null when the entry is not something we could install, or not a release. */
	static AvailableUpdate toUpdate(JsonElement element) {
		if (element == null || !element.isJsonObject()) return null;

		JsonObject version = element.getAsJsonObject();
		// Any other version_type is skipped, so only the release channel is ever offered.
		if (!RELEASE.equals(stringOrNull(version, "version_type"))) return null;

		ModVersion number = ModVersion.parse(stringOrNull(version, "version_number"));
		if (number == null) return null;

		JsonObject file = primaryFile(version);
		if (file == null) return null;

		String url = stringOrNull(file, "url");
		String fileName = stringOrNull(file, "filename");
		String sha512 = hash(file);

		// Without a URL, a file name and a SHA-512 hash the entry is not usable.
		if (url == null || fileName == null || sha512 == null) return null;

		return new AvailableUpdate(number, fileName, url, sha512);
	}

	/** The designated file if there is one, otherwise whatever is listed first. */
	private static JsonObject primaryFile(JsonObject version) {
		JsonElement filesNode = version.get("files");
		// An empty array returns here, which guarantees that files.get(0) below has an element.
		if (filesNode == null || !filesNode.isJsonArray() || filesNode.getAsJsonArray().size() == 0) {
			return null;
		}

		JsonArray files = filesNode.getAsJsonArray();
		for (JsonElement element : files) {
			if (!element.isJsonObject()) continue;
			JsonElement primary = element.getAsJsonObject().get("primary");
			// The first entry flagged primary wins; any later primary entries are ignored.
			if (primary != null && !primary.isJsonNull() && primary.getAsBoolean()) {
				return element.getAsJsonObject();
			}
		}

		// If the first entry is not an object the result is null, even when later entries are
		// objects.
		JsonElement first = files.get(0);
		return first.isJsonObject() ? first.getAsJsonObject() : null;
	}

	private static String hash(JsonObject file) {
		JsonElement hashesNode = file.get("hashes");
		if (hashesNode == null || !hashesNode.isJsonObject()) return null;
		return stringOrNull(hashesNode.getAsJsonObject(), "sha512");
	}

	private static String stringOrNull(JsonObject object, String field) {
		JsonElement element = object.get(field);
		if (element == null || element.isJsonNull()) return null;
		String value = element.getAsString();
		// Values are trimmed, and blank ones such as "  " count as absent.
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	/** Modrinth takes its filter lists as JSON arrays inside the query string. */
	private static String encodeJsonArray(String value) throws IOException {
		return URLEncoder.encode("[\"" + value + "\"]", StandardCharsets.UTF_8.name());
	}

	/**
	 * Whether a URI may be read from: it has to use {@code https} and point at the allowed host or
	 * one of its subdomains.
	 */
	static boolean isAllowedHost(URI uri) {
		String host = uri.getHost();
		// A URI without a host, or with any scheme but https, is refused.
		if (host == null || !"https".equalsIgnoreCase(uri.getScheme())) return false;
		String lower = host.toLowerCase(Locale.ROOT);
		// The leading dot matters: cdn.modrinth.com passes, notmodrinth.com does not.
		return lower.equals(ALLOWED_HOST) || lower.endsWith("." + ALLOWED_HOST);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection;
		try {
			URI uri = new URI(url);
			if (!isAllowedHost(uri)) {
				throw new IOException("Refusing to fetch an update from an address outside "
						+ ALLOWED_HOST + " over https: " + url);
			}
			connection = (HttpURLConnection) uri.toURL().openConnection();
		} catch (URISyntaxException e) {
			throw new IOException("Ungueltige Adresse: " + url, e);
		}
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("User-Agent", UserAgent.value());
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		// Redirects are followed here, which is why the final destination is checked again after
		// connecting.
		connection.setInstanceFollowRedirects(true);
		return connection;
	}

	private static byte[] readAll(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int read;
			while ((read = stream.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
				// Checked after every chunk, so at most MAX_JAR_BYTES plus one 8192-byte chunk is
				// buffered before aborting; exactly 33,554,432 bytes is still accepted.
				if (buffer.size() > MAX_JAR_BYTES) {
					throw new IOException("The response is larger than " + MAX_JAR_BYTES + " bytes");
				}
			}
			return buffer.toByteArray();
		} finally {
			// Closed even when the size limit aborts the read.
			stream.close();
		}
	}
}
