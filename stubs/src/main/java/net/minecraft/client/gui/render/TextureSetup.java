// Stand-in for Minecraft's texture binding of a GUI element.
package net.minecraft.client.gui.render;

public class TextureSetup {
    private static final TextureSetup NO_TEXTURE = new TextureSetup();

    public static TextureSetup noTexture() {
        return NO_TEXTURE;
    }
}
