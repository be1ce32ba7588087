// Stand-in for Minecraft's client world: its presence is all the mod reads.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
