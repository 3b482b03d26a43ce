// Plain stand-in for Minecraft's RandomSource, written from the mod's calls; not the real class.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int m_188503_(int bound);

    double m_188500_();

    float m_188501_();

    boolean m_188499_();

    static RandomSource m_216327_() {
        return new Seeded(new Random().nextLong());
    }

    static RandomSource m_216335_(long seed) {
        return new Seeded(seed);
    }

    /** A java.util.Random with a seed: the same seed gives the same numbers. */
    final class Seeded implements RandomSource {
        private final Random random;

        public Seeded(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }
    }
}
