// Stand-in for Minecraft's Util: the millisecond clock (advanced by the host, 50 ms a tick) and the
// background executor (runs work on the calling thread).
package net.minecraft;

import java.util.concurrent.Executor;

public class Util {
    private static long millis = 1000L;

    /** getMillis */
    public static long m_137550_() {
        return millis;
    }

    public static void advanceMillis(long amount) {
        millis += amount;
    }

    /** backgroundExecutor */
    public static Executor m_183991_() {
        return Runnable::run;
    }
}
