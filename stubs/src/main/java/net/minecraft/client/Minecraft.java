// Stand-in for the Minecraft client: its screen, world, mouse and window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Window window = new Window();
    public final MouseHandler mouseHandler = new MouseHandler();
    public Screen screen;
    public ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /**
     * Unlike the game's, this never calls removed() on the old screen, nor grabs or releases the
     * mouse.
     */
    public void setScreen(Screen screen) {
        if (screen == null && level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) screen.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
