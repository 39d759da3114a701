package eu.mc.sync.platform;

import eu.mc.sync.logic.services.command.WhitelistFile;
import eu.mc.sync.logic.services.player.DiscordChatMutes;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Connects the shared core to a specific loader. The core talks to the server only through this
 * interface, and each loader module provides one implementation.
 */
public interface PlatformAdapter {

	/** The API token, or the empty string while it has not been configured yet. */
	String getApiToken();

	/** Writes an informational line to the server console. */
	void logInfo(String message);

	/** Writes an error line to the server console. */
	void logSevere(String message);

	/** Broadcasts a chat line to every online player. */
	void broadcast(String message);

	/** Whether developer mode is enabled. */
	boolean getDevMode();

	/** How an available update is handled; {@code install} by default. */
	default String getUpdateMode() {
		return "install";
	}

	/**
	 * Which commands this integration acts on. Defaults to {@code whitelist}; in {@code allow} mode the
	 * {@linkplain #getAllowedCommands allowlist} decides as well.
	 */
	default String getCommandMode() {
		return "whitelist";
	}

	/**
	 * The command names permitted when {@link #getCommandMode()} is {@code allow}. Empty by default.
	 */
	default String getAllowedCommands() {
		return "";
	}

	/** Whether the live-console bridge is enabled. On by default. */
	default boolean isLiveConsoleEnabled() {
		return true;
	}

	/**
	 * Where the mod remembers Discord users whose in-game chat has been muted. Kept in memory by
	 * default; a loader may override this with a persistent store.
	 */
	default DiscordChatMutes.Store muteStore() {
		// IN_MEMORY is one static instance, so every adapter that keeps this default shares the
		// same set of mutes.
		return DiscordChatMutes.IN_MEMORY;
	}

	/**
	 * Runs {@code command} at full console rights and reports the outcome.
	 *
	 * <p>Defaulted to {@linkplain CommandOutcome#unsupported() unsupported}; an adapter that can run
	 * a command overrides this.
	 */
	default CommandOutcome executeConsoleCommand(String command) {
		// Callers get this outcome rather than an exception, so they have to check it before
		// treating the command as run.
		return CommandOutcome.unsupported();
	}

	/** Names of the players online right now; empty by default. */
	default List<String> onlinePlayers() {
		// The default list is immutable, so callers must copy it before adding names.
		return Collections.emptyList();
	}

	/** Names on the whitelist, read from {@code whitelist.json} in the working directory. */
	default List<String> whitelistedPlayers() {
		// A relative path resolves against the process working directory, so a loader whose server
		// files live elsewhere needs to override this.
		return WhitelistFile.read(new File("whitelist.json"));
	}

	/** Player statistics as a JSON string, or the empty string when none are available. */
	default String playerStatistics() {
		return "";
	}

	/** A status summary of the server, or the empty string when none is available. */
	default String serverStatus() {
		return "";
	}

	/** The server icon, or the empty string when none is available. */
	default String serverIcon() {
		return "";
	}
}
