package eu.mc.sync.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import eu.mc.sync.TestPlatform;
import eu.mc.sync.rest.util.JsonUtils;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Against the Modrinth stand-in, which the pom's hosts file puts on this machine. */
class UpdateServiceTest {

    static final TestPlatform PLATFORM = new TestPlatform("");
    static final UpdateService SERVICE = new UpdateService(PLATFORM, JsonUtils.createGson());

    @BeforeAll
    static void modrinth() throws Exception {
        Path releases = Files.createDirectories(Paths.get("releases"));
        Files.writeString(releases.resolve("mc-sync-1.1.0.jar"), "new build");
        Files.writeString(releases.resolve("mc-sync-0.9.0.jar"), "old build");
        standin.Modrinth.main(new String[]{"releases", "1.20.1"});
        System.setProperty("javax.net.ssl.trustStore", "modrinth.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    static File runningJar(String name) throws Exception {
        Path mods = Files.createDirectories(Paths.get("mods-" + name));
        return Files.writeString(mods.resolve("mc-sync-1.0.0.jar"), "running").toFile();
    }

    @Test
    void installPutsTheNewestReleaseBesideTheRunningJar() throws Exception {
        File running = runningJar("install");
        SERVICE.check("install", running);
        assertArrayEquals("new build".getBytes(), Files.readAllBytes(running.toPath().resolveSibling("mc-sync-1.1.0.jar")));
    }

    @Test
    void notifyOnlyLogsAndADownloadWithAnotherHashIsRefused() throws Exception {
        File running = runningJar("refused");
        SERVICE.check("notify", running);
        assertTrue(PLATFORM.info.contains("MC-Sync 1.1.0 (mc-sync-1.1.0.jar) is available on Modrinth; this server runs 1.0.0."));
        SERVICE.install(new AvailableUpdate(ModVersion.parse("1.1.0"), "mc-sync-1.1.0.jar",
                "https://cdn.modrinth.com/files/mc-sync-1.1.0.jar", "00"), running);
        assertFalse(running.toPath().resolveSibling("mc-sync-1.1.0.jar").toFile().exists());
        assertTrue(PLATFORM.severe.get(0).contains("does not match its SHA-512"), PLATFORM.severe::toString);
    }

    @Test
    void versionsCompareNumerically() {
        assertTrue(ModVersion.parse("1.10.0").isNewerThan(ModVersion.parse("1.9.9")));
        assertTrue(ModVersion.parse("v1.2.1-beta").isNewerThan(ModVersion.parse("1.2")));
        assertFalse(ModVersion.parse("1.2").isNewerThan(ModVersion.parse("1.2.0")));
        assertNull(ModVersion.parse("1.x"));
    }

    @Test
    void onlyUsableReleasesFromModrinthHostsOverHttpsAreTaken() {
        String file = "\"files\":[{\"url\":\"u1\",\"filename\":\"a.jar\",\"hashes\":{\"sha512\":\"AB\"}},"
                + "{\"url\":\"u2\",\"filename\":\"b.jar\",\"primary\":true,\"hashes\":{\"sha512\":\"CD\"}}]";
        AvailableUpdate update = ModrinthCatalog.toUpdate(JsonParser.parseString(
                "{\"version_type\":\"release\",\"version_number\":\"1.3.0\"," + file + "}"));
        assertEquals("b.jar cd", update.getFileName() + " " + update.getSha512());
        assertNull(ModrinthCatalog.toUpdate(JsonParser.parseString("{\"version_type\":\"beta\",\"version_number\":\"1.3.0\"," + file + "}")));
        assertNull(ModrinthCatalog.toUpdate(JsonParser.parseString(
                "{\"version_type\":\"release\",\"version_number\":\"1.3.0\",\"files\":[{\"url\":\"u\",\"filename\":\"a.jar\"}]}")));

        assertTrue(ModrinthCatalog.isAllowedHost(URI.create("https://cdn.modrinth.com/x.jar")));
        assertFalse(ModrinthCatalog.isAllowedHost(URI.create("http://cdn.modrinth.com/x.jar")));
        assertFalse(ModrinthCatalog.isAllowedHost(URI.create("https://evilmodrinth.com/x.jar")));
    }
}
