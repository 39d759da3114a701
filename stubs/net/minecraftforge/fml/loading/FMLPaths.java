// Stand-in for Forge's FMLPaths: the config folder is config/ under the working folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String folder;

    FMLPaths(String folder) {
        this.folder = folder;
    }

    public Path get() {
        return Paths.get(folder).toAbsolutePath();
    }
}
