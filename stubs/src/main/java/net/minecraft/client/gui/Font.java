// Stand-in for Minecraft's font: nothing is drawn here.
package net.minecraft.client.gui;

public class Font {
}
