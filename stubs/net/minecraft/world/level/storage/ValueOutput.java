// Stand-in for Minecraft's ValueOutput: saved entity data, kept in a map.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

public final class ValueOutput {
    public final Map<String, String> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }
}
