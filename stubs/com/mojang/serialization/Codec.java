// Stand-in for DataFixerUpper's Codec: only the string codec that a persistent data component names.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
    };
}
