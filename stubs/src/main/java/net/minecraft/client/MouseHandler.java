// Stand-in for Minecraft's mouse handler: the pointer in window pixels.
package net.minecraft.client;

public class MouseHandler {
    public double x, y;

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }
}
