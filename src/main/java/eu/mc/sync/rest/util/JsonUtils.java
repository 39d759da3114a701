package eu.mc.sync.rest.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one place where the JSON mapper is configured.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static Gson createGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
