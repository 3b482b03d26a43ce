package com.norvinor.mod.event;

import com.norvinor.mod.NorviNorMod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Queues spoken replies per entity so its lines never overlap.
 *
 * Each line waits until the entity's previous line has had time to be read; the gap after a line
 * grows with its word count, between a floor and a ceiling.
 */
public final class ReplyQueue {

    /** Word count assumed for a line of unknown length. */
    public static final int SHORT_LINE = 6;


    /** The floor. Even the shortest line waits this long first. */
    private static final int BASE_GAP = 30;

    /** ...plus this much per word. */
    private static final int TICKS_PER_WORD = 6;

    /** The ceiling. However long the line, the gap never exceeds this. */
    private static final int MAX_GAP = 240;

    /** A reserved turn that is never filled in lapses after this many ticks. */
    private static final int GIVE_UP = 900;

    /**
     * Pending turns are kept per entity UUID, oldest first. An empty deque is removed, so a key
     * here means something is still queued.
     */
    private static final Map<UUID, Deque<Ticket>> LINES = new HashMap<>();
    /**
     * Holds the server tick before which the entity's next line may not start.
     */
    private static final Map<UUID, Integer> QUIET_UNTIL = new HashMap<>();

    private ReplyQueue() {}

    /**
     * Reserves the entity's next turn. The line itself is filled in later via
     * {@link Ticket#ready}; until then it holds up every line queued after it.
     */
    public static Ticket open(Entity who) {
        Ticket ticket = new Ticket(now());
        LINES.computeIfAbsent(who.m_20148_(), k -> new ArrayDeque<>()).addLast(ticket);
        return ticket;
    }

    /** Is this one already holding a conversation that is not over yet? */
    public static boolean isBusy(Entity who) {
        Deque<Ticket> line = LINES.get(who.m_20148_());
        // An unfilled or cancelled turn still counts as busy until the tick handler removes it.
        return (line != null && !line.isEmpty()) || now() < QUIET_UNTIL.getOrDefault(who.m_20148_(), 0);
    }

    /**
     * Records that the entity has just spoken a line of the given word count outside the queue,
     * keeping its queue quiet until that line has had time to be read.
     */
    public static void spoke(Entity who, int words) {
        // For example, 5 words give 30 + 5 × 6 = 60 ticks, and 35 or more words reach the 240 cap.
        // Zero or negative counts are treated as one word. This replaces any quiet time already
        // set, even a later one.
        int gap = Math.min(MAX_GAP, BASE_GAP + Math.max(1, words) * TICKS_PER_WORD);
        QUIET_UNTIL.put(who.m_20148_(), now() + gap);
    }

    /** Optional small talk: dropped if the entity is already busy. */
    public static void chatter(Entity who, Runnable say) {
        // It is not queued, so a busy entity simply loses the line.
        if (!isBusy(who)) say(who, say, SHORT_LINE);
    }

    /**
     * Queues a line to run once the entity's earlier lines have finished.
     *
     * {@code words} is how long the line takes to read - it sets how long until the NEXT one may open,
     * so the line cannot land while the one before it is still on screen.
     */
    public static void say(Entity who, Runnable line, int words) {
        open(who).ready(line, words);
    }

    private static int now() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server the tick counts as 0.
        return server == null ? 0 : server.m_129921_();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || (LINES.isEmpty() && QUIET_UNTIL.isEmpty())) return;
        int now = now();

        // A copy is walked, since a line that runs may queue a reply for an entity not in LINES yet.
        Iterator<Map.Entry<UUID, Deque<Ticket>>> throughLines = new HashMap<>(LINES).entrySet().iterator();
        while (throughLines.hasNext()) {
            Map.Entry<UUID, Deque<Ticket>> entry = throughLines.next();
            Deque<Ticket> line = entry.getValue();

            // At most one line per entity is spoken per tick: dead heads are skipped within the
            // same pass, but the loop breaks after speaking.
            while (!line.isEmpty()) {
                Ticket head = line.peekFirst();
                // An unfilled head blocks its whole line until 900 ticks after it was opened.
                boolean dead = head.cancelled
                        || (head.action == null && now - head.opened > GIVE_UP);
                if (dead) { line.pollFirst(); continue; }

                // not filled in yet, or still quiet after the previous line - do not speak yet
                if (head.action == null || now < QUIET_UNTIL.getOrDefault(entry.getKey(), 0)) break;

                // The head is removed before running, so a failing action is not retried.
                line.pollFirst();
                try {
                    head.action.run();
                } catch (Exception e) {
                    NorviNorMod.LOG.error("A queued reply failed", e);
                }
                QUIET_UNTIL.put(entry.getKey(), now + Math.min(MAX_GAP, BASE_GAP + head.words * TICKS_PER_WORD));
                break;
            }

            if (line.isEmpty()) LINES.remove(entry.getKey());
        }

        // A quiet time is kept while the entity still has queued turns.
        QUIET_UNTIL.entrySet().removeIf(entry -> entry.getValue() <= now && !LINES.containsKey(entry.getKey()));
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // These maps are static and outlive a server, so they are cleared to keep a later server,
        // whose tick count starts over, from inheriting stale turns.
        LINES.clear();
        QUIET_UNTIL.clear();
    }

    /**
     * A reserved turn in an entity's queue. It is opened first and filled in with its action
     * once the line is known.
     */
    public static final class Ticket {
        private final int opened;
        private Runnable action;
        private int words;
        private boolean cancelled;

        private Ticket(int opened) {
            this.opened = opened;
        }

        /** Fills the turn, taking its length from the line's word count. */
        public void ready(Runnable action, String line) {
            // A null line counts as SHORT_LINE words, and trimming first stops leading spaces from
            // adding an empty word.
            ready(action, line == null ? SHORT_LINE : line.trim().split("\\s+").length);
        }

        public void ready(Runnable action, int words) {
            this.action = action;
            this.words = Math.max(1, words);
        }

        /** Drops this turn without speaking, so it no longer holds up the queue. */
        public void cancel() {
            // This only takes effect once this turn reaches the head of its queue. Until then the
            // entity still counts as busy.
            this.cancelled = true;
        }
    }
}
