// Stand-in for Minecraft's Brain: memories (some expiring) and the active activity; no behaviours run.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

public class Brain {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    private Activity activeActivity = Activity.IDLE;

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        memories.put(type, value);
        expiries.remove(type);
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        memories.put(type, value);
        expiries.put(type, ticks);
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
        expiries.remove(type);
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public void setActiveActivityToFirstValid(List<Activity> activities) {
        // This always takes the first activity without checking its memory needs, and throws on an
        // empty list, while Minecraft picks the first activity whose requirements hold.
        activeActivity = activities.get(0);
    }

    public Activity getActiveActivity() {
        return activeActivity;
    }

    public void tick() {
        for (MemoryModuleType<?> type : List.copyOf(expiries.keySet())) {
            long left = expiries.get(type) - 1;
            if (left <= 0) {
                eraseMemory(type);
            } else {
                expiries.put(type, left);
            }
        }
    }
}
