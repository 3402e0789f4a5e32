// Stand-in for Minecraft's ValueInput: loaded entity data, read from a map.
package net.minecraft.world.level.storage;

import java.util.Map;

public record ValueInput(Map<String, String> values) {
    /**
     * Unlike Minecraft, this does not reject invalid characters.
     */
    public String getStringOr(String key, String fallback) {
        return values.getOrDefault(key, fallback);
    }
}
