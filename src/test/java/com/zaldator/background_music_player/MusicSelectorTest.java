/*
 * Drives the music selector screen by its button labels, on a host booted once with eight biome
 * tracks, one home track and a preferences file. open() uses the selector item and asserts that
 * the screen opened. labels() and button() read the screen's children in order, so the tests
 * depend on the order in which buttons are added. The main test covers picking a track, random
 * play, the three cycling toggles and the saved preferences. The second test checks the page
 * arrows at both ends of a list and on a one-page category.
 */
package com.zaldator.background_music_player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldator.background_music_player.client.BgmPlayer;
import com.zaldator.background_music_player.client.gui.MusicSelectorScreen;
import com.zaldator.background_music_player.init.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 10: the music selector screen, its pages and play buttons, the modes, and the saved preferences. */
class MusicSelectorTest {
    private static Path dir;
    private static GameHost host;

    @BeforeAll
    static void boot() {
        dir = TestGame.dir("selector");
        // Eight tracks at six per page give two pages: song1 to song6, then song7 and song8.
        for (int i = 1; i <= 8; i++) TestGame.track(dir, "biome", "song" + i, "track_30s");
        TestGame.track(dir, "home", "hearth", "track_30s");
        // Preferences from an earlier start: the notice was turned off; the mode name is unknown.
        TestGame.write(dir, "config/background_music_player/preferences.properties", "bgmMode=LOUD\nnotifyAutoSwitch=false\n");
        host = GameHost.boot(dir);
        host.tick(3);
    }

    private static void open() {
        host.hold(new ItemStack(ModItems.MUSIC_SELECTOR.get()));
        host.useItem();
        host.tick();
        assertInstanceOf(MusicSelectorScreen.class, host.minecraft.f_91080_);
    }

    private static List<String> labels() {
        return host.minecraft.f_91080_.children().stream().map(b -> b.getMessage().getString()).toList();
    }

    private static Button button(String label) {
        return host.minecraft.f_91080_.children().stream().filter(b -> b.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void theSelectorPlaysChosenAndRandomTracksAndCyclesAndSavesItsSettings() throws Exception {
        // The unknown mode LOUD falls back to MOD, while the saved notice setting stays off.
        assertEquals(BgmPlayer.BgmPlayMode.MOD, BgmPlayer.instance().getBgmMode());
        assertFalse(BgmPlayer.instance().isNotifyAutoSwitchEnabled());
        open();
        // The main page shows six category buttons, then the mode, random, loop and notice toggles
        // and Done, in this order.
        assertEquals(List.of("Battle", "Boss", "Home", "Biome", "Structure", "Item", "Music: Mod", "Random (all)",
                "Loop track: Off", "Track notice: Off", "Done"), labels());

        host.press("Biome");
        assertEquals(List.of("song1", "song2", "song3", "song4", "song5", "song6"), labels().subList(0, 6));
        host.press(">");
        assertEquals(List.of("song7", "song8", "Back", "<", ">"), labels().subList(0, 5));
        host.tick();
        assertTrue(host.lastFrame().texts().contains("Page 2 / 2"));
        host.press("song8");
        // Choosing a track closes the screen at once, and the track starts on the next tick.
        assertNull(host.minecraft.f_91080_);
        host.tick();
        assertEquals("biome/song8", TestGame.current());

        open();
        host.press("Home");
        // Random inside Home has only hearth to pick, so the result is certain.
        host.press("Random");
        host.tick();
        assertEquals("home/hearth", TestGame.current());
        open();
        host.press("Random (all)");
        host.tick();
        // Random over all categories may pick any track, so the test checks only that something
        // plays.
        assertTrue(TestGame.current() != null);

        open();
        host.press("Loop track: Off");
        host.press("Track notice: Off");
        // Cycling from Mod to Vanilla stops the mod's own track at once.
        host.press("Music: Mod");
        host.tick();
        assertNull(TestGame.current());
        assertTrue(labels().containsAll(List.of("Music: Vanilla", "Loop track: On", "Track notice: On")), labels().toString());
        // Vanilla music is started by hand so that the next step, from Vanilla to Off, can be seen
        // stopping it.
        host.minecraft.m_91397_().startPlaying();
        host.press("Music: Vanilla");
        host.tick();
        assertFalse(host.minecraft.m_91397_().isPlaying());
        // Off must stay silent, with no mod track starting during 200 ticks.
        host.tick(200);
        assertNull(TestGame.current());
        host.press("Music: Off");
        // The mode cycle wraps from Off back to Mod on the seventh button.
        assertEquals("Music: Mod", labels().get(6));
        // The file is written as the settings change, before Done is pressed, and holds MOD with
        // the notice turned on.
        String prefs = Files.readString(dir.resolve("config/background_music_player/preferences.properties"));
        assertTrue(prefs.contains("bgmMode=MOD") && prefs.contains("notifyAutoSwitch=true"), prefs);
        host.press("Done");
        assertNull(host.minecraft.f_91080_);
    }

    @Test
    void pageButtonsStopAtTheFirstAndLastPage() {
        open();
        host.press("Biome");
        // On page 1 the f_93623_ flag is false on < and true on >; the two flags swap on page 2.
        assertFalse(button("<").f_93623_);
        assertTrue(button(">").f_93623_);
        host.press(">");
        assertTrue(button("<").f_93623_);
        assertFalse(button(">").f_93623_);
        // Calling onPress directly on the last page's > must not move past page 2, as the labels
        // show.
        button(">").onPress();
        assertEquals(List.of("song7", "song8"), labels().subList(0, 2));
        host.press("Back");
        host.press("Home");
        // Home has one track, so its single page leaves the flag false on both arrows.
        assertFalse(button("<").f_93623_);
        assertFalse(button(">").f_93623_);
        host.closeScreen();
    }
}
