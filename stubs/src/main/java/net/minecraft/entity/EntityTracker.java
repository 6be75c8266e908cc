// Stand-in of Minecraft 1.12.2, not the game: keeps each packet sent for an entity instead of sending it.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class EntityTracker {

    private final Map<Entity, List<Object>> sent = new WeakHashMap<>();

    public void func_151247_a(Entity entity, Object packet) {
        getSentPackets(entity).add(packet);
    }

    public List<Object> getSentPackets(Entity entity) {
        return sent.computeIfAbsent(entity, e -> new ArrayList<>());
    }
}
