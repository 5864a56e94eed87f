/*
 * Sends the server's home verdict and the player's home areas to the client. encode writes the
 * flag, a count and then five fields per area. decode reads them back in that same order and
 * rebuilds each HomeArea. handle stores the result in HomeDataManager's client cache, keyed by the
 * local player's UUID.
 */
package com.zaldator.background_music_player.network;

import com.zaldator.background_music_player.util.HomeDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundHomePacket {
    private final boolean inHome;
    private final List<HomeDataManager.HomeArea> areas;

    public ClientboundHomePacket(boolean inHome, List<HomeDataManager.HomeArea> areas) {
        this.inHome = inHome;
        // A null list becomes empty so encode can always take its size and loop over it.
        this.areas = areas != null ? areas : new ArrayList<>();
    }

    public static void encode(ClientboundHomePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inHome);
        buf.m_130130_(msg.areas.size());
        for (HomeDataManager.HomeArea area : msg.areas) {
            buf.m_130064_(area.pos1);
            buf.m_130064_(area.pos2);
            buf.m_130070_(area.name);
            buf.m_130077_(area.ownerUUID);
            buf.m_130085_(area.dimension);
        }
    }

    public static ClientboundHomePacket decode(FriendlyByteBuf buf) {
        boolean inHome = buf.readBoolean();
        int count = buf.m_130242_();
        List<HomeDataManager.HomeArea> areas = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Java evaluates these arguments left to right, so the reads follow encode's order:
            // pos1, pos2, name, owner, dimension. Swapping any two would misread this area and
            // every area after it.
            areas.add(new HomeDataManager.HomeArea(
                buf.m_130135_(), buf.m_130135_(),
                buf.m_130277_(), buf.m_130259_(), buf.m_130281_()
            ));
        }
        return new ClientboundHomePacket(inHome, areas);
    }

    public static void handle(ClientboundHomePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> {
                Minecraft mc = Minecraft.m_91087_();
                // Nothing is cached while mc.f_91074_ is null, because its m_20148_ supplies the
                // map key.
                if (mc.f_91074_ != null) {
                    HomeDataManager.setClientSync(mc.f_91074_.m_20148_(), msg.inHome, msg.areas);
                }
            }));
        ctx.get().setPacketHandled(true);
    }
}
