// Stand-in for Minecraft's Language: the translations the host loaded from the started mod's lang file.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> ENTRIES = new HashMap<>();

    public static void inject(Map<String, String> entries) {
        ENTRIES.putAll(entries);
    }

    public static String getOrDefault(String key) {
        return ENTRIES.getOrDefault(key, key);
    }
}
