package eu.mc.sync.update;

import com.google.gson.Gson;

import eu.mc.sync.logic.BuildInfo;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Looks for a newer MC-Sync on Modrinth once per start, as {@code update.mode} says: {@code off}
 * never looks, {@code notify} only logs, {@code install} downloads the release, checks its
 * SHA-512 and puts it beside the running jar for the next restart. Nothing is ever thrown at the
 * server.
 */
public class UpdateService {

	static final String MODE_OFF = "off";
	static final String MODE_NOTIFY = "notify";

	private final PlatformAdapter platform;
	private final ModrinthCatalog catalog;

	public UpdateService(PlatformAdapter platform, Gson gson) {
		this.platform = platform;
		this.catalog = new ModrinthCatalog(gson);
	}

	public void checkInBackground() {
		final String mode = platform.getUpdateMode();
		if (MODE_OFF.equalsIgnoreCase(mode)) return;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					check(mode, runningJar());
				} catch (Exception e) {
					platform.logSevere("MC-Sync: the update check failed: " + e.getMessage());
				}
			}
		}, "mc-sync-update");
		thread.setDaemon(true);
		thread.start();
	}

	void check(String mode, File runningJar) throws Exception {
		BuildInfo build = BuildInfo.get();
		AvailableUpdate update = catalog.findLatest(build.getLoader(), build.getMinecraftVersion());
		ModVersion running = ModVersion.parse(build.getVersion());
		if (update == null || running != null && !update.getVersion().isNewerThan(running)) {
			logIfDevMode("MC-Sync " + build.getVersion() + " is up to date.");
			return;
		}
		if (MODE_NOTIFY.equalsIgnoreCase(mode)) {
			platform.logInfo(update + " is available on Modrinth; this server runs " + build.getVersion() + ".");
			return;
		}
		install(update, runningJar);
	}

	void install(AvailableUpdate update, File runningJar) throws Exception {
		if (runningJar == null) {
			platform.logInfo("MC-Sync does not run from a jar; " + update + " is not installed.");
			return;
		}

		byte[] jar = catalog.download(update);
		String sha512 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(jar));
		if (!sha512.equals(update.getSha512())) {
			platform.logSevere("MC-Sync: the download of " + update + " does not match its SHA-512 hash; it was not installed.");
			return;
		}

		File target = new File(runningJar.getParentFile(), update.getFileName());
		Files.write(target.toPath(), jar);
		if (!target.equals(runningJar)) {
			// The old jar goes when the server stops, so the next start loads only the new one.
			runningJar.deleteOnExit();
		}
		platform.logInfo(update + " was installed to " + target + "; it is loaded on the next restart.");
	}

	/** The jar this class was loaded from, or null when it was not loaded from a jar. */
	private static File runningJar() {
		try {
			File location = new File(UpdateService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.isFile() && location.getName().endsWith(".jar") ? location.getAbsoluteFile() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private void logIfDevMode(String message) {
		if (platform.getDevMode()) {
			platform.logInfo(message);
		}
	}
}
