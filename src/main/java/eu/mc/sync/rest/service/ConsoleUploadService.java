package eu.mc.sync.rest.service;

import com.google.gson.Gson;

import eu.mc.sync.logic.model.rest.ConsoleBatchTO;
import eu.mc.sync.logic.services.console.ConsoleBuffer;
import eu.mc.sync.logic.services.console.LiveConsoleService;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Sends console batches to the live-console endpoint: a `POST` carrying the batch as JSON,
 * gzip-compressed once the body is large enough and the backend accepts it.
 *
 * <p>{@link #send} returns {@code true} for a delivered (or empty) batch and {@code false} for a
 * failure.
 */
public class ConsoleUploadService implements LiveConsoleService.Upload {

	private final PlatformAdapter platform;
	private final Gson gson;
	private final HttpConnectionService connections;
	private final HttpResponseReader responseReader;

	public ConsoleUploadService(
			PlatformAdapter platform,
			Gson gson,
			HttpConnectionService connections,
			HttpResponseReader responseReader) {
		this.platform = platform;
		this.gson = gson;
		this.connections = connections;
		this.responseReader = responseReader;
	}

	@Override
	public boolean send(ConsoleBuffer.Batch batch) {
		if (batch == null || batch.isEmpty()) return true; // Nothing to say is not a delivery failure.
		// After a rejected token no request is made, and each batch is reported undelivered while
		// the shared flag stays set.
		if (ApiErrorState.hasAuthenticationFailed()) return false;

		HttpURLConnection connection = null;

		try {
			URL url = new URI(ApiEndpoints.CONSOLE).toURL();
			connection = connections.createPostConnection(url);
			boolean compressed = write(connection, ConsoleBatchTO.of(batch.lines(), batch.dropped()));
			return handleResponse(connection, compressed);
		} catch (Exception e) {
			// Any failure counts as an undelivered batch.
			return false;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/** Writes the body, compressed once it is large enough. */
	private boolean write(HttpURLConnection connection, ConsoleBatchTO batch) throws Exception {
		byte[] body = gson.toJson(batch).getBytes(StandardCharsets.UTF_8);
		// A 1023-byte body goes up plain with a fixed length; a 1024-byte body is gzipped unless
		// compression has been disabled.
		boolean compress = body.length >= COMPRESS_THRESHOLD_BYTES
				&& ApiCapabilities.allowsCompressedRequests();

		if (compress) {
			connection.setRequestProperty("Content-Encoding", "gzip");
			connection.setChunkedStreamingMode(0); // Gzip size is unknown before it has been written.
		} else {
			// The declared length is the exact byte count, so exactly body.length bytes must
			// follow.
			connection.setFixedLengthStreamingMode(body.length);
		}

		OutputStream raw = connection.getOutputStream();

		try {
			if (compress) {
				GZIPOutputStream gzip = new GZIPOutputStream(raw);
				gzip.write(body);
				// finish writes the gzip trailer without closing; the underlying stream is closed
				// in the finally block.
				gzip.finish();
			} else {
				raw.write(body, 0, body.length);
			}
		} finally {
			raw.close();
		}

		return compress;
	}

	private boolean handleResponse(HttpURLConnection connection, boolean compressed) throws Exception {
		int status = connection.getResponseCode();
		// Observed before the status check, so the capabilities update on error responses too.
		ApiCapabilities.observe(connection);

		if (status >= 200 && status < 300) {
			responseReader.read(connection);
			return true;
		}

		responseReader.drainError(connection);

		// An uncompressed 400 or 415 falls through and leaves the compression setting alone.
		if (compressed && (status == 400 || status == 415)) {
			// The backend rejected the compressed body; further requests go up uncompressed.
			ApiCapabilities.disableCompressedRequests();
			return false;
		}

		if (status == 401) {
			ApiErrorState.markAuthenticationFailed();
			platform.logSevere("MC-Sync: the API token was rejected. The live console is off until "
					+ "the token in the configuration is corrected.");
		} else if (status == 404) {
			// Endpoint not available; the batch counts as undelivered without further action.
		}

		return false;
	}

	/** Request bodies below this size are sent uncompressed. */
	static final int COMPRESS_THRESHOLD_BYTES = 1024;
}
