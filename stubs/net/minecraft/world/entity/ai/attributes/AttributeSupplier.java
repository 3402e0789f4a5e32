// Stand-in for Minecraft's AttributeSupplier: an entity type's base attribute values by name.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public final class AttributeSupplier {
    /**
     * Attributes are plain names here, unlike Minecraft's registered attribute holders.
     */
    public static final String MAX_HEALTH = "max_health";

    private final Map<String, Double> values;

    private AttributeSupplier(Map<String, Double> values) {
        this.values = values;
    }

    public double getValue(String attribute) {
        Double value = values.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return value;
    }

    public static final class Builder {
        private final Map<String, Double> values = new HashMap<>();

        public Builder add(String attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(Map.copyOf(values));
        }
    }
}
