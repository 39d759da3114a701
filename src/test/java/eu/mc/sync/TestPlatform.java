package eu.mc.sync;

import eu.mc.sync.platform.PlatformAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A platform for tests that keeps what is logged and broadcast. */
public class TestPlatform implements PlatformAdapter {

    public final List<String> info = new CopyOnWriteArrayList<>();
    public final List<String> severe = new CopyOnWriteArrayList<>();
    private final String token;

    public TestPlatform(String token) {
        this.token = token;
    }

    @Override
    public String getApiToken() {
        return token;
    }

    @Override
    public void logInfo(String message) {
        info.add(message);
    }

    @Override
    public void logSevere(String message) {
        severe.add(message);
    }

    @Override
    public void broadcast(String message) {
        info.add(message);
    }

    @Override
    public boolean getDevMode() {
        return false;
    }

    @Override
    public String getUpdateMode() {
        return "off";
    }
}
