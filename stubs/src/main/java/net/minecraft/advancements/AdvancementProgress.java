// Plain stand-in for Minecraft's AdvancementProgress, written from the mod's calls; not the real class.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of one advancement a player has; done when all are granted. */
public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> granted = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.criteria = advancement.criteria();
    }

    /** Returns true when the criterion was newly granted. */
    public boolean grant(String criterion) {
        return criteria.contains(criterion) && granted.add(criterion);
    }

    public boolean m_8193_() {
        return !criteria.isEmpty() && granted.containsAll(criteria);
    }

    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>(criteria);
        remaining.removeAll(granted);
        return remaining;
    }
}
