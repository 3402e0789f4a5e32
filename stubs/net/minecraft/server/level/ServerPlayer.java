// Stand-in for Minecraft's ServerPlayer: records the messages and packets it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final List<Component> messages = new ArrayList<>();
    public final Connection connection = new Connection();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /**
     * Messages are only kept in the list here, not sent to a client.
     */
    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public static final class Connection {
        public final List<Object> sent = new ArrayList<>();

        public void send(Object packet) {
            sent.add(packet);
        }
    }
}
