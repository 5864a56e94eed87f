/*
 * Boots a host with one biome and one home track and a client config that gives the notice a
 * 40-tick duration at x 20, y 30. It then watches the notice as settings are switched partway
 * through. The first notice appears as a toast. With toasts turned off, a replayed track draws one
 * text line at the configured spot, which clears after the duration. With always-visible turned
 * on, the text stays and no toast appears.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.config.BmpConfig;
import com.zaldator.background_music_player.music.MusicCategory;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 12: the now-playing notice, as a toast and as text at the configured position. */
class NowPlayingNoticeTest {

    @Test
    void noticeShowsAsAToastThenAsTextForItsDurationOrAlways() {
        Path dir = TestGame.dir("notice");
        TestGame.track(dir, "biome", "meadow", "track_30s");
        TestGame.track(dir, "home", "hearth", "track_30s");
        TestGame.client(dir, "[client]\nnowPlayingDuration = 40\nnowPlayingX = 20\nnowPlayingY = 30\n");
        GameHost host = GameHost.boot(dir);

        host.tick(2);
        // Within two ticks of boot the first track's toast is showing, and 40 more ticks clear it.
        assertEquals(1, host.minecraft.m_91300_().toasts().size());
        assertTrue(host.lastFrame().texts().contains("meadow"), host.lastFrame().texts().toString());
        host.tick(40);
        assertTrue(host.minecraft.m_91300_().toasts().isEmpty());

        BmpConfig.CLIENT.nowPlayingUseToast.set(false);
        BgmPlayer.instance().commandPlay(MusicCategory.HOME, "hearth", false, false);
        host.tick();
        // Exactly one text draw, at the configured x and y, in opaque white (0xFFFFFFFF as ARGB).
        assertEquals(List.of(new GuiGraphics.Drawn("text", "正在播放背景音乐：hearth", 20, 30, 0xFFFFFFFF)), texts(host));
        host.tick(40);
        assertTrue(texts(host).isEmpty());

        BmpConfig.CLIENT.nowPlayingAlwaysVisible.set(true);
        BgmPlayer.instance().commandPlay(MusicCategory.BIOME, "meadow", false, false);
        // 200 ticks is five times the duration, yet the always-visible text remains.
        host.tick(200);
        assertFalse(texts(host).isEmpty());
        assertTrue(host.minecraft.m_91300_().toasts().isEmpty());
    }

    private static List<GuiGraphics.Drawn> texts(GameHost host) {
        return host.lastFrame().drawn().stream().filter(d -> d.kind().equals("text")).toList();
    }
}
