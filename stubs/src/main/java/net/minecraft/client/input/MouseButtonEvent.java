// Stand-in for Minecraft's mouse click: position, button (0 left, 1 right) and Shift.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, boolean hasShiftDown) {
}
