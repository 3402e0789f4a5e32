// Stand-in for Minecraft's Component: chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, true, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
