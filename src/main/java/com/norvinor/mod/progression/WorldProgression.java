package com.norvinor.mod.progression;

import com.norvinor.mod.config.NorviNorConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The per-world story state, stored in the overworld's SavedData.
 */
public class WorldProgression extends SavedData {

    /**
     * The storage key for this data. Renaming it leaves existing saves under the old key, and
     * every world starts a fresh state.
     */
    private static final String NAME = "norvinor_progression";

    /**
     * These are the defaults for a world with no saved data yet.
     */
    private Stage stage = Stage.ARRIVAL;
    private Ending ending = Ending.NONE;

    /** Corruption, from 0 up to the configured maximum. */
    private int corruption = 0;
    /** Diamonds mined so far. */
    private int diamondsMined = 0;
    /** Lapis offered so far. */
    private int lapisOffered = 0;
    /** Diamonds burned so far. */
    private int diamondsBurned = 0;

    /**
     * These are one-shot flags. Each is set to true by its mark method and never cleared in this
     * class.
     */
    private boolean peaceItemGranted = false;
    private boolean peaceRoomLooted = false;
    private boolean speedSaidW = false;
    private boolean firstLapisScene = false;
    private boolean firstBurnSpoken = false;
    /** Lapis burned so far. */
    private int lapisBurned = 0;
    /** Whether the lapis gag scene has already played. */
    private boolean lapisGagDone = false;
    /** Whether the ascension has already happened. */
    private boolean ascensionDone = false;
    /** Whether the boss has been defeated at least once. */
    private boolean bossDefeated = false;
    /** Whether the arena has been built. */
    private boolean arenaBuilt = false;
    /** Y level of the fountain, or MIN_VALUE if it hasn't been set yet. */
    private int fountainY = Integer.MIN_VALUE;
    /** The version the fountain was last built with; 0 if none was recorded. */
    private int fountainVersion = 0;
    /** Whether heaven has been built. */
    private boolean heavenBuilt = false;
    /** The shrine position, or null if it hasn't been set. */
    private BlockPos shrinePos = null;

    /** Mission bit flags. */
    public static final int MISSION_ARENA = 1;
    /**
     * Each mission is a distinct bit so they share one int. A new mission needs the next power of
     * two and must join ALL_MISSIONS to count towards completion.
     */
    public static final int MISSION_HEAVEN = 2;
    public static final int MISSION_LAPIS = 4;
    private static final int ALL_MISSIONS = MISSION_ARENA | MISSION_HEAVEN | MISSION_LAPIS;
    private int missions = 0;

    /**
     * This always goes through the server's overworld storage, so every dimension gets the same
     * instance. A fresh one is created when nothing is saved under NAME.
     */
    public static WorldProgression get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(WorldProgression::load, WorldProgression::new, NAME);
    }

    /**
     * Keys missing from older saves read as 0 or false, so fields added later start at their
     * defaults instead of failing.
     */
    public static WorldProgression load(CompoundTag tag) {
        WorldProgression data = new WorldProgression();
        // Stage and Ending are saved as ordinal(), so reordering either enum changes what existing
        // saves mean.
        data.stage = Stage.byId(tag.m_128451_("Stage"));
        data.ending = Ending.byId(tag.m_128451_("Ending"));
        data.corruption = tag.m_128451_("Corruption");
        data.diamondsMined = tag.m_128451_("DiamondsMined");
        data.diamondsBurned = tag.m_128451_("DiamondsBurned");
        data.lapisBurned = tag.m_128451_("LapisBurned");
        data.lapisOffered = tag.m_128451_("LapisOffered");
        data.peaceItemGranted = tag.m_128471_("PeaceItemGranted");
        data.peaceRoomLooted = tag.m_128471_("PeaceRoomLooted");
        data.speedSaidW = tag.m_128471_("SpeedSaidW");
        data.firstLapisScene = tag.m_128471_("FirstLapisScene");
        data.firstBurnSpoken = tag.m_128471_("FirstBurnSpoken");
        data.lapisGagDone = tag.m_128471_("LapisGagDone");
        data.ascensionDone = tag.m_128471_("AscensionDone");
        // an ascension or any ending also counts as the boss being beaten
        data.bossDefeated = tag.m_128471_("BossDefeated") || tag.m_128471_("AscensionDone")
                || Ending.byId(tag.m_128451_("Ending")) != Ending.NONE;
        data.arenaBuilt = tag.m_128471_("ArenaBuilt");
        // FountainY is only written when set, so its absence, not a zero, restores the MIN_VALUE
        // sentinel. A real height of 0 survives the round trip.
        data.fountainY = tag.m_128441_("FountainY") ? tag.m_128451_("FountainY") : Integer.MIN_VALUE;
        data.fountainVersion = tag.m_128451_("FountainVersion");
        data.heavenBuilt = tag.m_128471_("HeavenBuilt");
        // Bits outside ALL_MISSIONS are kept as loaded. allMissionsDone and missionsDone ignore
        // them.
        data.missions = tag.m_128451_("Missions");
        // Only ShrineX is checked, because save always writes Y and Z together with it.
        if (tag.m_128441_("ShrineX"))
            data.shrinePos = new BlockPos(tag.m_128451_("ShrineX"), tag.m_128451_("ShrineY"), tag.m_128451_("ShrineZ"));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Every key written here must be read back in load under the same name. A field left out
        // of either side resets on reload.
        tag.m_128405_("Stage", stage.ordinal());
        tag.m_128405_("Ending", ending.ordinal());
        tag.m_128405_("Corruption", corruption);
        tag.m_128405_("DiamondsMined", diamondsMined);
        tag.m_128405_("DiamondsBurned", diamondsBurned);
        tag.m_128405_("LapisOffered", lapisOffered);
        tag.m_128405_("LapisBurned", lapisBurned);
        tag.m_128379_("PeaceItemGranted", peaceItemGranted);
        tag.m_128379_("PeaceRoomLooted", peaceRoomLooted);
        tag.m_128379_("SpeedSaidW", speedSaidW);
        tag.m_128379_("FirstLapisScene", firstLapisScene);
        tag.m_128379_("FirstBurnSpoken", firstBurnSpoken);
        tag.m_128379_("LapisGagDone", lapisGagDone);
        tag.m_128379_("AscensionDone", ascensionDone);
        tag.m_128379_("BossDefeated", bossDefeated);
        tag.m_128379_("ArenaBuilt", arenaBuilt);
        if (fountainY != Integer.MIN_VALUE) tag.m_128405_("FountainY", fountainY);
        tag.m_128405_("FountainVersion", fountainVersion);
        tag.m_128379_("HeavenBuilt", heavenBuilt);
        tag.m_128405_("Missions", missions);
        if (shrinePos != null) {
            tag.m_128405_("ShrineX", shrinePos.m_123341_());
            tag.m_128405_("ShrineY", shrinePos.m_123342_());
            tag.m_128405_("ShrineZ", shrinePos.m_123343_());
        }
        return tag;
    }

    public Stage stage() {
        return stage;
    }

    /** Advance the stage; never moves backwards. Returns true when it actually changed. */
    public boolean advanceTo(Stage newStage) {
        if (stage.atLeast(newStage)) return false;
        stage = newStage;
        // The data is flagged for saving only when the stage actually moves.
        m_77762_();
        return true;
    }

    public Ending ending() {
        return ending;
    }

    /** Records the ending and moves to ENDING; returns true only the first time. */
    public boolean setEnding(Ending newEnding) {
        // NONE is rejected as a new ending. Once any ending is recorded, later calls change
        // nothing.
        if (ending != Ending.NONE || newEnding == Ending.NONE) return false;
        ending = newEnding;
        // The stage is set straight to ENDING without going through advanceTo.
        stage = Stage.ENDING;
        m_77762_();
        return true;
    }

    /** Lapis burned so far. */
    public int lapisBurned() {
        return lapisBurned;
    }

    /**
     * The count is added as given, with no sign or upper check, and the data is flagged even for
     * 0.
     */
    public void addLapisBurned(int count) {
        lapisBurned += count;
        m_77762_();
    }

    /** Current corruption, 0..max. */
    public int corruption() {
        return corruption;
    }

    /** Fraction of the way to full corruption, 0..1; always 0 while peaceful. */
    public float corruptionFraction() {
        if (isPeaceful()) return 0f;
        // Min caps the result when the stored value is above a lowered maximum: 150 with a max of
        // 100 gives 1. Normal case: 30 of 120 gives 0.25.
        return Math.min(1f, (float) corruption / NorviNorConfig.C.corruptionMax.get());
    }

    public void addCorruption(int amount) {
        // The value is clamped to 0..max: at 95 of 100, +10 gives 100 and -200 gives 0. Nothing is
        // flagged when the clamped value equals the current one.
        int max = NorviNorConfig.C.corruptionMax.get();
        int next = Math.max(0, Math.min(max, corruption + amount));
        if (next != corruption) {
            corruption = next;
            m_77762_();
        }
    }

    public void clearCorruption() {
        if (corruption != 0) {
            corruption = 0;
            m_77762_();
        }
    }

    /**
     * True once the stage has reached PEACEFUL_WORLD, unless the ending is CHAOS.
     */
    public boolean isPeaceful() {
        return stage.atLeast(Stage.PEACEFUL_WORLD) && ending != Ending.CHAOS;
    }

    /** Lapis offered so far. */
    public int lapisOffered() {
        return lapisOffered;
    }

    /**
     * This is unbounded, like addLapisBurned.
     */
    public void addLapisOffered(int count) {
        lapisOffered += count;
        m_77762_();
    }

    public int diamondsMined() {
        return diamondsMined;
    }

    /** Diamonds burned so far. */
    public int diamondsBurned() {
        return diamondsBurned;
    }

    public void addDiamondMined(int count) {
        diamondsMined += count;
        m_77762_();
    }

    public void addDiamondBurned(int count) {
        diamondsBurned += count;
        m_77762_();
    }

    /** How many more diamonds must be burned to reach the configured requirement. */
    public int diamondsRemainingForPeace() {
        // This is never negative: with 10 required and 12 burned it returns 0.
        return Math.max(0, NorviNorConfig.C.diamondsRequiredForPeace.get() - diamondsBurned);
    }

    public boolean peaceItemGranted() {
        return peaceItemGranted;
    }

    /**
     * Unlike the one-shot mark methods, this flags the data on every call, even when already set.
     */
    public void markPeaceItemGranted() {
        peaceItemGranted = true;
        m_77762_();
    }

    /** Returns true only the first time. */
    public boolean markSpeedSaidW() {
        if (speedSaidW) return false;
        speedSaidW = true;
        m_77762_();
        return true;
    }

    /** Returns true only the first time. */
    public boolean markArenaBuilt() {
        if (arenaBuilt) return false;
        arenaBuilt = true;
        m_77762_();
        return true;
    }

    public boolean arenaBuilt() {
        return arenaBuilt;
    }

    /** Y level of the fountain, or MIN_VALUE if it hasn't been set yet. */
    public int fountainY() {
        return fountainY;
    }

    /**
     * There is no sentinel check. Passing MIN_VALUE makes the fountain count as unset, and
     * FountainY is then left out of the save.
     */
    public void setFountainY(int y) {
        fountainY = y;
        m_77762_();
    }

    /** The version the fountain was last built with. */
    public int fountainVersion() {
        return fountainVersion;
    }

    public void setFountainVersion(int version) {
        fountainVersion = version;
        m_77762_();
    }

    /** Returns true only the first time. */
    public boolean markHeavenBuilt() {
        if (heavenBuilt) return false;
        heavenBuilt = true;
        m_77762_();
        return true;
    }

    /** The shrine position, or null if it hasn't been set. */
    public BlockPos shrinePos() {
        return shrinePos;
    }

    /**
     * Passing null clears the position, and the Shrine keys are then left out of the save.
     */
    public void setShrinePos(BlockPos pos) {
        shrinePos = pos;
        m_77762_();
    }

    public boolean peaceRoomLooted() {
        return peaceRoomLooted;
    }

    /**
     * This flags the data on every call, like markPeaceItemGranted.
     */
    public void markPeaceRoomLooted() {
        peaceRoomLooted = true;
        m_77762_();
    }

    /** Marks a mission done; returns true only the first time. */
    public boolean markMission(int mission) {
        // With a combined mask, any bit already set returns false without adding the rest:
        // ARENA|HEAVEN with ARENA done leaves HEAVEN unset. A mask of 0 always returns true and
        // changes nothing.
        if ((missions & mission) != 0) return false;
        missions |= mission;
        m_77762_();
        return true;
    }

    public boolean hasMission(int mission) {
        // With a combined mask, this is true if any one of its bits is set.
        return (missions & mission) != 0;
    }

    public boolean allMissionsDone() {
        // This is true only when every one of the three bits is set.
        return (missions & ALL_MISSIONS) == ALL_MISSIONS;
    }

    /** How many of the missions are done, 0..3. */
    public int missionsDone() {
        // Example: missions = 5 (ARENA and LAPIS) gives 2.
        return Integer.bitCount(missions & ALL_MISSIONS);
    }

    /** Whether the first lapis scene has played. */
    public boolean hasSeenFirstLapisScene() {
        return firstLapisScene;
    }

    /** Whether the ascension has happened. */
    public boolean hasAscended() {
        return ascensionDone;
    }

    /** Whether the boss has been defeated at least once. */
    public boolean bossDefeated() {
        return bossDefeated;
    }

    /** Marks the boss as defeated; does nothing if it already is. */
    public void markBossDefeated() {
        if (bossDefeated) return;
        bossDefeated = true;
        m_77762_();
    }

    /** Returns true only the first time. */
    public boolean markAscension() {
        if (ascensionDone) return false;
        ascensionDone = true;
        m_77762_();
        return true;
    }

    /** Returns true only the first time. */
    public boolean markLapisGag() {
        if (lapisGagDone) return false;
        lapisGagDone = true;
        m_77762_();
        return true;
    }

    /** True if the first lapis scene hadn't played yet — and marks it as played. */
    public boolean markFirstLapisScene() {
        if (firstLapisScene) return false;
        firstLapisScene = true;
        m_77762_();
        return true;
    }

    /** Returns true only the first time. */
    public boolean markFirstBurnSpoken() {
        if (firstBurnSpoken) return false;
        firstBurnSpoken = true;
        m_77762_();
        return true;
    }
}
