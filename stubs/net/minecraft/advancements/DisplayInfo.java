// Stand-in for how Minecraft shows an advancement: only its title.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public class DisplayInfo {

    private final Component title;

    public DisplayInfo(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }
}
