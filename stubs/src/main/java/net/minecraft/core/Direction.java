// Plain stand-in for Minecraft's Direction, written from the mod's calls; not the real class.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final Vec3i normal;

    Direction(String name, int dx, int dy, int dz) {
        this.name = name;
        this.normal = new Vec3i(dx, dy, dz);
    }

    public int m_122429_() {
        return normal.m_123341_();
    }

    public int m_122430_() {
        return normal.m_123342_();
    }

    public int m_122431_() {
        return normal.m_123343_();
    }

    public Vec3i m_122436_() {
        return normal;
    }

    public String m_122433_() {
        return name;
    }

    public Axis m_122434_() {
        return m_122429_() != 0 ? Axis.X : m_122430_() != 0 ? Axis.Y : Axis.Z;
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The next horizontal direction turning clockwise seen from above. */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("No clockwise direction for " + name);
        };
    }

    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float m_122435_() {
        return switch (this) {
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case NORTH -> 180.0F;
            case EAST -> 270.0F;
            default -> 0.0F;
        };
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X, Y, Z;

        public boolean m_122479_() {
            return this != Y;
        }
    }

    public enum Plane implements Iterable<Direction> {
        /**
         * There is only HORIZONTAL here; Minecraft's Plane also has VERTICAL, which holds UP and
         * DOWN.
         */
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() {
            return List.of(NORTH, EAST, SOUTH, WEST).iterator();
        }
    }
}
