// Stand-in for Minecraft's advancement: only its display, null for a hidden one.
package net.minecraft.advancements;

public class Advancement {

    private final DisplayInfo display;

    public Advancement(DisplayInfo display) {
        this.display = display;
    }

    public DisplayInfo getDisplay() {
        return display;
    }
}
