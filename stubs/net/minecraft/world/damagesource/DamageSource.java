// Stand-in for Minecraft's damage source: the cause of a death, told as "<name> <cause>".
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {

    private final String cause;

    public DamageSource(String cause) {
        this.cause = cause;
    }

    public Component getLocalizedDeathMessage(LivingEntity killed) {
        return Component.literal(killed.getName().getString() + " " + cause);
    }
}
