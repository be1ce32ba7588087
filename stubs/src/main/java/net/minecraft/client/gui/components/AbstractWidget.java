// Stand-in for Minecraft's widget base: position, size and label.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class AbstractWidget {
    private final int x, y, width, height;
    private final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /**
     * The hit test checks only the rectangle; the game's widgets also require being active and
     * visible.
     */
    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void onClick() {
    }

    public String label() {
        return message.text();
    }
}
