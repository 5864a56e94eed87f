/*
 * Registers an operator-only command that sends a music packet to each selected player and reports
 * how many received it. The play branch gets one literal per MusicCategory, plus random and
 * context, and sits beside stop and open under a players target argument. Every executing node
 * hands send a packet built for that node and an action word that picks the feedback message key.
 */
package com.zaldator.background_music_player.command;

import com.zaldator.background_music_player.BackgroundMusicPlayer;
import com.zaldator.background_music_player.music.MusicCategory;
import com.zaldator.background_music_player.network.ClientboundMusicPacket;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * /background_music_player &lt;targets&gt; play &lt;category&gt; [track] | play random | play context | stop | open.
 * The server only forwards each action to the targets' clients, where BgmPlayer carries it out.
 */
public class BackgroundMusicCommand {

    /**
     * The method is not static, so the class must be registered on the event bus as an instance
     * for this handler to run.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> play = Commands.literal("play");
        // Each category's folderName is matched literally, so an unknown name such as jazz fails
        // parsing. The track argument is greedy and keeps the rest of the line, spaces included,
        // so a name like "first fight" arrives whole.
        for (MusicCategory category : MusicCategory.values()) {
            // Mode 0 plays the named track, or a random one of the category when no track is given.
            play.then(Commands.literal(category.folderName)
                    .executes(context -> send(context, ClientboundMusicPacket.commandPlay(category, null, 0), "play"))
                    .then(Commands.argument("track", StringArgumentType.greedyString())
                            .executes(context -> send(context, ClientboundMusicPacket.commandPlay(category,
                                    StringArgumentType.getString(context, "track"), 0), "play"))));
        }
        // Modes 1 and 2 carry BIOME as a placeholder category, as MusicSelectorScreen.playRandomAll does.
        play.then(Commands.literal("random")
                .executes(context -> send(context, ClientboundMusicPacket.commandPlay(MusicCategory.BIOME, null, 1), "play")));
        play.then(Commands.literal("context")
                .executes(context -> send(context, ClientboundMusicPacket.commandPlay(MusicCategory.BIOME, null, 2), "play")));

        // requires hides the whole tree from sources below permission level 2, so they see an
        // unknown-command error rather than a permission message.
        event.getDispatcher().register(Commands.literal(BackgroundMusicPlayer.MOD_ID)
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(play)
                        .then(Commands.literal("stop")
                                .executes(context -> send(context, ClientboundMusicPacket.commandStopBlock(), "stop")))
                        .then(Commands.literal("open")
                                .executes(context -> send(context, ClientboundMusicPacket.commandOpen(), "open")))));
    }

    private static int send(CommandContext<CommandSourceStack> context, ClientboundMusicPacket packet, String action)
            throws CommandSyntaxException {
        // getPlayers throws a CommandSyntaxException when the selector or name matches nobody, so
        // nothing is sent and Brigadier reports the error.
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        for (ServerPlayer player : targets) {
            // The same packet object goes out once per target, each time through a PLAYER
            // distributor bound to that one player.
            BackgroundMusicPlayer.NETWORK.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
        // The feedback key is commands.background_music_player plus the action word, with the
        // target count as its argument; the final true also broadcasts the message to other
        // operators.
        context.getSource().sendSuccess(() -> Component.m_237110_(
                "commands.background_music_player." + action, targets.size()), true);
        return targets.size();
    }
}
