/*
 * Runs the mod inside a scripted host and checks what each command reports. run takes commands
 * such as tick, click, key, type, mouse, world and menu, and returns the current screen's text;
 * Main.frame holds the blits and submitted elements of the latest frame. Main.start in load
 * registers the mod once for the whole class, so config values, the config file and the pointer
 * position carry over from one test to the next. Each test therefore starts on the title screen
 * that reset rebuilds with default settings. The Order on the first test makes it run first, so it
 * sees the state straight after loading.
 */
package org.fentabex.flying_fireflies_1_21_11;

import static net.minecraft.client.main.Main.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.joml.Matrix3x2f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

// Runs the mod as the start does, on a 480x270 screen. Settings screen rows: colour field and RGB y 15,
// Speed 39, Count 63, Glow Shape 87, Darken BG 111, Scale Min 135, Scale Max 159, Show in Inv 183,
// Reset 217, Save & Exit 241 (each 20 high, x 160 to 320); the title screen's "≡" at 456, 4.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FlyingFirefliesTest {
    private static final Path CONFIG = Path.of("config", "flying_fireflies_1_21_11-client.toml");
    private static RegisterKeyMappingsEvent keys;

    @BeforeAll
    static void load() throws IOException {
        // The file is deleted first so the first test can show that loading the mod writes it
        // again.
        Files.deleteIfExists(CONFIG);
        // The registration event is kept so the first test can read the category and mapping the
        // mod put into it.
        keys = Main.start();
    }

    // defaults again, and a fresh swarm (none fading yet) on a new title screen
    @AfterEach
    void reset() throws IOException {
        // A menu opened at count zero leaves no fireflies, so the swarm built after the reload
        // starts from nothing.
        Config.CLIENT.fireflyCount.set(0);
        run("menu");
        // Deleting the file and then loading the spec restores every setting from a freshly
        // written file, including any setting a test changed directly.
        Files.delete(CONFIG);
        Config.SPEC.load(CONFIG);
        run("menu");
    }

    // the number the report prints before a word
    private static int count(String report, String word) {
        // The first number followed by a space and the word wins; "350 sprites, 2450 quads" gives
        // 350 for "sprites". When nothing matches, the assertion fails and shows the whole report.
        Matcher m = Pattern.compile("(\\d+) " + word).matcher(report);
        assertTrue(m.find(), report);
        return Integer.parseInt(m.group(1));
    }

    /**
     * The poses come in blit order. Tests compare them index by index across frames, so they rely
     * on each index staying the same firefly.
     */
    private static List<Matrix3x2f> sprites() {
        return Main.frame.blits.stream().map(GuiGraphics.Blit::pose).toList();
    }

    @Test
    @Order(1)
    void loadingTheModRegistersConfigKeyAndMenuHandler() {
        assertTrue(Files.exists(CONFIG));
        assertEquals(List.of(Flying_fireflies_1_21_11.SETTINGS_CATEGORY), keys.categories);
        assertEquals(List.of(Flying_fireflies_1_21_11.SETTINGS_KEY), keys.mappings);
        KeyMapping.click(GLFW.GLFW_KEY_M);
        // The test consumes the click itself, so the tick below still reports the title screen and
        // not the settings.
        assertTrue(Flying_fireflies_1_21_11.SETTINGS_KEY.consumeClick());
        assertTrue(run("tick 1").startsWith("Title Screen: ≡\n350 sprites"));
    }

    @Test
    void titleScreenSwarmMovesAndIsDrawnInOneBatch() {
        run("tick 1");
        List<Matrix3x2f> before = sprites();
        String report = run("tick 5");
        assertEquals(350, count(report, "sprites"));
        for (int i = 0; i < 350; i++) assertNotEquals(before.get(i), sprites().get(i));
        // All 350 fireflies arrive as a single submitted element.
        assertEquals(1, Main.frame.elements.size());
        // This asks for at least seven quads for each firefly.
        assertTrue(count(report, "quads") >= 350 * 7, report);
    }

    @Test
    void darkenBackgroundFillsTheWholeScreen() {
        // The point 466, 10 falls inside the ≡ button and opens the settings.
        run("click 466 10");
        assertFalse(run("tick 1").contains("fill"));
        // Each left click on Darken BG adds 20%, so two clicks give 40%.
        run("click 240 120");
        assertTrue(run("click 240 120").contains("Darken BG: 40%"));
        // 40% of 255 is 102, which is 0x66, hence the alpha byte of the fill.
        assertTrue(run("tick 1").endsWith(", fill #66000000"));
    }

    @Test
    void leftClickCatchesAFireflyAndRightClickDoesNot() {
        for (String button : new String[] {" right", ""}) {
            run("tick 1");
            // Only a sprite below y 30 is taken, which keeps the click clear of the ≡ button row
            // at the top.
            Matrix3x2f at = sprites().stream().filter(p -> p.m21() > 30).findFirst().orElseThrow();
            run("click " + at.m20() + " " + at.m21() + button);
        }
        // Only the left click removes a firefly: 350 becomes 349.
        assertEquals(349, count(run("tick 1"), "sprites"));
    }

    @Test
    void inGameScreensShowFirefliesOnlyWithShowInInv() {
        run("world");
        // With a world loaded and no screen open, nothing is drawn.
        assertEquals(0, count(run("tick 1"), "sprites"));
        run("menu");
        run("click 466 10");
        assertTrue(run("click 240 190").contains("Show in Inv: ON"));
        run("click 240 250");
        assertTrue(run("world").startsWith("Game Menu"));
        assertEquals(350, count(run("tick 1"), "sprites"));
    }

    @Test
    void buttonAndKeyOpenSettingsAndSaveGoesBack() {
        assertTrue(run("click 466 10").startsWith("Firefly Settings"));
        assertTrue(run("click 240 250").startsWith("Title Screen"));
        run("world");
        run("key M");
        assertTrue(run("tick 1").startsWith("Firefly Settings"));
        assertTrue(run("click 240 250").startsWith("Game Menu"));
    }

    @Test
    void settingsStepWrapLockAndReset() {
        run("click 466 10");
        // A left click adds 50 (350 to 400), a right click subtracts 50, and Shift with a left
        // click adds 500 (350 to 850).
        assertTrue(run("click 240 70").contains("Count: 400"));
        assertTrue(run("click 240 70 right").contains("Count: 350"));
        assertTrue(run("click 240 70 shift").contains("Count: 850"));
        Config.CLIENT.fireflyCount.set(8000);
        // At the top value of 8000 a step up wraps to 0, and a step down from 0 wraps back to
        // 8000.
        assertTrue(run("click 240 70").contains("Count: 0"));
        assertTrue(run("click 240 70 right").contains("Count: 8000"));

        assertTrue(run("click 290 25").contains("RGB: ON"));
        run("click 170 25");
        // With RGB on, the colour field ignores typing and keeps the default.
        assertTrue(run("type #FF0000").contains("[#CCFF00]"));

        Config.CLIENT.colorHex.set("#123456");
        // These clicks change Speed, Glow Shape, Darken BG, Scale Min, Scale Max and Show in Inv,
        // so Reset has to restore all of them as well as the colour.
        for (int y : new int[] {45, 95, 120, 140, 165, 190}) run("click 240 " + y);
        assertTrue(run("click 240 225").contains("[#CCFF00] | RGB: OFF | Speed: 3.5 | Count: 350 | Glow Shape: ROUND"
                + " | Darken BG: 0% | Scale Min: 0.75 | Scale Max: 1.40 | Show in Inv: OFF"));
    }

    @Test
    void saveAndExitStoresTheTypedColourAndWritesTheFile() {
        run("click 466 10");
        run("click 170 25");
        run("type #FF0000");
        run("click 240 70"); // another setting before Save & Exit keeps the typed colour
        run("click 240 250");
        assertTrue(run("tick 1").endsWith("quads #FF0000"));
        // The values are overwritten before the reload, so the asserts below can only pass if the
        // file holds 400 and #FF0000.
        Config.CLIENT.fireflyCount.set(0);
        Config.CLIENT.colorHex.set("");
        Config.SPEC.load(CONFIG);
        assertEquals(400, Config.CLIENT.fireflyCount.get());
        assertEquals("#FF0000", Config.CLIENT.colorHex.get());
    }

    @Test
    void invalidHexDrawsTheDefaultColourAndRainbowDrawsMany() {
        // An empty or non-hex colour falls back to #CCFF00 when drawing.
        for (String hex : new String[] {"", "zzz"}) {
            Config.CLIENT.colorHex.set(hex);
            assertTrue(run("tick 1").endsWith("quads #CCFF00"));
        }
        Config.CLIENT.rainbowMode.set(true);
        String report = run("tick 1");
        // Rainbow mode must report at least two different colours.
        assertTrue(report.matches("(?s).*quads #\\w{6} #\\w{6}.*"), report);
    }

    @Test
    void squareGlowBuildsFewerQuadsThanRound() {
        run("tick 10");
        int round = count(run("tick 1"), "quads");
        Config.CLIENT.glowShape.set(Config.GlowShape.SQUARE);
        int square = count(run("tick 1"), "quads");
        // Round glow must build more than two extra quads for each firefly.
        assertTrue(round - square > 350 * 2, round + " round, " + square + " square");
    }

    @Test
    void fireflyMovingLeftIsDrawnMirrored() {
        run("mouse -500 -500");
        run("tick 1");
        List<Matrix3x2f> before = sprites();
        run("tick 1");
        List<Matrix3x2f> after = sprites();
        int left = 0;
        for (int i = 0; i < before.size(); i++) {
            // A negative m00 flips the x axis, which means the sprite is drawn mirrored.
            boolean mirrored = after.get(i).m00() < 0;
            if (mirrored != before.get(i).m00() < 0) continue; // turned at an edge
            // Mirrored sprites must have moved left (a smaller x translation), and unmirrored ones
            // right.
            assertEquals(mirrored, after.get(i).m20() < before.get(i).m20());
            if (mirrored) left++;
        }
        assertTrue(left > 0);
        run("mouse 0 0");
    }

    @Test
    void valuesWrapAndStayInBounds() {
        Config.CLIENT.speed.set(20.0);
        run("click 466 10");
        // Speed wraps from its top of 20.0 down to 0.1, and back up with a right click.
        assertTrue(run("click 240 45").contains("Speed: 0.1"));
        assertTrue(run("click 240 45 right").contains("Speed: 20.0"));
        // Darken BG wraps both ways between 0% and 100%.
        assertTrue(run("click 240 120 right").contains("Darken BG: 100%"));
        assertTrue(run("click 240 120").contains("Darken BG: 0%"));

        Config.CLIENT.scaleMin.set(1.4);
        // The Scale values do not wrap: Scale Min stays at 1.40 on a step up, at 0.10 on a step
        // down, and Scale Max stays at 5.00.
        assertTrue(run("click 240 140").contains("Scale Min: 1.40"));
        Config.CLIENT.scaleMin.set(0.1);
        assertTrue(run("click 240 140 right").contains("Scale Min: 0.10"));
        Config.CLIENT.scaleMax.set(5.0);
        assertTrue(run("click 240 165").contains("Scale Max: 5.00"));
    }
}
