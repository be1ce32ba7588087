// Stand-in for Minecraft's game window: 1920x1080 pixels at GUI scale 4.
package com.mojang.blaze3d.platform;

public class Window {
    private static final int SCALE = 4;

    public int getWidth() {
        return 1920;
    }

    public int getHeight() {
        return 1080;
    }

    public int getGuiScaledWidth() {
        return getWidth() / SCALE;
    }

    public int getGuiScaledHeight() {
        return getHeight() / SCALE;
    }
}
