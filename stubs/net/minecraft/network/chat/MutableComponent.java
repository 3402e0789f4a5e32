// Stand-in for Minecraft's MutableComponent: a text with its arguments and style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final boolean translated;
    private final Object[] args;
    public final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, boolean translated, Object... args) {
        this.text = text;
        this.translated = translated;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style.add(format);
        return this;
    }

    @Override
    public String getString() {
        if (!translated) {
            return text;
        }
        String result = Language.getOrDefault(text);
        // Only bare %s markers are filled, in argument order; Minecraft also handles positional
        // %1$s markers and %% escapes.
        for (Object arg : args) {
            String value = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            result = result.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(value));
        }
        return result;
    }

    @Override
    public String toString() {
        return getString();
    }
}
