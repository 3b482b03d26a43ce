/*
 * Turns a player's chat line, or the bracketed tag at the end of a model reply, into a Plan, and
 * then carries that Plan out on the entity. understand lowercases the sentence and tests it
 * against word patterns in a fixed priority order, returning the first Plan that fits along with a
 * note that tells the model what happened. split and fromTag build a Plan from the reply's tag
 * instead. apply is the step that acts, and it takes a Plan from either path. HOME_MENTIONED is
 * shared across calls and keyed by player UUID, so a coordinate said shortly after a house was
 * mentioned can be saved as that player's home; forget clears it.
 */
package com.norvinor.mod.ai;

import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.ai.HouseBlueprint;
import com.norvinor.mod.entity.ai.NorviNorBuildGoal;
import com.norvinor.mod.progression.PlayerData;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Kai's body.
 *
 * <p>Maps what the player says, and the tag at the end of the model's reply, onto
 * what the entity can actually do.
 *
 * <p>The model may end its reply with a short, optional tag: {@code [LOOK east]},
 * {@code [GO x y z]}, {@code [STAY]}. The regexes below read the player's own words.
 */
public final class KaiOrders {

    /**
     * Three signed integers separated by a comma or space, with optional spaces around the
     * separator. The middle value allows at most four digits and the outer two at most seven, so
     * "100, 64, -200" yields the groups 100, 64 and -200. find() takes the first such run anywhere
     * in the text.
     */
    private static final Pattern COORDS = Pattern.compile(
            "(-?\\d{1,7})\\s*[, ]\\s*(-?\\d{1,4})\\s*[, ]\\s*(-?\\d{1,7})");
    /**
     * Matches a bracket that opens with one of the five words as a whole word, in any case,
     * followed by at most 40 non-bracket characters. Group 1 is the word and group 2 the raw
     * arguments, so "[go 10 64 -5]" gives "go" and " 10 64 -5".
     */
    private static final Pattern TAG = Pattern.compile(
            "\\[\\s*(LOOK|GO|COME|STAY|FOLLOW)\\b([^\\]]{0,40})\\]", Pattern.CASE_INSENSITIVE);

    // Remember when someone last mentioned a house.
    private static final Map<UUID, Long> HOME_MENTIONED = new ConcurrentHashMap<>();
    /**
     * 20 * 60 * 3 = 3600 ticks. A coordinate said within this window after a house mention, with
     * no verb, becomes the home.
     */
    private static final long HOME_CONTEXT_TICKS = 20L * 60 * 3;
    /**
     * The duration passed to every look order in apply.
     */
    private static final int LOOK_TICKS = 200;

    /**
     * Used with String.matches, which must match the whole string, so the leading and trailing .*
     * let the phrase sit anywhere and \b keeps it from starting mid-word. "take my sword" matches
     * through "my \w+".
     */
    private static final String GIVE =
            ".*\\b(take (this|it|these|them|that|all|everything|my \\w+)|have (this|it|these|that)"
                    + "|here you (go|are)|(this|these|it) (is|are) for you|i give you|i('ll| will) give you"
                    + "|hold (this|these|that)|keep (this|these|that))\\b.*";
    /**
     * The optional extra word lets "give my iron sword back" match: "my iron", then " sword", then
     * " back".
     */
    private static final String RETURN =
            ".*\\b(give (it|them|that|those|everything|all|my \\w+)( \\w+)? back|give me back|give back"
                    + "|return (my|the|it|them|everything)|i want (it|them|my \\w+) back)\\b.*";
    /**
     * Any run of the filler words may sit between the verb and the noun, so "build me a little
     * house" matches. The second alternative accepts "help me build" with no noun at all.
     */
    private static final String BUILD =
            ".*\\b(build|make)( (me|us|a|an|my|our|the|small|little|new|nice|quick))* (house|home|hut|shelter|cabin)\\b.*"
                    + "|.*\\bhelp me build\\b.*";
    /**
     * A lone "stay" does not match here because it needs "here", "there", "put" or "still" after
     * it. understand handles the one-word case separately through its bare check.
     */
    private static final String STAY =
            ".*\\b(stay( here| there| put| still)|wait (here|there|for me)"
                    + "|stop (moving|walking|following|there|here|right there)"
                    + "|don'?t move|stand still|freeze)\\b.*";

    /** Drop one speaker's state. */
    public static void forget(UUID id) { HOME_MENTIONED.remove(id); }

    /**
     * Everything here is static, so the class is never instantiated.
     */
    private KaiOrders() {}

    /** What the player asked her to do. */
    public record Plan(Kind kind, @Nullable BlockPos place, @Nullable Direction direction,
            boolean enter, String note) {}

    /**
     * apply reads direction for LOOK_DIRECTION and place for LOOK_PLACE, GO and COME. NONE carries
     * only the note and makes apply do nothing.
     */
    public enum Kind {
        LOOK_DIRECTION, LOOK_PLACE, LOOK_PLAYER, GO, COME, STAY, GIVE, RETURN, BUILD, NONE
    }

    /** Whether the sentence looks like something Kai is asked to do. */
    public static boolean isRequest(String heard) {
        // Locale.ROOT keeps the lowercasing the same on every system locale, so the lowercase
        // patterns still match.
        String s = heard.toLowerCase(Locale.ROOT);
        // STAY is not tested here, but MOVE_OR_LOOK covers "stay", "wait here", "don't move" and
        // "stand still". Any coordinate triple in the text also counts as a request.
        return s.matches(GIVE) || s.matches(RETURN) || s.matches(BUILD)
                || s.matches(MOVE_OR_LOOK) || COORDS.matcher(s).find();
    }

    /**
     * In the compass look forms the preposition part is optional, so both "look east" and "turn to
     * the west" match.
     */
    private static final String MOVE_OR_LOOK =
            ".*\\b((come|go|walk|get|head) (here|over here|to me|to my|to the|inside|in|home)"
                    + "|follow me|stay( here)?|wait here|don'?t move|stand still"
                    + "|(look|face|turn)( to( the)?| at( the)?)? (north|south|east|west)"
                    + "|look (up|down|at me))\\b.*";

    /**
     * Checks run in a fixed order and the first match returns: give, return, build, stay, a
     * direction to look, look at me, movement, and finally a known place to look at. A sentence
     * that fits several patterns takes the earliest. Even when the result is NONE, the call may
     * timestamp a home mention or save a coordinate through PlayerData.setHome.
     */
    public static Plan understand(ServerPlayer player, NorviNorEntity kai, String heard) {
        String s = heard.toLowerCase(Locale.ROOT);
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();

        // remember a house being mentioned
        boolean talksAboutHome = s.matches(".*\\b(house|home|base|hut|cabin)\\b.*");
        // The time comes from level.m_46467_(), keyed by player.m_20148_(). A later mention
        // overwrites the earlier one.
        if (talksAboutHome) HOME_MENTIONED.put(player.m_20148_(), now);

        // Null when the sentence holds no three-number run.
        BlockPos stated = coords(s);
        // a stated place becomes their house when the house is mentioned now, or was
        // mentioned moments ago and no movement verb is used.
        Long mentionedAt = HOME_MENTIONED.get(player.m_20148_());
        // verbDriven differs from movement below: it includes look and face but not get, enter or
        // follow. So "look at 10 64 5" said just after a house mention is not saved as home.
        boolean verbDriven = s.matches(".*\\b(come|go|walk|run|head|move|look|face)\\b.*");
        // && binds tighter than ||, so this reads: a coordinate was given, and either the house is
        // mentioned in this sentence, or no verb is used and the last mention is under 3600 ticks
        // old. With "my house" said at tick 1000, "100 64 200" at tick 2000 sets the home, but at
        // tick 5000 it does not.
        if (stated != null && (talksAboutHome || !verbDriven
                && mentionedAt != null && now - mentionedAt < HOME_CONTEXT_TICKS)) {
            PlayerData.setHome(player, stated);
            NorviNorMod.LOG.info("Kai now knows {}'s house is at {}.",
                    player.m_36316_().getName(), stated);
        }
        // Read after the possible setHome, so a home stated in this same sentence is the one
        // returned.
        BlockPos home = home(player);
        // From here on a coordinate equal to the home counts as talk about the house. That turns a
        // GO into an inside walk and changes the note wording.
        if (stated != null && stated.equals(home)) talksAboutHome = true;

        boolean movement = s.matches(".*\\b(come|go|walk|run|get|head|enter|move|follow)\\b.*");
        boolean sight = s.matches(".*\\b(look|face|turn|see|watch)\\b.*");
        boolean capable = kai.canTakeOrders();
        // kai.m_20270_(player) is compared with KaiHands.REACH. When the check fails, GIVE, RETURN
        // and BUILD become a COME towards the player.
        boolean withinReach = kai.m_20270_(player) <= KaiHands.REACH;

        // Refusals come in a set order: isBoss, then empty hands, then a stack KaiHands.isOurs
        // claims, and only then reach. The GIVE Plan carries no item, so apply reads the held
        // stack again.
        if (s.matches(GIVE)) {
            ItemStack held = player.m_21205_();
            if (kai.isBoss()) return new Plan(Kind.NONE, null, null, false, busy());
            if (held.m_41619_()) return new Plan(Kind.NONE, null, null, false,
                    "- They said to take something, but their hands are empty. Point that out.\n");
            if (KaiHands.isOurs(held)) return new Plan(Kind.NONE, null, null, false,
                    "- They offered you " + held.m_41786_().getString()
                            + ". You will not take it: tell them to keep it, they will need it.\n");
            // Even when canTakeOrders is false this still returns COME, only with the refusal
            // note. apply then checks canTakeOrders again and does not move.
            if (!withinReach) return new Plan(Kind.COME, player.m_20183_(), null, false,
                    capable ? "- They want to hand you something but you are too far away to take it. "
                            + "You are walking over; tell them to give it to you when you get there.\n" : busy());
            return new Plan(Kind.GIVE, null, null, false, takingNote(held) + "\n");
        }

        if (s.matches(RETURN)) {
            // KaiHands.describe runs here, before apply calls returnAll, so the note lists what
            // the pack held when the sentence was parsed.
            if (kai.pack().m_7983_()) return new Plan(Kind.NONE, null, null, false,
                    "- They want their things back, but you are not holding anything of theirs.\n");
            if (!withinReach) return new Plan(Kind.COME, player.m_20183_(), null, false,
                    capable ? "- They want their things back. You are walking over to hand them back.\n" : busy());
            return new Plan(Kind.RETURN, null, null, false,
                    "- They asked for their things back and you have given them everything: "
                            + KaiHands.describe(kai.pack()) + ".\n");
        }

        if (s.matches(BUILD)) {
            // Only BUILD refuses up front when she cannot take orders. GIVE and RETURN check only
            // for the walk over.
            if (!capable) return new Plan(Kind.NONE, null, null, false, busy());
            if (!withinReach) return new Plan(Kind.COME, player.m_20183_(), null, false,
                    "- They want you to build them a house. You are walking over first.\n");
            // Planned with all three extras set to false only to learn solidNeeded. apply plans
            // again with the glass, door and torch counts, so the two blueprints can differ.
            HouseBlueprint houseBlueprint = HouseBlueprint.plan(level, player.m_20183_(),
                    player.m_6350_(), false, false, false);
            int bank = KaiHands.count(kai.pack(), KaiHands::isBuildingBlock);
            // For example, a house needing 60 blocks with 45 in the pack asks the player for 15
            // more.
            if (bank < houseBlueprint.solidNeeded()) return new Plan(Kind.NONE, null, null, false,
                    "- They want you to build them a house right in front of them. "
                            + "A house there takes " + houseBlueprint.solidNeeded()
                            + " solid blocks and you only have " + bank + ". Ask them for "
                            + (houseBlueprint.solidNeeded() - bank)
                            + " more - they can hold them and say take this, right-click you with them, "
                            + "or throw them to you. Glass makes windows, a door makes a door, "
                            + "a torch lights it.\n");
            return new Plan(Kind.BUILD, null, null, false,
                    "- You are building them a small house right now, in front of them, with the "
                            + "blocks they gave you. Say you are starting.\n");
        }

        // a bare "stop", "wait" or "stay" also means stand still.
        String bare = s.replaceAll("[^a-z' ]", "").strip();
        // bare keeps only lowercase letters, apostrophes and spaces, then trims, so "Stop!"
        // becomes "stop" and counts, while "stop it" only counts if STAY matches. A come, go,
        // walk, run or head word cancels the stay, so "stop and come here" is handled as movement.
        if ((s.matches(STAY)
                || bare.equals("stop") || bare.equals("wait") || bare.equals("stay"))
                && !s.matches(".*\\b(come|go|walk|run|head)\\b.*")) {
            return new Plan(Kind.STAY, null, null, false,
                    capable ? "- They told you to stay. You are standing still where you are now.\n" : busy());
        }

        Direction dir = direction(s);
        // A direction means looking when a sight word is present or no movement word is. "go east"
        // skips this branch and may become a walk further down.
        if (dir != null && (sight || !movement)) {
            // look at the real world: what is actually down that way.
            String scene = dir.m_122434_().m_122479_()
                    ? Surroundings.describeDirection(level, kai.m_146892_(), dir)
                    : "- You are looking " + dir.m_122433_() + " now.\n";
            return new Plan(Kind.LOOK_DIRECTION, null, dir, false, scene);
        }

        // Reached only when no direction fit above, which is how "look at me" gets here.
        if (sight && s.matches(".*\\blook at me\\b.*|.*\\bface me\\b.*"))
            return new Plan(Kind.LOOK_PLAYER, null, null, false,
                    "- You have turned to look straight at them.\n");

        if (movement) {
            // "come here" means to them, unless a place or their house was named.
            if (s.matches(".*\\b(here|to me|over here|follow me|with me)\\b.*") && stated == null && !talksAboutHome)
                return new Plan(Kind.COME, player.m_20183_(), null, false,
                        capable ? "- They called you over. You are walking to them now.\n" : busy());

            // A stated coordinate wins over the home. When both are null, the unknown-house note
            // below is used.
            BlockPos place = stated != null ? stated : talksAboutHome ? home : null;
            if (place != null) {
                // A walk to the home always goes inside. A plain coordinate goes inside only when
                // in, inside, into or enter appears.
                boolean inside = talksAboutHome
                        || s.matches(".*\\b(in|inside|into|enter)\\b.*");
                String whose = talksAboutHome ? "Their house" : "The place they want you to go";
                return new Plan(Kind.GO, place, null, inside,
                        capable
                                ? Surroundings.describePlace(level, kai.m_20182_(), place, whose)
                                        + "- You are walking there now"
                                        + (inside ? " and going inside" : "")
                                        + ". Say you are on your way.\n"
                                : busy());
            }
            // Reached when the house was mentioned but home() found nothing.
            if (talksAboutHome) return new Plan(Kind.NONE, null, null, false,
                    "- They want you to come to their house, but you do not know where it is. "
                            + "Ask them for its coordinates - they can see them by pressing F3.\n");
            // A compass direction with a walking verb, not said about the speaker,
            // sends her 16 blocks that way.
            if (dir != null && dir.m_122434_().m_122479_()
                    && s.matches(".*\\b(go|walk|head|run|move)( to( the)?)? (north|south|east|west)\\b.*")
                    && !s.matches(".*\\b(i|i'm|im|i'll|we|we're|we'll)\\b.*")) {
                // The 16 blocks are measured from kai's own m_20183_ position, not the player's.
                // The pronoun check above skips sentences that describe the speaker, such as "i'll
                // go north".
                BlockPos ahead = kai.m_20183_().m_5484_(dir, 16);
                return new Plan(Kind.GO, ahead, null, false,
                        capable ? "- You are walking " + dir.m_122433_() + " now, as they asked.\n" : busy());
            }
        }

        // Otherwise look towards a named place or their house.
        BlockPos knownTarget = stated != null ? stated : talksAboutHome ? home : null;
        // Reached when no earlier branch returned, for example a coordinate said with no verb.
        if (knownTarget != null) {
            String where = talksAboutHome ? "Their house" : "The place they mean";
            return new Plan(Kind.LOOK_PLACE, knownTarget, null, false,
                    Surroundings.describePlace(level, kai.m_20182_(), knownTarget, where)
                            + "- You are looking towards it now.\n");
        }
        if (talksAboutHome) return new Plan(Kind.NONE, null, null, false,
                "- They are talking about their house. You do not know where it is and "
                        + "cannot see it; say so and ask where it is. Do not describe it.\n");
        // An empty note with NONE: apply does nothing and the model is told nothing extra.
        return new Plan(Kind.NONE, null, null, false, "");
    }

    /** What she says while taking what they hand her -- honest about what she does with it. */
    private static String takingNote(ItemStack itemStack) {
        // The text is the count followed by the lowercased name, with no trailing newline; the
        // GIVE branch appends one. The note only describes the hand-over, which happens later in
        // apply through KaiHands.receive.
        String all = itemStack.m_41613_() + " "
                + itemStack.m_41786_().getString().toLowerCase(Locale.ROOT);
        if (itemStack.m_150930_(Items.f_42415_) || itemStack.m_150930_(Items.f_41959_)) return "- They just handed you " + all
                    + ". You burned it in your hand the moment you touched it, as every diamond "
                    + "should be. You are pleased.";
        if (itemStack.m_150930_(Items.f_42534_) || itemStack.m_150930_(Items.f_41854_)) return "- They just gave you " + all
                    + ". Lapis. It pleases you deeply; thank them.";
        return "- They just handed you " + all + ". You took it and are holding onto it for them.";
    }

    private static String busy() {
        // Every refusal in understand uses this same note.
        return "- They gave you an order, but you are not in a state to move right now. Refuse.\n";
    }

    /**
     * A PlayerData home takes priority. Otherwise m_8961_ is returned only when m_8963_ equals the
     * key of the player's current level, and null in every other case.
     */
    @Nullable
    private static BlockPos home(ServerPlayer player) {
        // A remembered home wins; otherwise the respawn point, if it is in this world.
        BlockPos remembered = PlayerData.home(player);
        if (remembered != null) return remembered;
        return player.m_8961_() != null
                && player.m_8963_() == player.m_9236_().m_46472_()
                        ? player.m_8961_() : null;
    }

    @Nullable
    private static BlockPos coords(String s) {
        // Seven digits plus a sign always fits in an int, so values like -9999999 parse directly.
        Matcher m = COORDS.matcher(s);
        if (!m.find()) return null;
        try {
            return new BlockPos(Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private static Direction direction(String s) {
        // The word boundaries keep "eastern" out, and the first direction in this order wins, so
        // "north-east" returns EAST.
        if (s.matches(".*\\beast\\b.*")) return Direction.EAST;
        if (s.matches(".*\\bwest\\b.*")) return Direction.WEST;
        if (s.matches(".*\\bnorth\\b.*")) return Direction.NORTH;
        if (s.matches(".*\\bsouth\\b.*")) return Direction.SOUTH;
        // Horizontal names are tested first, so "look up to the north" gives NORTH. Up and down
        // only count after the word look.
        if (s.matches(".*\\blook (up|at the sky)\\b.*")) return Direction.UP;
        if (s.matches(".*\\blook down\\b.*")) return Direction.DOWN;
        return null;
    }

    /**
     * Carry out what we understood.
     */
    public static void apply(Plan plan, NorviNorEntity kai, ServerPlayer player) {
        // GO, COME, STAY and BUILD check canTakeOrders again here. The look kinds, GIVE and RETURN
        // act regardless.
        switch (plan.kind) {
            case LOOK_DIRECTION -> {
                // Every LOOK_DIRECTION plan built in this class sets a non-null direction.
                Direction d = plan.direction;
                kai.lookTowards(kai.m_146892_().m_82520_(
                        d.m_122429_() * 16.0, d.m_122430_() * 16.0, d.m_122431_() * 16.0), LOOK_TICKS);
            }
            // Both builders of LOOK_PLACE pass a non-null place.
            case LOOK_PLACE -> kai.lookTowards(
                    Vec3.m_82512_(plan.place).m_82520_(0.0, 1.0, 0.0), LOOK_TICKS);
            case LOOK_PLAYER -> kai.stareAt(player, LOOK_TICKS);
            // 20 * 120 = 2400 ticks.
            case STAY -> { if (kai.canTakeOrders()) kai.orderStay(20 * 120); }
            case GO, COME -> {
                // For COME, place holds the player's position taken when the plan was built, not
                // where they stand now.
                if (kai.canTakeOrders()) kai.orderGo(plan.place, plan.enter);
            }
            case GIVE -> {
                // The held stack is read again here, so if it changed after understand, the
                // current one is what is handed over.
                if (KaiHands.receive(kai, player, player.m_21205_()) > 0)
                    player.m_150109_().m_6596_(); // mark their inventory changed
            }
            case RETURN -> KaiHands.returnAll(kai, player);
            case BUILD -> {
                if (!kai.canTakeOrders()) break;
                // plan the house in front of the player, using whatever glass, door,
                // and torch she is carrying.
                SimpleContainer pack = kai.pack();
                // Windows need at least three matching items in the pack, while a door or torch
                // needs only one.
                HouseBlueprint built = HouseBlueprint.plan(player.m_9236_(), player.m_20183_(),
                        player.m_6350_(),
                        KaiHands.count(pack, KaiHands::isGlass) >= 3,
                        KaiHands.count(pack, KaiHands::isDoor) > 0,
                        KaiHands.count(pack, KaiHands::isTorch) > 0);
                // The job records the asking player's UUID alongside the blueprint.
                kai.startBuild(new NorviNorBuildGoal.Job(built, player.m_20148_()));
            }
            default -> { }
        }
        // When both are set, the place is logged in preference to the direction.
        if (plan.kind != Kind.NONE) NorviNorMod.LOG.info("Kai order: {}{}", plan.kind,
                plan.place != null ? " " + plan.place : plan.direction != null ? " " + plan.direction : "");
    }

    // --- the model's tag -------------------------------------------------

    /** Her words for the player, with the tag removed, and what the tag asked her to do. */
    public record Split(String spoken, @Nullable Plan plan) {}

    /**
     * Only the first tag becomes a plan, but strip removes every tag, so any extra tags vanish
     * from the spoken text without acting.
     */
    public static Split split(String reply, ServerPlayer player, NorviNorEntity kai) {
        // A model may answer null; pass that on with no plan.
        if (reply == null) return new Split(null, null);
        Matcher m = TAG.matcher(reply);
        Plan plan = null;
        // The tag word is uppercased to match the switch labels in fromTag, and the arguments are
        // trimmed and lowercased for the contains checks.
        if (m.find()) plan = fromTag(m.group(1).toUpperCase(Locale.ROOT),
                m.group(2).strip().toLowerCase(Locale.ROOT), player, kai);
        return new Split(strip(reply), plan);
    }

    /** Remove every tag and collapse the whitespace. */
    public static String strip(String reply) {
        if (reply == null) return null;
        // Runs of whitespace, including newlines, collapse to single spaces, so a multi-line reply
        // comes back as one line.
        return TAG.matcher(reply).replaceAll("").replaceAll("\\s+", " ").strip();
    }

    @Nullable
    private static Plan fromTag(String tag, String args, ServerPlayer player, NorviNorEntity kai) {
        BlockPos place = coords(args);
        // a tag coordinate more than 3000 blocks away is ignored.
        if (place != null && place.m_123331_(kai.m_20183_()) > 3000.0 * 3000) place = null;
        // A place the level's m_151570_ reports true for is dropped too.
        if (place != null && player.m_9236_().m_151570_(place)) place = null;
        return switch (tag) {
            case "LOOK" -> {
                // Prefixing "look " lets direction() see "up", "down" and "at the sky", so "[LOOK
                // up]" gives UP.
                Direction dir = direction("look " + args);
                if (dir != null) yield new Plan(Kind.LOOK_DIRECTION, null, dir, false, "");
                if (place != null) yield new Plan(Kind.LOOK_PLACE, place, null, false, "");
                if (args.contains("home") || args.contains("house")) {
                    BlockPos home = home(player);
                    if (home != null) yield new Plan(Kind.LOOK_PLACE, home, null, false, "");
                }
                // An empty argument, as in "[LOOK]", means look at the player. Arguments that fit
                // nothing yield null, so no plan runs.
                if (args.contains("you") || args.contains("player") || args.isEmpty())
                    yield new Plan(Kind.LOOK_PLAYER, null, null, false, "");
                yield null;
            }
            case "GO" -> {
                if (place != null) yield new Plan(Kind.GO, place, null, false, "");
                if (args.contains("home") || args.contains("house")) {
                    BlockPos home = home(player);
                    // "[GO home]" walks inside, while "[GO x y z]" never does.
                    if (home != null) yield new Plan(Kind.GO, home, null, true, "");
                }
                yield null;
            }
            // The arguments are ignored, and both tags walk to where the player stands now.
            case "COME", "FOLLOW" -> new Plan(Kind.COME, player.m_20183_(), null, false, "");
            case "STAY" -> new Plan(Kind.STAY, null, null, false, "");
            default -> null;
        };
    }

    /** Tell the model honestly what she can do, so it chooses instead of inventing. */
    public static String rules(ServerPlayer player, NorviNorEntity kai) {
        // The home line is rebuilt on every call, so a home saved by understand appears in the
        // next prompt.
        BlockPos home = home(player);
        return "YOUR BODY:\n"
                + "- You are carrying: " + KaiHands.describe(kai.pack()) + ".\n"
                + "- People can give you things: hold them and say take this, right-click you,"
                + " or throw them to you. You burn diamonds on the spot. You love lapis.\n"
                + "- If they give you enough solid blocks (about "
                + HouseBlueprint.TYPICAL_BLOCKS + ") you can build them a small house when they ask."
                + " Glass makes windows, a door makes a door.\n"
                + "- You can move. To do something, end your line with ONE tag:\n"
                + "  [LOOK east] (or north, south, west, up, down), [LOOK x y z] to look at a place,"
                + " [GO x y z] to walk somewhere, [GO home] to walk into their house,"
                + " [COME] to walk to them, [STAY] to stand still.\n"
                + "- When you talk about a place you were given coordinates for, add [LOOK x y z]"
                + " for it, so you look at what you are describing.\n"
                + "- Only use coordinates you were actually given. Never make them up.\n"
                + "- The tag is the only bracket you may ever write, and it goes at the very end.\n"
                + (home != null
                ? "- Their house is at " + home.m_123341_() + " " + home.m_123342_() + " " + home.m_123343_() + ".\n"
                : "- You do not know where their house is.\n");
    }
}
