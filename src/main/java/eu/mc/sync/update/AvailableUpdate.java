package eu.mc.sync.update;

import java.util.Locale;

/**
 * A release on Modrinth picked out of the version listing: its version, file name, download URL
 * and the SHA-512 hash Modrinth published for the file.
 */
public final class AvailableUpdate {

	private final ModVersion version;
	private final String fileName;
	private final String downloadUrl;
	private final String sha512;

	public AvailableUpdate(ModVersion version, String fileName, String downloadUrl, String sha512) {
		this.version = version;
		this.fileName = fileName;
		this.downloadUrl = downloadUrl;
		// Lowercased with Locale.ROOT, so a hash given in uppercase still matches a lowercase hex
		// digest, whatever the default locale.
		this.sha512 = sha512 == null ? null : sha512.toLowerCase(Locale.ROOT);
	}

	public ModVersion getVersion() {
		return version;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/** Lowercase hex, or {@code null} when no hash was given. */
	public String getSha512() {
		return sha512;
	}

	@Override
	public String toString() {
		return "MC-Sync " + version + " (" + fileName + ")";
	}
}
