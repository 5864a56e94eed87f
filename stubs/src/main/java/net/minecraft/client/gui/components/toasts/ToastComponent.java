// Stand-in for Minecraft's ToastComponent: the toasts on screen, each told how long it has been shown.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private final Minecraft minecraft;
    /** Each toast with the time it was first drawn (-1 before that). */
    private final Map<Toast, Long> toasts = new LinkedHashMap<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** addToast */
    public void m_94922_(Toast toast) {
        toasts.put(toast, -1L);
    }

    /** getToast: the queued or shown toast of this class with this token. */
    public <T extends Toast> T m_94926_(Class<? extends T> type, Object token) {
        for (Toast toast : toasts.keySet()) {
            if (type.isAssignableFrom(toast.getClass()) && toast.m_7283_().equals(token)) return type.cast(toast);
        }
        return null;
    }

    /** getMinecraft */
    public Minecraft m_94929_() {
        return minecraft;
    }

    /** getNotificationDisplayTimeMultiplier */
    public double m_264542_() {
        return 1.0;
    }

    public List<Toast> toasts() {
        return new ArrayList<>(toasts.keySet());
    }

    public void render(GuiGraphics graphics) {
        long now = Util.m_137550_();
        int y = 0;
        for (Toast toast : toasts()) {
            long shownAt = toasts.get(toast) < 0 ? now : toasts.get(toast);
            toasts.put(toast, shownAt);
            int x = minecraft.guiWidth - toast.m_7828_();
            graphics.translate(x, y);
            Toast.Visibility visibility = toast.m_7172_(graphics, this, now - shownAt);
            graphics.translate(-x, -y);
            if (visibility == Toast.Visibility.HIDE) toasts.remove(toast);
            y += toast.m_94899_();
        }
    }
}
