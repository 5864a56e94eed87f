// Stand-in for Minecraft's EntityArgument for players: @s, @p, @a, @r or a player name, resolved
// against the server's players when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument players() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String selector = reader.readUnquotedString();
        if (selector.isEmpty() || selector.startsWith("@") && !List.of("@s", "@p", "@a", "@r").contains(selector)) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '" + selector + "'");
        }
        return selector;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.getOnlinePlayers();
        List<ServerPlayer> found = switch (selector) {
            // @p yields the command's own player here, whereas Minecraft picks the player nearest
            // the command's position.
            case "@s", "@p" -> List.of(source.getPlayer());
            case "@a" -> online;
            case "@r" -> online.isEmpty() ? List.of() : List.of(online.get((int) (Math.random() * online.size())));
            // Names match case-sensitively here; Minecraft's player list matches them ignoring
            // case.
            default -> online.stream().filter(p -> p.m_36316_().getName().equals(selector)).toList();
        };
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
