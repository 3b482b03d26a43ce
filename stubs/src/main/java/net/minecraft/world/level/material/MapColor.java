// Plain stand-in for Minecraft's MapColor, written from the mod's calls; not the real class.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor f_283743_ = new MapColor(0x334CB2);
    public static final MapColor f_283869_ = new MapColor(0x6699D8);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
