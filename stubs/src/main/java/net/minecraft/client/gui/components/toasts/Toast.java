// Stand-in for Minecraft's Toast: a notification drawn at the top right until it says HIDE.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public interface Toast {
    /** TEXTURE */
    ResourceLocation f_94893_ = new ResourceLocation("textures/gui/toasts.png");
    Object NO_TOKEN = new Object();

    /** render */
    Visibility m_7172_(GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible);

    /** getToken */
    default Object m_7283_() {
        return NO_TOKEN;
    }

    /** width */
    default int m_7828_() {
        return 160;
    }

    /** height */
    default int m_94899_() {
        return 32;
    }

    enum Visibility {
        SHOW, HIDE
    }
}
