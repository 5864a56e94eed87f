/*
 * Lets this mod check and stop another mod's trial music without a compile-time dependency, by
 * looking up that mod's manager class by name through reflection. loadMembers resolves the class,
 * its static current field and its static stopNow method once and caches them. isActive and
 * stopNow both go through loadMembers and return false or do nothing when the class is absent or a
 * reflective call fails.
 */
package com.zaldator.background_music_player.client;

import com.zaldator.background_music_player.BackgroundMusicPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TrialMusicCompat {
    private static final String MANAGER_CLASS = "com.zaldator.barrier_spell.client.sound.TrialMusicManager";
    private static Class<?> managerClass;
    private static Field currentField;
    private static Method stopNowMethod;
    /**
     * Set before the lookup is tried, so a failed lookup is never repeated; after that, a null
     * managerClass means the other mod cannot be used.
     */
    private static boolean lookupComplete;

    private TrialMusicCompat() {
    }

    public static boolean isActive() {
        if (!loadMembers() || currentField == null) {
            return false;
        }

        try {
            // A null current value means nothing is playing. isStopped is looked up on the value's
            // runtime class on every call, and any result other than Boolean.TRUE counts as
            // active.
            Object current = currentField.get(null);
            if (current == null) {
                return false;
            }

            Method isStopped = current.getClass().getMethod("isStopped");
            return !Boolean.TRUE.equals(isStopped.invoke(current));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    public static void stopNow() {
        if (!loadMembers() || stopNowMethod == null) {
            return;
        }

        try {
            stopNowMethod.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            BackgroundMusicPlayer.LOGGER.debug("Unable to stop BarrierSpell trial music.", e);
        }
    }

    private static boolean loadMembers() {
        if (lookupComplete) {
            return managerClass != null;
        }

        lookupComplete = true;
        try {
            // Passing false loads the class without running its static initialiser.
            managerClass = Class.forName(MANAGER_CLASS, false, TrialMusicCompat.class.getClassLoader());
            currentField = managerClass.getDeclaredField("current");
            currentField.setAccessible(true);
            stopNowMethod = managerClass.getMethod("stopNow");
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            managerClass = null;
            currentField = null;
            stopNowMethod = null;
            return false;
        }
    }
}
