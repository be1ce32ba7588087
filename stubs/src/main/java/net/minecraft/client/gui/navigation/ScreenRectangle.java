// Stand-in for Minecraft's screen rectangle.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public record ScreenRectangle(int x, int y, int width, int height) {
    // bounding box of the transformed corners
    public ScreenRectangle transformMaxBounds(Matrix3x2f pose) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector2f p = pose.transformPosition(new Vector2f(i % 2 == 0 ? x : x + width, i < 2 ? y : y + height));
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        int left = (int) Math.floor(minX), top = (int) Math.floor(minY);
        return new ScreenRectangle(left, top, (int) Math.ceil(maxX) - left, (int) Math.ceil(maxY) - top);
    }

    // null where they do not overlap
    public ScreenRectangle intersection(ScreenRectangle other) {
        int left = Math.max(x, other.x), top = Math.max(y, other.y);
        int right = Math.min(x + width, other.x + other.width), bottom = Math.min(y + height, other.y + other.height);
        return left < right && top < bottom ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }
}
