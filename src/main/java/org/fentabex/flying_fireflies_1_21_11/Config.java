/*
 * Builds a NeoForge client config spec for a firefly effect and exposes its typed value handles
 * through static fields. The static initializer runs the builder once, pairing the spec with the
 * ClientConfig that holds the accessors, and every entry sits under a "general" section.
 */
package org.fentabex.flying_fireflies_1_21_11;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {
    public static final ModConfigSpec SPEC;
    public static final ClientConfig CLIENT;

    static {
        // configure calls the ClientConfig constructor with the builder and returns both the
        // filled object and the built spec, so SPEC and CLIENT describe the same entries.
        final Pair<ClientConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(ClientConfig::new);
        SPEC = specPair.getRight();
        CLIENT = specPair.getLeft();
    }

    public enum GlowShape { SQUARE, ROUND }

    public static class ClientConfig {
        public final ModConfigSpec.IntValue fireflyCount;
        public final ModConfigSpec.DoubleValue speed;
        public final ModConfigSpec.ConfigValue<String> colorHex;
        public final ModConfigSpec.BooleanValue rainbowMode; 
        public final ModConfigSpec.IntValue backgroundOpacity;
        public final ModConfigSpec.EnumValue<GlowShape> glowShape;
        public final ModConfigSpec.DoubleValue scaleMin;
        public final ModConfigSpec.DoubleValue scaleMax;
        public final ModConfigSpec.BooleanValue renderInInventory;

        ClientConfig(ModConfigSpec.Builder builder) {
            // push and pop bracket the entries under the "general" section, so pop must come after
            // the last define.
            builder.push("general");
            fireflyCount = builder.comment("Number of fireflies").defineInRange("fireflyCount", 350, 0, 8000);
            speed = builder.comment("Movement speed").defineInRange("speed", 3.5, 0.1, 20.0);
            // The color is a plain string with no format or range check.
            colorHex = builder.comment("Firefly color in HEX").define("color", "#CCFF00");
            rainbowMode = builder.comment("Enable Rainbow (RGB) mode").define("rainbowMode", false);
            backgroundOpacity = builder.comment("Background opacity %").defineInRange("backgroundOpacity", 0, 0, 100);
            glowShape = builder.comment("Shape").defineEnum("glowShape", GlowShape.ROUND);
            // scaleMin and scaleMax are each bounded to 0.1–5.0 on their own, and nothing here
            // ties one to the other.
            scaleMin = builder.comment("Min size").defineInRange("scaleMin", 0.75, 0.1, 5.0);
            scaleMax = builder.comment("Max size").defineInRange("scaleMax", 1.4, 0.1, 5.0);
            renderInInventory = builder.comment("Render in inventory").define("renderInInventory", false);
            builder.pop();
        }
    }
}
