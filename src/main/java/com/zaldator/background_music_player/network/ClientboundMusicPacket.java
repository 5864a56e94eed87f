/*
 * Carries background-music commands from server to client and dispatches them to the BgmPlayer
 * singleton. Every MusicAction uses one packet shape. The factory methods fill category, track
 * name and entityId for each command. encode and decode move these four fields in a fixed order,
 * and handle switches on the action on the main thread. entityId is overloaded: it holds an entity
 * id for PLAY and STOP, a mode for COMMAND_PLAY and -1 from the other factories. STRUCTURE_SYNC
 * reuses trackName for the structure id.
 */
package com.zaldator.background_music_player.network;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.music.MusicCategory;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundMusicPacket {

    public enum MusicAction {
        PLAY, STOP, FADE_OUT, COMMAND_PLAY, COMMAND_STOP_BLOCK, COMMAND_OPEN, STRUCTURE_SYNC
    }

    private final MusicAction action;
    private final MusicCategory category;
    private final String trackName;
    private final int entityId;

    public ClientboundMusicPacket(MusicAction action, MusicCategory category, String trackName, int entityId) {
        this.action = action;
        this.category = category;
        this.trackName = trackName;
        this.entityId = entityId;
    }

    /**
     * mode travels in the entityId field. 1 means a random track from all categories, 2 means
     * what the player's situation calls for, and any other value sets neither.
     */
    public static ClientboundMusicPacket commandPlay(MusicCategory category, String trackName, int mode) {
        return new ClientboundMusicPacket(MusicAction.COMMAND_PLAY, category, trackName, mode);
    }
    public static ClientboundMusicPacket commandStopBlock() {
        // handle reads neither category nor trackName for this action, so only the action matters
        // to the receiver; the same holds for commandOpen.
        return new ClientboundMusicPacket(MusicAction.COMMAND_STOP_BLOCK, MusicCategory.BIOME, null, -1);
    }
    public static ClientboundMusicPacket commandOpen() {
        return new ClientboundMusicPacket(MusicAction.COMMAND_OPEN, MusicCategory.BIOME, null, -1);
    }
    public static ClientboundMusicPacket structureSync(String structureId) {
        return new ClientboundMusicPacket(MusicAction.STRUCTURE_SYNC, MusicCategory.STRUCTURE, structureId, -1);
    }

    public static void encode(ClientboundMusicPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130068_(msg.category);
        // A presence flag comes before the track name so that a null name survives the round trip.
        // decode reads the flag first and yields null when it is false.
        buf.writeBoolean(msg.trackName != null);
        if (msg.trackName != null) buf.m_130070_(msg.trackName);
        buf.writeInt(msg.entityId);
    }

    public static ClientboundMusicPacket decode(FriendlyByteBuf buf) {
        MusicAction action = buf.m_130066_(MusicAction.class);
        MusicCategory category = buf.m_130066_(MusicCategory.class);
        String trackName = buf.readBoolean() ? buf.m_130277_() : null;
        int entityId = buf.readInt();
        return new ClientboundMusicPacket(action, category, trackName, entityId);
    }

    /**
     * The work is queued onto the main thread, and DistExecutor skips it on a dedicated server.
     * The packet is marked handled at once, before the queued work has run.
     */
    public static void handle(ClientboundMusicPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> {
                switch (msg.action) {
                    case PLAY ->
                        BgmPlayer.instance().playMusic(msg.category, msg.trackName, msg.entityId);
                    case STOP ->
                        BgmPlayer.instance().stopMusic(msg.category, msg.entityId);
                    case FADE_OUT ->
                        BgmPlayer.instance().fadeOut(msg.category);
                    case COMMAND_PLAY -> {
                        // Mode 1 or 2 sets exactly one flag. For example, commandPlay(cat, null,
                        // 2) gives randomFromAll false and byCurrentContext true, while -1 or 0
                        // leaves both false.
                        boolean randomFromAll = msg.entityId == 1;
                        boolean byCurrentContext = msg.entityId == 2;
                        BgmPlayer.instance().commandPlay(msg.category, msg.trackName, randomFromAll, byCurrentContext);
                    }
                    case COMMAND_STOP_BLOCK ->
                        BgmPlayer.instance().commandStopAndBlock();
                    case COMMAND_OPEN ->
                        BgmPlayer.instance().commandOpen();
                    case STRUCTURE_SYNC ->
                        BgmPlayer.instance().onServerStructureSync(msg.trackName);
                }
            }));
        ctx.get().setPacketHandled(true);
    }
}
