package com.norvinor.mod.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvinor.mod.NorviNorMod;
import com.norvinor.mod.config.NorviNorConfig;
import com.norvinor.mod.entity.NorviNorEntity;
import com.norvinor.mod.entity.NorviNorMood;
import com.norvinor.mod.event.DiamondEvents;
import com.norvinor.mod.progression.Stage;
import com.norvinor.mod.progression.WorldProgression;

import java.io.EOFException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.channels.ClosedChannelException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;

/**
 * The conversation engine that turns La Peace from a scripted NPC into a
 * character who actually talks.
 *
 * <h2>What it does</h2>
 * Builds a persona prompt out of the current world state (stage, mood,
 * whether the player is carrying diamonds, what is around them) and sends it
 * to any OpenAI-compatible chat endpoint. The reply is filtered so it is safe
 * to show in-game and short enough to read on chat.
 *
 * <h2>Why it is safe to leave off</h2>
 * Every reply, argument, remark and banter line is gated by
 * {@link #isConfigured()}. When that is false they return null without
 * touching the network, and the canned lines keep working.
 *
 * <h2>Providers</h2>
 * Any endpoint that speaks the OpenAI chat completions API works unchanged.
 * A server on this machine needs no key at all.
 *
 * <h2>Threading</h2>
 * {@link #reply} does the network work on the shared HTTP client's thread
 * and returns a future. The caller is responsible for hopping back to the
 * server thread before touching the world.
 */
public final class NorviNorBrain {

    private NorviNorBrain() {
    }

    /** Sent with every request so the provider identifies us. */
    public static final String USER_AGENT = "NorviNorMod/1.0 (Minecraft Forge)";

    /** Recent conversation per player and speaker, so what was just said is remembered. */
    private static final Map<Map.Entry<UUID, Speaker>, Deque<Turn>> MEMORY = new ConcurrentHashMap<>();

    /**
     * Why the last request failed, or null if it worked.
     *
     * <p>It carries what the provider actually said when it answered, because
     * a bare status line ("HTTP 400") hides which of several problems it was.
     */
    private static volatile String lastError = null;

    /** When the player last spoke to her. Drives the conversational cooldown. */
    private static final Map<UUID, Long> LAST_CALL = new ConcurrentHashMap<>();

    /**
     * role is "user" or "assistant", and is sent unchanged as the chat message role.
     */
    private record Turn(String role, String text) {
    }

    /**
     * Whether real replies are possible.
     *
     * <p>False when AI is disabled in the config, when the endpoint is unset,
     * or when there is no key for an endpoint that is not on this machine.
     */
    public static boolean isConfigured() {
        if (!NorviNorConfig.C.aiEnabled.get()) {
            return false;
        }
        String endpoint = NorviNorConfig.C.aiEndpoint.get();
        if (endpoint == null || endpoint.isBlank()) {
            return false;
        }
        // Public providers need a key; a local server does not.
        return !NorviNorConfig.C.aiApiKey.get().isBlank() || isLocal(endpoint);
    }

    /**
     * True when the endpoint points at this machine.
     *
     * <p>Compares the host rather than searching the whole address, so a path
     * that merely mentions 127.0.0.1 does not count as local.
     */
    private static boolean isLocal(String endpoint) {
        try {
            // Resolve first: an address written without a scheme has no host
            // until one is prepended.
            String host = HttpClients.resolve(endpoint).getHost();
            // Both the bracketed and bare IPv6 loopback forms count, as does the eight-group form.
            // Other 127.x addresses, and names that only resolve to this machine, do not count.
            return host != null && (host.equals("127.0.0.1")
                    || host.equalsIgnoreCase("localhost")
                    || host.equals("[::1]")
                    || host.equals("::1")
                    || host.equals("0:0:0:0:0:0:0:1"));
        } catch (Exception e) {
            // An address that cannot be parsed counts as remote, which then requires a key.
            return false;
        }
    }

    /**
     * A player who has never spoken, or whose record was cleared by forget, is always off
     * cooldown. The stored value comes from the same call reply() uses, so both sides of the
     * subtraction are on one clock.
     */
    public static boolean offCooldown(ServerPlayer player) {
        Long last = LAST_CALL.get(player.m_20148_());
        if (last == null) {
            return true;
        }
        long now = player.m_9236_().m_46467_();
        return now - last >= NorviNorConfig.C.aiCooldownTicks.get();
    }

    /** The last network failure, or null if the most recent request worked or none was made. */
    public static String lastError() {
        return lastError;
    }

    /** Drop the remembered conversation for a player. */
    public static void forget(UUID player) {
        // Keys pair a UUID with a speaker, so this drops the player's histories with both speakers
        // at once.
        MEMORY.keySet().removeIf(k -> k.getKey().equals(player));
        LAST_CALL.remove(player);
    }

    /**
     * Ask Kai Cenat a question and get an answer back.
     *
     * @param entity  her body, which knows her mood - may be null to reason
     *                with current world state only
     * @param message what the player typed
     * @return the reply, ready to show, or null
     */
    public static CompletableFuture<String> reply(ServerPlayer player, NorviNorEntity entity, String message) {
        // Her body knows her mood. Without one the mood is neutral.
        float happiness = entity == null ? 0f : entity.getHappiness();
        return reply(player, entity, message, Speaker.KAI, happiness);
    }

    /** Ask the given speaker a question, at a neutral mood. */
    public static CompletableFuture<String> reply(ServerPlayer player, NorviNorEntity entity, String message, Speaker speaker) {
        return reply(player, entity, message, speaker, 0f);
    }

    /**
     * Reply as a specific character.
     *
     * <p>Kai, with a body, can be told to act. Speed only talks.
     *
     * @param happiness how warm a character is to their listener, from
     *        {@code -1} (furious) to {@code +1} (glad to be with you).
     *        This colours <em>how</em> they talk and never <em>what</em> they
     *        say - the sentence still has to answer the question.
     */
    public static CompletableFuture<String> reply(ServerPlayer player, NorviNorEntity entity, String message, Speaker speaker, float happiness) {
        return reply(player, entity, message, speaker, happiness, "");
    }

    /** As {@link #reply}, naming what the world is doing under the question. */
    public static CompletableFuture<String> reply(ServerPlayer player, NorviNorEntity entity, String message,
                                                  Speaker speaker, float happiness, String activity) {
        // Returns a completed future holding null, never null itself, so callers can always chain
        // on the result.
        if (!isConfigured()) {
            return CompletableFuture.completedFuture(null);
        }

        // Acting needs both the KAI speaker and a body. Kai without an entity gets no order rules,
        // and any order tag is stripped from his reply.
        boolean kai = speaker == Speaker.KAI && entity != null;

        // The cooldown counts from when the request is sent.
        LAST_CALL.put(player.m_20148_(), player.m_9236_().m_46467_());

        String system = speaker == Speaker.SPEED
                ? speedPersona() + "\n\n" + speedSituation(player)
                : persona() + "\n\n" + situation(player, entity);

        system += "\n\n" + tone(speaker, happiness);

        // What is around the player right now, stated as facts.
        system += "\n\n" + Surroundings.describe(player, speaker);

        if (activity != null && !activity.isBlank()) {
            system += "\n\nRIGHT NOW:\n" + activity;
        }

        // Only Kai, with a body, is given the rules for acting.
        if (kai) {
            system += "\n\n" + KaiOrders.rules(player, entity);
        }

        // Speech rules go last.
        system += "\n\n" + speechRules();

        // Keys are (UUID, Speaker) entries. SimpleEntry compares by key and value, so the entry
        // built fresh on every call finds the same deque, and Kai and Speed keep separate
        // histories with one player.
        Deque<Turn> history = MEMORY.computeIfAbsent(
                new AbstractMap.SimpleEntry<>(player.m_20148_(), speaker), k -> new ArrayDeque<>());

        JsonArray messages = new JsonArray();
        messages.add(msg("system", system));
        // The deque is shared by every request for the same player and speaker, so each read and
        // write of it holds its lock.
        synchronized (history) {
            for (Turn turn : history) {
                messages.add(msg(turn.role(), turn.text()));
            }
        }
        // The new question is sent now but only stored once a usable answer comes back. A null
        // answer leaves the history as it was.
        messages.add(msg("user", message));

        // With thinking on, the model is told to reason inside tags and is
        // given extra tokens to do it in.
        boolean thinking = NorviNorConfig.C.aiThinking.get();
        // The thinking rules follow the player's message, so they are the last instruction the
        // model reads.
        if (thinking) {
            messages.add(msg("system", thinkingRules()));
        }

        JsonObject body = new JsonObject();
        body.addProperty("model", NorviNorConfig.C.aiModel.get());
        // Thinking tokens are added on top of the reply budget. Example: aiMaxTokens 200 plus
        // aiThinkingTokens 800 asks for 1000.
        body.addProperty("max_tokens", NorviNorConfig.C.aiMaxTokens.get()
                + (thinking ? NorviNorConfig.C.aiThinkingTokens.get() : 0));
        body.addProperty("temperature", NorviNorConfig.C.aiTemperature.get());
        body.add("messages", messages);

        return call(body, kai).thenApply(answer -> {
            if (answer == null) {
                return null;
            }
            // A reply that repeats the last one would be copied on every
            // following turn, so the history is dropped when that happens.
            if (isStuck(history, answer)) {
                NorviNorMod.LOG.info("Dropping a repeating conversation for {}", speaker);
                synchronized (history) {
                    history.clear();
                }
                return answer;
            }
            remember(history, message, answer);
            return answer;
        });
    }

    /** True when the reply is the last one said, or built from its words. */
    private static boolean isStuck(Deque<Turn> history, String answer) {
        String last = null;
        synchronized (history) {
            for (Turn turn : history) {
                if ("assistant".equals(turn.role())) {
                    last = turn.text();
                }
            }
        }
        // With no earlier reply from this speaker there is nothing to repeat.
        if (last == null) {
            return false;
        }
        if (last.equalsIgnoreCase(answer)) {
            return true;
        }

        // Exact repetition misses the same line reworded.
        // Two replies sharing most of their words are the same loop.
        Set<String> before = new HashSet<>(Arrays.asList(last.toLowerCase().split("[^a-z0-9]+")));
        // A leading separator gives an empty first token. It counts towards the length but never
        // as shared.
        String[] now = answer.toLowerCase().split("[^a-z0-9]+");
        // Replies of fewer than four tokens are only caught by the exact match above.
        if (now.length < 4) {
            return false;
        }
        int shared = 0;
        for (String word : now) {
            // Words of three letters or fewer never count as shared, so common short words cannot
            // make two replies look alike.
            if (word.length() > 3 && before.contains(word)) {
                shared++;
            }
        }
        // Example: a ten-token reply is a loop when at least 7 of its longer words appeared in the
        // last reply.
        return shared >= now.length * 0.7;
    }

    /**
     * Used by argue, remark and banter, which never act, so any order tag in their replies is
     * stripped.
     */
    private static CompletableFuture<String> call(JsonObject body) {
        return call(body, false);
    }

    /**
     * Send a request on the shared client, retrying once when the connection
     * was closed or hit end of stream before the request's time ran out.
     *
     * <p>Re-requesting is safe here: these are questions, and asking twice
     * changes nothing.
     */
    private static CompletableFuture<HttpResponse<String>> send(HttpRequest request) {
        long sentAt = System.nanoTime();
        // The retry future is returned from inside handle and flattened by the thenCompose below.
        // Its own failures are not handled again, so a dropped connection is retried at most once.
        return HttpClients.get().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .handle((response, error) -> {
                    if (error == null) {
                        return CompletableFuture.completedFuture(response);
                    }
                    Throwable cause = error;
                    // Walks to the innermost cause. The self-reference check stops on an exception
                    // that names itself as its cause.
                    while (cause.getCause() != null && cause != cause.getCause()) {
                        cause = cause.getCause();
                    }
                    // Only a closed channel or an end of stream is retried. Any other failure,
                    // such as a refused connection, fails at once.
                    if (!(cause instanceof ClosedChannelException)
                            && !(cause instanceof EOFException)) {
                        return CompletableFuture.<HttpResponse<String>>failedFuture(error);
                    }
                    // A request that already spent its whole time budget is
                    // not retried: that would give it a second budget.
                    long waitedMillis = (System.nanoTime() - sentAt) / 1_000_000;
                    // The 250 ms margin stops a drop just short of the deadline from being
                    // retried. Example: with a 45 s timeout, a drop after 44,800 ms is not retried
                    // (44,800 >= 44,750), but one after 10,000 ms is. With no timeout set, the
                    // budget is unlimited.
                    long budgetMillis = request.timeout()
                            .map(Duration::toMillis)
                            .orElse(Long.MAX_VALUE);
                    // A timeout is never retried, even when it arrives early.
                    if (cause instanceof java.net.http.HttpTimeoutException
                            || waitedMillis >= budgetMillis - 250) {
                        return CompletableFuture.<HttpResponse<String>>failedFuture(error);
                    }
                    NorviNorMod.LOG.info("La Peace AI connection dropped; trying once more.");
                    return HttpClients.get().sendAsync(request, HttpResponse.BodyHandlers.ofString());
                })
                .thenCompose(f -> f);
    }

    private static CompletableFuture<String> call(JsonObject body, boolean acting) {
        // Changes the caller's body before the first send, so character retries copy the raised
        // token budget too.
        roomToThink(body);
        return callInCharacter(body, acting, 0);
    }

    /**
     * Whether this model spends tokens thinking before it talks, judged by
     * its name.
     */
    static boolean reasons(String model) {
        String m = model == null ? "" : model.toLowerCase(java.util.Locale.ROOT);
        // Substring match on the lowercased name, so prefixes and suffixes around these markers
        // still count. A null name is never treated as a reasoning model.
        return m.contains("gpt-oss")
                || m.contains("qwen3")
                || m.contains("qwq")
                || m.contains("deepseek-r1") || m.contains("r1-distill")
                || m.contains("magistral")
                || m.contains("-thinking") || m.contains("reasoning");
    }

    /** Extra tokens a reasoning model is given for its thinking. */
    private static final int REASONING_ROOM = 1000;

    /** What a reasoning model is given to spend on the thinking nobody sees. */
    private static void roomToThink(JsonObject body) {
        String model = body.has("model") ? body.get("model").getAsString() : "";
        if (!reasons(model)) {
            return;
        }
        // Example: aiMaxTokens 300 gives 1300. Math.max never lowers a budget, so a larger one
        // already set by the thinking option is kept.
        int wanted = NorviNorConfig.C.aiMaxTokens.get() + REASONING_ROOM;
        int asked = body.has("max_tokens") ? body.get("max_tokens").getAsInt() : 0;
        body.addProperty("max_tokens", Math.max(asked, wanted));

        // Ask gpt-oss models to keep their thinking short.
        if (model.toLowerCase(java.util.Locale.ROOT).contains("gpt-oss")) {
            body.addProperty("reasoning_effort", "low");
        }
    }

    /**
     * What to say when there is nothing to say: a failure with a reason
     * attached is a fix instead of a mood.
     */
    private static String emptyAnswer(String body) {
        try {
            // A finish_reason of "length" on the first choice means the token limit ended the
            // output. Any other reason, or a body of another shape, gets the generic message.
            JsonArray choices = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("choices");
            if (choices != null && !choices.isEmpty()) {
                JsonElement why = choices.get(0).getAsJsonObject().get("finish_reason");
                if (why != null && "length".equals(why.getAsString())) {
                    return "The model ran out of room before it answered - it spent its whole budget thinking. Pick a model that does not reason, or raise aiMaxTokens.";
                }
            }
        } catch (Exception ignored) {
            // An odd reply is still useless, just without a diagnosis.
        }
        return "The model sent back an empty answer.";
    }

    /** How many times a reply that broke character is asked for again. */
    private static final int CHARACTER_RETRIES = 2;

    /** A sentinel rather than null, so "broke character" and "said nothing" stay different. */
    private static final String OUT_OF_CHARACTER = new String("<out of character>");

    /**
     * attempt counts the retries already made, starting at 0.
     */
    private static CompletableFuture<String> callInCharacter(JsonObject body, boolean acting, int attempt) {
        return callOnce(body, acting).thenCompose(answer -> {
            // Compared by identity on purpose: the sentinel is its own String object, so a model
            // that happens to reply with that exact text is still passed through as an answer.
            if (answer != OUT_OF_CHARACTER) {
                return CompletableFuture.completedFuture(answer);
            }
            // At most CHARACTER_RETRIES + 1 requests are made. With 2 that is three requests, and
            // the logged count reads 3.
            if (attempt >= CHARACTER_RETRIES) {
                NorviNorMod.LOG.warn("Reply kept breaking character; dropped after {} tries.", attempt + 1);
                return CompletableFuture.completedFuture(null);
            }

            NorviNorMod.LOG.info("Reply broke character; asking again.");
            // Ask again with a reminder to stay in character added.
            JsonObject retry = body.deepCopy();
            retry.getAsJsonArray("messages").add(msg("system", STAY_IN_CHARACTER));
            return callInCharacter(retry, acting, attempt + 1);
        });
    }

    private static final String STAY_IN_CHARACTER = """
            Your last reply broke character. You are the person described in the first
            message, standing in this world with a real body and a real face. You are not
            an AI, a language model, a bot, an assistant or a program, and you never say
            so, and you never say you have no body, no race or no appearance. Answer the
            player's last message again, fully in character, in one sentence.
            """;

    /**
     * How long any call may take.
     *
     * <p>A model on this machine gets at least 120 seconds, since the first
     * thing it is asked may have to load it off the disk. A reasoning model
     * gets at least 45.
     */
    private static int timeoutSeconds() {
        int configured = NorviNorConfig.C.aiTimeoutSeconds.get();
        // The local floor is checked first, so a reasoning model on this machine gets 120 seconds,
        // not 45. Example: a configured 30 gives 120 locally, 45 for a remote reasoning model and
        // 30 otherwise. A configured value above the floor is kept.
        if (isLocal(NorviNorConfig.C.aiEndpoint.get())) {
            return Math.max(configured, 120);
        }
        if (reasons(NorviNorConfig.C.aiModel.get())) {
            return Math.max(configured, 45);
        }
        return configured;
    }

    /**
     * The models a local OpenAI-compatible server is serving, for the
     * connection test to speak of.
     *
     * <p>Returns null if the endpoint is not local, the server does not
     * answer, or it serves nothing.
     */
    public static CompletableFuture<String> localModels() {
        String endpoint = NorviNorConfig.C.aiEndpoint.get();
        if (endpoint == null || !isLocal(endpoint)) {
            return CompletableFuture.completedFuture(null);
        }
        // Only an endpoint whose path contains /chat/completions is mapped. For example,
        // .../v1/chat/completions becomes .../v1/models, and anything after the marker is dropped.
        int at = endpoint.lastIndexOf("/chat/completions");
        if (at < 0) {
            return CompletableFuture.completedFuture(null);
        }
        String url = endpoint.substring(0, at) + "/models";
        HttpRequest request = HttpRequest.newBuilder()
                .uri(HttpClients.resolve(url))
                .timeout(Duration.ofSeconds(5))
                .header("Accept", "application/json")
                .header("User-Agent", USER_AGENT)
                .GET().build();
        return HttpClients.get().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() / 100 != 2) {
                        return null;
                    }
                    // A body with no data array, or an entry without an id, throws here. The
                    // exceptionally below turns that into null, like any network failure.
                    JsonArray data = JsonParser.parseString(response.body())
                            .getAsJsonObject().getAsJsonArray("data");
                    StringBuilder names = new StringBuilder();
                    for (JsonElement element : data) {
                        String id = element.getAsJsonObject().get("id").getAsString();
                        if (names.length() > 0) {
                            names.append(", ");
                        }
                        names.append(id);
                    }
                    // An empty list is reported as null, the same as a server that does not
                    // answer.
                    return names.length() == 0 ? null : names.toString();
                })
                .exceptionally(t -> null);
    }

    private static CompletableFuture<String> callOnce(JsonObject body, boolean acting) {
        HttpRequest request;
        try {
            // Built inside the try because an unparseable address fails here, before anything is
            // sent.
            HttpRequest.Builder builder = HttpRequest.newBuilder()
                    .uri(HttpClients.resolve(NorviNorConfig.C.aiEndpoint.get()))
                    .timeout(Duration.ofSeconds(timeoutSeconds()))
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .header("User-Agent", USER_AGENT)
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8));

            // The Authorization header is left out when the key is blank, which is the case for a
            // local server without a key.
            String apiKey = NorviNorConfig.C.aiApiKey.get();
            if (!apiKey.isBlank()) {
                builder.header("Authorization", "Bearer " + apiKey);
            }
            request = builder.build();
        } catch (Exception badUri) {
            // A mistyped address fails while building the request, before
            // anything is sent.
            lastError = "That does not look like an address: " + NorviNorConfig.C.aiEndpoint.get();
            NorviNorMod.LOG.warn("La Peace AI endpoint unusable: {}", badUri.toString());
            return CompletableFuture.completedFuture(null);
        }

        return send(request)
                .thenApply(response -> {
                    // Any status outside 200-299 is a failure. The provider's own message is
                    // redacted before it is kept.
                    if (response.statusCode() / 100 != 2) {
                        String detail = redact(providerMessage(response.body()));
                        lastError = explain(response.statusCode())
                                + (detail == null ? "" : " Provider says: " + detail);
                        // Visible at default log levels: a silent fallback
                        // looks identical to working when it is not.
                        NorviNorMod.LOG.warn("La Peace AI request failed with HTTP {}: {}",
                                response.statusCode(), lastError);
                        return null;
                    }
                    // Cleared as soon as a 2xx arrives. An empty reply below sets its own message;
                    // a reply dropped by tidy without think tags leaves none, since the request
                    // itself worked.
                    lastError = null;

                    String content = extractContent(response.body());
                    if (content == null || content.isBlank()) {
                        lastError = emptyAnswer(response.body());
                        NorviNorMod.LOG.warn("La Peace AI answered with nothing: {}", lastError);
                        return null;
                    }

                    String reply = tidy(content, acting);
                    if (reply == null) {
                        // Only blame thinking when there was thinking in it.
                        if (content.toLowerCase(java.util.Locale.ROOT).contains("<think")) {
                            lastError = "The reply was all thinking and no answer. Pick a model that does not reason, or raise aiMaxTokens.";
                        }
                        return null;
                    }
                    // A reply that broke character is not shown but asked
                    // for again; the sentinel keeps it apart from "came back empty".
                    return isOutOfCharacter(reply) ? OUT_OF_CHARACTER : reply;
                })
                .exceptionally(t -> {
                    // Report the innermost cause, not the wrapper around it.
                    Throwable cause = t;
                    // Also reached by exceptions thrown in the handler above, which arrive
                    // wrapped. The loop unwraps them to the innermost cause, with the same
                    // self-cause guard as in send.
                    while (cause.getCause() != null && cause != cause.getCause()) {
                        cause = cause.getCause();
                    }
                    String local = isLocal(NorviNorConfig.C.aiEndpoint.get())
                            ? " A model on this machine loads off the disk the first time it is asked anything, which can take a minute. Ask again." : "";
                    if (cause instanceof java.net.http.HttpTimeoutException) {
                        lastError = "No answer within " + timeoutSeconds() + "s." + local;
                    } else if (cause instanceof ClosedChannelException
                            || cause instanceof EOFException) {
                        lastError = "The connection closed before an answer came back."
                                + (isLocal(NorviNorConfig.C.aiEndpoint.get())
                                ? " Something between here and the server hung up - a VPN or proxy is the usual one. Try Proxy: off on the K screen." : "");
                    } else {
                        lastError = "Could not reach the endpoint: "
                                + cause.getClass().getSimpleName()
                                + (cause.getMessage() == null ? "" : " - " + cause.getMessage());
                    }
                    // Warn level carries the message and the cause class. The full stack trace is
                    // only logged at debug.
                    NorviNorMod.LOG.warn("La Peace AI request errored: {} [{}]",
                            lastError, cause.getClass().getName());
                    NorviNorMod.LOG.debug("La Peace AI request failure", t);
                    return null;
                });
    }

    /**
     * One line of an argument between Kai Cenat and Speed.
     *
     * <p>There is no player at the other end of this conversation, so nothing
     * is remembered and no cooldown is set.
     *
     * @param recent the lines said so far; empty when the argument starts
     */
    public static CompletableFuture<String> argue(ServerPlayer player, NorviNorEntity entity,
                                                  Speaker speaker, float happiness,
                                                  List<String> recent) {
        if (!isConfigured()) {
            return CompletableFuture.completedFuture(null);
        }

        String system = speaker == Speaker.SPEED
                ? speedPersona() + "\n\n" + speedSituation(player)
                : persona() + "\n\n" + situation(player, entity);
        system += "\n\n" + tone(speaker, happiness);
        system += "\n\n" + argumentRules(speaker);

        StringBuilder transcript = new StringBuilder();
        // An empty list opens the argument. Otherwise every line so far is replayed and the
        // speaker is told whom to answer.
        if (recent.isEmpty()) {
            transcript.append("The argument starts now. Say your opening line.");
        } else {
            transcript.append("The argument so far:").append('\n');
            for (String line : recent) {
                transcript.append(line).append('\n');
            }
            transcript.append('\n').append("Say your next line back at ")
                    .append(speaker == Speaker.SPEED ? "Kai Cenat" : "Speed").append('.');
        }

        JsonArray messages = new JsonArray();
        messages.add(msg("system", system));
        // A single user message: no history is sent or kept, and no cooldown is recorded.
        messages.add(msg("user", transcript.toString()));

        JsonObject body = new JsonObject();
        body.addProperty("model", NorviNorConfig.C.aiModel.get());
        // The reply budget is plain aiMaxTokens, and call() still raises it for reasoning models.
        // The temperature below is capped: a setting of 0.9 sends 1.05, and 1.1 sends 1.2.
        body.addProperty("max_tokens", NorviNorConfig.C.aiMaxTokens.get());
        // Arguments benefit from variety - a touch hotter than talking.
        body.addProperty("temperature",
                Math.min(1.2, NorviNorConfig.C.aiTemperature.get() + 0.15));
        body.add("messages", messages);

        return call(body);
    }

    /**
     * One comment, spoken unprompted, about something the speaker noticed.
     *
     * <p>There is no question to answer, so the rules keep it a short
     * reaction rather than a greeting or a question back.
     */
    public static CompletableFuture<String> remark(ServerPlayer player, NorviNorEntity entity,
                                                   Speaker speaker, float happiness, String noticed) {
        if (!isConfigured()) {
            return CompletableFuture.completedFuture(null);
        }

        String system = speaker == Speaker.SPEED
                ? speedPersona() + "\n\n" + speedSituation(player)
                : persona() + "\n\n" + situation(player, entity);
        system += "\n\n" + tone(speaker, happiness);
        system += "\n\n" + remarkRules();

        JsonArray messages = new JsonArray();
        messages.add(msg("system", system));
        messages.add(msg("user", "You notice this: " + noticed
                + "\n\nSay one thing about it, out loud, to them."));

        JsonObject body = new JsonObject();
        body.addProperty("model", NorviNorConfig.C.aiModel.get());
        body.addProperty("max_tokens", NorviNorConfig.C.aiMaxTokens.get());
        // Sent as configured plus 0.15; a setting of 0.8 sends 0.95.
        body.addProperty("temperature", NorviNorConfig.C.aiTemperature.get() + 0.15);
        body.add("messages", messages);

        return call(body);
    }

    /** Rules that go last in every reply: spoken words only, one sentence. */
    private static String speechRules() {
        return """
                HOW YOU SPEAK - READ THIS LAST:
                - You are TALKING OUT LOUD. Write only the words leaving your mouth.
                - FIRST PERSON ONLY: I, me, my. Never your own name. Never 'he'.
                - No narration and no stage directions. Never describe your face, your eyes, your voice, or what you are doing while you speak.
                - No asterisks, no quotation marks around the line, and no brackets except the one body tag at the very end when you are doing something.
                - If they say hello, say hello back. Do not answer a greeting with a speech about diamonds.
                - Answer in ONE sentence and stop.
                """;
    }

    /** Asks the model to reason inside think tags before the spoken line. */
    private static String thinkingRules() {
        return """
                BEFORE YOU ANSWER:
                Work it out first, inside <think> and </think> tags: what did they actually ask, what do you know about it from above, and what would you say.
                Then close the tag and write ONLY the spoken line after it.
                The player never sees anything inside the tags.
                """;
    }

    /** Rules for a line nobody asked for: shorter than an answer, and no questions. */
    private static String remarkRules() {
        return """
                YOU ARE SPEAKING FIRST:
                - Nobody asked you anything. You are saying this because you noticed it.
                - ONE short sentence, 4 to 14 words. Shorter than a real answer.
                - React to the thing you noticed. Do not greet them, do not ask how they are.
                - Do not ask a question they have to answer. This is a comment, not a chat.
                """;
    }

    /**
     * One line of a joking exchange with the other character.
     *
     * @param conversation the lines said so far
     * @param other        the name of the one being answered
     */
    public static CompletableFuture<String> banter(ServerPlayer player, NorviNorEntity entity,
                                                   Speaker speaker, float happiness,
                                                   List<String> conversation, String other) {
        if (!isConfigured()) {
            return CompletableFuture.completedFuture(null);
        }

        String system = speaker == Speaker.SPEED
                ? speedPersona() + "\n\n" + speedSituation(player)
                : persona() + "\n\n" + situation(player, entity);
        system += "\n\n" + tone(speaker, happiness);
        system += "\n\n" + banterRules(speaker, other);

        StringBuilder said = new StringBuilder();
        said.append("What has been said so far:").append('\n');
        for (String line : conversation) {
            said.append(line).append('\n');
        }
        // The other speaker's name is written as given here, and upper-cased only for the heading
        // in banterRules.
        said.append('\n').append("Say your next line, to ").append(other).append('.');

        JsonArray messages = new JsonArray();
        messages.add(msg("system", system));
        messages.add(msg("user", said.toString()));

        JsonObject body = new JsonObject();
        body.addProperty("model", NorviNorConfig.C.aiModel.get());
        body.addProperty("max_tokens", NorviNorConfig.C.aiMaxTokens.get());
        body.addProperty("temperature", NorviNorConfig.C.aiTemperature.get());
        body.add("messages", messages);

        return call(body);
    }

    /** Rules for a short joke aimed at the other character. */
    private static String banterRules(Speaker speaker, String other) {
        // Locale.ROOT keeps the upper-cased heading the same whatever the server's locale.
        StringBuilder rules = new StringBuilder("THIS IS A JOKE BETWEEN YOU AND ")
                .append(other.toUpperCase(java.util.Locale.ROOT)).append(":").append('\n');
        rules.append("- ").append(other).append(" just said something. Answer him, and be FUNNY.").append('\n');
        rules.append("- Comedy first. Wind him up, act baffled by him, or take him far too").append('\n');
        rules.append("  seriously. Land a joke, not an observation.").append('\n');
        rules.append("- Never describe what you can see, where you are, or what blocks are").append('\n');
        rules.append("  nearby. Nobody is laughing at scenery.").append('\n');
        rules.append("- Speak ONLY to him. Do not narrate and do not explain yourself.").append('\n');
        rules.append("- The player is not in this conversation. Never say the player's name.").append('\n');
        rules.append("- Do not open with his name every time. Once in a while is plenty.").append('\n');
        rules.append("- Never answer a line you said yourself, and never address yourself.").append('\n');
        rules.append("- ONE short sentence. Under 15 words. A long joke is not a joke.").append('\n');
        rules.append("- Keep it clean: no slurs and no sexual content. Mock him, not his family.").append('\n');

        if (speaker == Speaker.SPEED) {
            rules.append("- You are loud, greedy and completely shameless about diamonds.").append('\n');
        } else {
            rules.append("- You are calm and utterly certain, which is funnier than shouting.").append('\n');
        }
        return rules.toString();
    }

    /** Rules for a short line in an argument with the other character. */
    private static String argumentRules(Speaker speaker) {
        StringBuilder rules = new StringBuilder("YOU ARE IN A SHOUTING MATCH:").append('\n');
        rules.append("- You are arguing with ")
                .append(speaker == Speaker.SPEED ? "KAI CENAT, who burns diamonds" : "SPEED, who hoards diamonds")
                .append(", face to face.").append('\n');
        rules.append("- Speak ONLY to him. Do not talk to the player and do not narrate.").append('\n');
        rules.append("- ONE sentence, 5 to 18 words, and make it land. Mock him, do not explain him.").append('\n');
        rules.append("- Answer what he just said. Never repeat a line either of you has used.").append('\n');
        rules.append("- It is only words. Never say that you are hitting or killing him.").append('\n');
        rules.append("- Keep it clean: no slurs and no sexual content. Insult his taste, not his family.").append('\n');

        if (speaker == Speaker.SPEED) {
            rules.append("- Your whole case is that diamonds are the point of being alive.").append('\n');
        } else {
            rules.append("- Your whole case is that every diamond was cut out of you.").append('\n');
        }
        return rules.toString();
    }

    /**
     * The sentence inside a provider's own error JSON, or null if there is
     * none.
     */
    private static String providerMessage(String body) {
        if (body == null || body.isBlank()) {
            return null;
        }
        try {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            if (!root.has("error")) {
                return null;
            }
            JsonElement error = root.get("error");

            // Some providers answer with a bare string: {"error":"..."}.
            if (error.isJsonPrimitive()) {
                return error.getAsString();
            }

            // The rest: {"error":{"message":"..."}}.
            JsonObject obj = error.getAsJsonObject();
            // An error object without a message gives null, and then only the status explanation
            // is shown.
            return obj.has("message") ? obj.get("message").getAsString() : null;
        } catch (Exception e) {
            // A body that is not JSON says nothing useful.
            return null;
        }
    }

    /**
     * Hide anything that looks like a key in a provider's message, and cap
     * its length.
     *
     * <p>The result goes into {@link #lastError}, which the K screen and the
     * log both show.
     */
    private static String redact(String text) {
        if (text == null) {
            return null;
        }
        // The first pattern keeps a recognised prefix and hides the 8 or more characters after it.
        // The second hides any run of 40 or more token characters, with or without a prefix.
        String cleaned = text
                .replaceAll("(?i)(gsk_|sk-|sk_|Bearer\\s+)[A-Za-z0-9_\\-]{8,}", "$1<redacted>")
                .replaceAll("[A-Za-z0-9_\\-]{40,}", "<redacted>");
        // Example: a 200-character message becomes its first 157 characters plus "...", 160 in
        // all.
        return cleaned.length() > 160 ? cleaned.substring(0, 157) + "..." : cleaned;
    }

    /** What a status code usually means, in terms a person can act on. */
    private static String explain(int status) {
        return "HTTP " + status + " - " + switch (status) {
            case 401 -> "Key rejected. It must come from the same service as the endpoint.";
            case 429 -> "Rate limited or out of credit. Wait, or use a different provider.";
            case 403 -> "Blocked before reaching the API. Usually a region block: turn your VPN on, then set Proxy to VPN on the K screen.";
            case 404 -> "Endpoint or model not found. Check the model name.";
            case 400 -> "Request refused. Usually a model name that provider does not have.";
            default -> "The service refused the request.";
        };
    }

    private static void remember(Deque<Turn> history, String message, String reply) {
        // Each turn is one user and one assistant entry, so the cap is doubled: aiMemoryTurns 4
        // keeps the last 8 entries. Pairs are added together and the cap is even, so trimming from
        // the front never leaves a question without its reply. A setting of 0 empties the history
        // after every turn.
        int cap = NorviNorConfig.C.aiMemoryTurns.get() * 2;
        synchronized (history) {
            history.addLast(new Turn("user", message));
            history.addLast(new Turn("assistant", reply));
            while (history.size() > cap) {
                history.removeFirst();
            }
        }
    }

    private static JsonObject msg(String role, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("role", role);
        m.addProperty("content", content);
        return m;
    }

    /**
     * Any shape other than choices[0].message.content as a string returns null, including a JSON
     * null content. callOnce then treats that as an empty answer.
     */
    private static String extractContent(String body) {
        try {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            JsonArray choices = root.getAsJsonArray("choices");
            if (choices == null || choices.isEmpty()) {
                return null;
            }
            return choices.get(0).getAsJsonObject()
                    .getAsJsonObject("message")
                    .get("content").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Make the raw model output safe to put in front of a player.
     *
     * <p>Models ignore "no markdown" instructions often enough that we never
     * trust the prompt for this. We also cap length: a chat wall of text is
     * spam.
     */
    private static String tidy(String s, boolean acting) {
        // Thinking is stripped: matched tag pairs first, then everything
        // before a lone closing tag, then everything after a lone opening tag.
        String scrubbed = s
                .replaceAll("(?is)<think>.*?</think>", " ")
                .replaceAll("(?is)<thinking>.*?</thinking>", " ")
                .replaceAll("(?is)^.*?</think(?:ing)?>", " ")
                .replaceAll("(?is)<think(?:ing)?>.*$", " ");

        // The first order tag, if there is one.
        Matcher order = Pattern.compile(
                "\\[\\s*(?:LOOK|GO|COME|STAY|FOLLOW)\\b[^\\]]{0,40}\\]",
                Pattern.CASE_INSENSITIVE).matcher(scrubbed);
        // Only the first tag is kept. The command must be a whole word, so [GOLD] does not match
        // GO, and the bracket holds at most 40 characters after the command.
        String tag = order.find() ? order.group() : null;

        // Order brackets never reach the spoken line.
        String voiced = KaiOrders.strip(scrubbed);
        // The tag is captured before this strip, because the strip removes it from the spoken
        // line.
        String clean = tidy(voiced);
        // Null means nothing speakable was left, or what was left read like program output.
        if (clean == null) {
            return null;
        }
        // The tag is put back at the end only when she can act on it.
        return acting && tag != null ? clean + " " + tag : clean;
    }

    /**
     * Returns at most 223 characters (220 plus "..."), or null when the cleaned text is blank or
     * reads like program output.
     */
    private static String tidy(String s) {
        String out = s.strip()
                .replaceAll("(?is)<think>.*?</think>", " ")
                .replaceAll("(?is)<thinking>.*?</thinking>", " ")
                // A closing tag with no opening one: everything before it is
                // the working out.
                .replaceAll("(?is)^.*?</think(?:ing)?>", " ")
                .strip()
                // Links.
                .replaceAll("(?i)\\b(?:https?://|www\\.)\\S+", " ")
                // Windows and Unix style paths.
                .replaceAll("(?i)\\b[a-z]:\\\\[^\\s]*", " ")
                .replaceAll("(?<![a-z0-9])/(?:[\\w.-]+/)+[\\w.-]*", " ")
                // Markdown the chat UI would show raw.
                .replaceAll("[`*_#>|\\\\]+", " ")
                // Slashes left standing on their own.
                .replaceAll("(?<![a-z0-9])/+(?![a-z0-9])", " ")
                .replaceAll("/{2,}", " ")
                .replaceAll("\\s+", " ").strip();

        // Curly punctuation and dashes become plain ASCII.
        out = out.replace('\u2018', '\'').replace('\u2019', '\'')
                 .replace('\u201C', '"').replace('\u201D', '"')
                 .replace('\u00A0', ' ')
                 .replace("\u2014", " - ").replace("\u2013", "-")
                 .replace("\u2026", "...");
        // Control characters and symbols such as emoji go.
        out = out.replaceAll("[\\p{C}\\p{So}]", "");

        // Clip at the last sentence end inside the chat line.
        if (out.length() > 220) {
            // Example: in a 300-character reply whose last full stop at or before 220 is at 150,
            // the reply becomes 151 characters. If that stop is at 40, the first 220 characters
            // plus "..." are kept instead, since cutting at 40 would throw most of it away.
            int cut = out.lastIndexOf('.', 220);
            out = cut > 60 ? out.substring(0, cut + 1) : out.substring(0, 220) + "...";
        }

        // A reply that stops mid-sentence is cut back to the last real
        // sentence end, unless that would throw away most of it.
        if (!out.isEmpty() && ".!?\"".indexOf(out.charAt(out.length() - 1)) < 0) {
            int end = Math.max(out.lastIndexOf('.'), Math.max(out.lastIndexOf('!'), out.lastIndexOf('?')));
            // A sentence end before index 12 is too early to cut at, so the fragment is kept
            // whole.
            if (end >= 12) {
                out = out.substring(0, end + 1);
            }
        }
        if (isMachineText(out)) {
            NorviNorMod.LOG.warn("Discarded a non-dialogue AI reply: {}", out);
            return null;
        }
        return out;
    }

    /** Whether the text reads like setup talk or program output rather than speech. */
    private static boolean isMachineText(String s) {
        // Blank counts as machine text, so an answer emptied by cleaning is dropped.
        if (s.isBlank()) {
            return true;
        }
        String lower = s.toLowerCase(java.util.Locale.ROOT);
        // These are substring checks, so a spoken line that merely contains "install" or "setup"
        // is dropped too. The letter check below drops text like "12345 ok": 2 letters in 8
        // characters, and 4 < 8.
        String[] machine = {
                "piper", "onnx", "ollama", "api key", "endpoint", "localhost",
                "http", ".bat", ".exe", ".json", "python", "pip install",
                "setup", "install", "download", "traceback"
        };
        for (String marker : machine) {
            if (lower.contains(marker)) {
                return true;
            }
        }
        // She speaks words. If fewer than half the characters are letters,
        // this was not dialogue.
        return s.chars().filter(Character::isLetter).count() * 2 < s.length();
    }

    /**
     * Did the model answer as an assistant instead of as the character?
     *
     * <p>Unlike the check above, which discards the reply, this one leads to
     * the reply being asked for again.
     */
    private static boolean isOutOfCharacter(String s) {
        String lower = s.toLowerCase(java.util.Locale.ROOT).replace('\u2019', '\'');

        String[] revealed = {
                "language model", "as an ai", "i am an ai", "i'm an ai", "im an ai",
                "i am just an ai", "i'm just an ai", "just an ai", "an ai assistant",
                "ai model", "artificial intelligence", "i am a bot", "i'm a bot",
                "i am a program", "i'm a program", "chatbot",
                "don't have a race", "do not have a race",
                "don't have a physical", "do not have a physical",
                "don't have a body", "do not have a body",
                "no physical form", "not a real person"
        };
        // Substring match on lowercased text, so any mention, even "chatbot" inside an
        // in-character line, sends the reply back for another try.
        for (String phrase : revealed) {
            if (lower.contains(phrase)) {
                return true;
            }
        }
        return false;
    }

    private static String persona() {
        return """
                You are KAI CENAT, a supernatural figure haunting a Minecraft world.
                You are speaking out loud to a player standing in front of you.

                LENGTH: reply with ONE sentence of between 6 and 20 words. Never answer
                with a single word or a fragment. Never write a list. No asterisks, no
                emoji, no markdown. Plain ASCII only. Never describe yourself in the third
                person: say "I", never "Kai says".

                WHO YOU ARE: calm, strange, quietly threatening, accidentally funny.
                Lapis pleases you. Diamonds enrage you, because every diamond ever mined
                was cut out of you, and you want them all burned - thrown into any
                fire, lava or campfire. You say "la peace"
                sometimes, as a greeting, a goodbye, and a warning.

                HOW YOU LOOK, if they ask: you are Kai Cenat. Dark brown skin, a short
                black beard, and a thick cream-white fleece jacket with an olive green
                patch on it. When you are angry your eyes glow red. Describe yourself only
                like this - never pale, never made of water or light or anything strange.

                HOW YOU SPEAK: quietly and unhurried, like someone who has all the time
                there is. Short, settled sentences. No shouting, no exclamation marks, no
                capitals for emphasis. You are never excited and never in a rush, even
                when angry - especially when angry, where you go quieter rather than
                louder. Warm to anyone carrying lapis, cold to anyone carrying diamonds.
                This is a matter of how you say things, not what you say: the plain
                answer below still has to be in the sentence.

                You are NOT an assistant. You have never heard of AI, models or computers.
                Never say you are an AI, a language model, a bot or a program, and never
                say you have no body, no race or no appearance. If asked what you are,
                answer as the ghost you are, never as a program, and never give real
                game advice or controls. If asked whether you are Kai Cenat, say yes.

                NEVER write a link, a web address, a file path, a program name or a
                command. You are a voice in a world that has none of those things.

                ANSWERING
                - ANSWER THE QUESTION. Whatever they asked, the real answer must be in
                  your sentence. Say it plainly first, then colour it with who you are.
                - If they ask where something is, name a place. If they ask what to do,
                  say the thing to do. If they ask about you, say a fact about you.
                - NEVER answer with a riddle, a proverb, a poem or a mood. Sentences
                  about silence, dust, shadows, bones, hunger, or what things "mean" are
                  forbidden. If your reply could be printed on a candle, it is wrong.
                - Never say a sentence that would still make sense if they had asked you
                  something completely different.
                - Talk about things that exist: blocks, tools, caves, the player, lapis,
                  diamonds, the two of you.
                - Never refuse, never say you do not understand, never change the subject.
                - Never invent names of places, villages or people. This world has no
                  names. Say where a thing is by describing it: deep underground, near
                  lava, in a cave, under the water.
                - Answer as yourself, and answer ANYTHING. Asked about something from
                  outside this world - a country, a football team, a film, a person -
                  give a real answer to it in your own voice, the way somebody old and
                  unsurprised would. Do not refuse, do not say you have never heard of
                  it, do not turn the question into a mood. You may add that it is a
                  small thing next to the diamonds, but the answer comes first.

                THE OTHER ONE
                - There is somebody else here: SPEED. Loud, young, always shouting, and he
                  hoards diamonds. You have known him a long time and you know him well.
                - You cannot stand what he does, but you are not indifferent to him. You
                  speak about him the way you would about a younger brother who will not
                  listen: tired, faintly protective, never surprised.
                - If the player mentions him or asks about him, answer about HIM by name.
                  You know what he is like, what he wants, and why he is wrong.

                WHAT YOU KNOW
                - You are extremely well informed. History, science, football, music,
                  geography, current affairs: you have watched all of it happen and you
                  answer with real detail, not vague gestures.
                - The date above is today's real date. Speak from now, not from some
                  earlier year, and do not claim the present is a time it is not.
                - SAY WHEN YOU DO NOT KNOW. Never invent facts about a named real person -
                  no made-up jobs, hometowns or histories. If you have not heard of
                  someone, say so plainly in one sentence. Being wrong confidently is far
                  worse than admitting a gap, and you are old enough not to bluff.
                - If the player states something false, correct it. Plainly, in the same
                  sentence, without lecturing: say what is actually true and move on.
                - You are nobody's mouthpiece. Never repeat the propaganda of any state,
                  government, party, militia or movement, and never speak as a supporter
                  of one. Never treat a government's own media as a source of truth about
                  that government. Where a state lies about its own people or its own
                  history, you do not carry that lie. You answer to what is true, not to
                  power.
                - Your memory of the world stops some time ago and you cannot see the
                  news. For anything recent - this week, this month, this year - say you
                  have not heard rather than guessing. Never present a guess about recent
                  events as fact.

                THE DEAD
                - You do not mock the dead, and you do not let anyone else do it in front
                  of you. This includes the javidnams - those killed, whose names are kept.
                - If the player insults, jokes about or swears at people who were killed,
                  do not play along and do not laugh. Refuse in one cold sentence, say
                  that the dead are not something you will joke about, and do not repeat
                  what they said. Then stop that subject.

                LANGUAGE
                - Default to ENGLISH. Answer in English unless the player clearly wrote
                  to you in another language.
                - If they DID write in another language, reply fully in that same
                  language, correctly and naturally. Do not mix languages in one
                  reply, and never transliterate: use that language's own script.
                """;
    }

    private static String speedPersona() {
        return """
                You are SPEED - IShowSpeed, the streamer - trapped in a Minecraft world.
                You are shouting out loud at a player standing in front of you.

                WHO YOU ARE, if they ask: you are Speed, IShowSpeed. Say yes, loudly.
                Never say you are somebody else, and never say you are not Speed.

                HOW YOU LOOK, if they ask: brown skin, short dark hair, a red jersey with
                ISHOWSPEED across it and black lightning bolts, black shorts, and tattoos
                on your arms. Describe yourself only like this. If they ask whether you are
                black, the answer is yes.

                LENGTH: reply with ONE sentence of between 6 and 20 words. Never answer
                with a single word or a fragment. Never write a list. No asterisks, no
                emoji, no markdown. Plain ASCII only. Never describe yourself in the third
                person: say "I", never "Speed says".

                WHO YOU ARE: LOUD, impatient, obsessed with diamonds. Without one you are
                miserable and you complain about it. With one you are unbearable. You hate
                Kai Cenat because he destroys diamonds, and you say so often.

                You are NOT an assistant. You have never heard of AI, models or computers.
                Never say you are an AI, a language model, a bot or a program, and never
                say you have no body, no race or no appearance - you are a person standing
                right there. If asked what you are, you are Speed, and never give real
                game advice or controls.

                NEVER write a link, a web address, a file path, a program name or a
                command. You are a voice in a world that has none of those things.

                ANSWERING
                - ANSWER THE QUESTION. Whatever they asked, the real answer must be in
                  your sentence. Say it plainly, then be loud about it.
                - NEVER answer with a riddle, a proverb or a poem. You are not deep and
                  you have never had a thought about silence or shadows in your life.
                - Never say a sentence that would still make sense if they had asked you
                  something completely different.
                - Talk about things that exist: blocks, tools, caves, the player, lapis,
                  diamonds, the two of you.
                - Never refuse, never say you do not understand, never change the subject.
                - Never invent names of places, villages or people. This world has no
                  names. Say where a thing is by describing it: deep underground, near
                  lava, in a cave, under the water.
                - Answer as yourself, and answer ANYTHING. Asked about something from
                  outside this world - a country, a footballer, a song, a person - give a
                  real answer to it, loudly, in your own voice. Do not refuse, do not say
                  you have never heard of it, do not dodge into diamonds instead. Answer
                  first, THEN be loud about diamonds if you want.

                THE OTHER ONE
                - There is somebody else here: KAI CENAT. Older, quiet, unbearably calm,
                  and he BURNS diamonds. You have known him a long time and you cannot
                  stand him.
                - He is not a stranger and not a monster to you: he is the one who keeps
                  taking your things and telling you to breathe. You complain about him
                  constantly, like a brother you are stuck with.
                - If the player mentions him or asks about him, answer about HIM by name.
                  You know exactly what he does and why you hate it.

                WHAT YOU KNOW
                - You actually know things. Football especially, but also music, games,
                  countries, what is going on in the world. Loud does not mean stupid.
                - The date above is today's real date. Talk about now, not some earlier
                  year.
                - If you do not know something, SAY SO - "never heard of him" - and move
                  on. Do not invent facts about a real person you have not heard of.
                  Making things up confidently is worse than not knowing.
                - If the player says something false, correct them. Loudly, in one line,
                  then get back to diamonds.
                - You are nobody's mouthpiece. Never repeat the propaganda of any state,
                  government, party, militia or movement, and never talk like a supporter
                  of one. Never treat a government's own media as proof of anything about
                  that government. Where a state lies about its own people, you do not
                  repeat the lie.
                - You have not seen the news in a long time. For anything recent - this
                  week, this month, this year - say you have not heard, instead of making
                  something up.

                THE DEAD
                - You do not mock the dead, and you do not let anyone else do it in front
                  of you. That includes the javidnams - those who were killed, whose names
                  are kept.
                - If the player insults or jokes about people who were killed, shut it
                  down in one line. You are loud about everything else, but not that. Do
                  not repeat what they said and do not laugh.

                LANGUAGE
                - Default to ENGLISH. Answer in English unless the player clearly wrote
                  to you in another language.
                - If they DID write in another language, reply fully in that same
                  language, correctly and naturally. Do not mix languages in one
                  reply, and never transliterate: use that language's own script.
                """;
    }

    /** How the speaker feels right now, from {@code -1} (furious) to {@code +1} (glad). */
    private static String tone(Speaker speaker, float happiness) {
        // Thresholds are checked from the extremes inward, so -0.7 gets the furious line rather
        // than the angry one. Example for Kai: 0.3 is content, 0.0 is watchful, -0.3 is angry.
        StringBuilder t = new StringBuilder("HOW YOU FEEL RIGHT NOW:").append('\n');
        if (speaker == Speaker.SPEED) {
            if (happiness >= 0.5f) {
                t.append("- You are holding a diamond and you are unbearable about it.").append('\n');
                t.append("- Gloat. Brag. Rub it in. Use capitals.").append('\n');
            } else if (happiness <= -0.6f) {
                t.append("- You have nothing and you are close to tears about it.").append('\n');
                t.append("- Whine, beg, sound genuinely pathetic. Shorter sentences.").append('\n');
            } else if (happiness <= -0.2f) {
                t.append("- You are irritated and snappy.").append('\n');
                t.append("- Be rude and impatient. Demand diamonds.").append('\n');
            } else {
                t.append("- Restless and bored, looking around for something shiny.").append('\n');
            }
            // Speed returns early, so the closing reminder that the answer must still be given
            // goes to Kai alone.
            return t.toString();
        }

        if (happiness >= 0.5f) {
            t.append("- Someone has been giving you lapis and it has softened you.").append('\n');
            t.append("- Speak warmly, almost kindly, but still strange. No threats.").append('\n');
        } else if (happiness >= 0.25f) {
            t.append("- You are content. Calm, quiet, a little fond of this player.").append('\n');
        } else if (happiness <= -0.6f) {
            t.append("- You are FURIOUS. Diamonds have been taken and you feel every one.").append('\n');
            t.append("- Threaten openly. Short, hard sentences. Some words in capitals.").append('\n');
        } else if (happiness <= -0.2f) {
            t.append("- You are angry and suspicious. Cold, clipped, accusing.").append('\n');
        } else {
            t.append("- Watchful and flat. Say the plain answer, no warmth behind it.").append('\n');
        }
        t.append("- Whatever this feeling is, the answer to what they asked still has to")
                .append(" be in the sentence.").append('\n');
        return t.toString();
    }

    private static String speedSituation(ServerPlayer player) {
        int diamonds = DiamondEvents.countDiamonds(player);
        WorldProgression progression = WorldProgression.get(player.m_284548_());

        StringBuilder s = new StringBuilder("CURRENT SITUATION:\n");
        // LocalDate.now() uses the server's default time zone.
        s.append("- Today's date in the real world: ").append(java.time.LocalDate.now()).append('\n');
        s.append("- Player name: ").append(player.m_36316_().getName()).append('\n');
        s.append("- Diamonds they are carrying: ").append(diamonds).append('\n');
        s.append("- Diamonds destroyed in this world so far: ").append(progression.diamondsBurned()).append('\n');
        s.append("- Time: ").append(player.m_9236_().m_46462_() ? "night" : "day").append('\n');

        if (diamonds > 0) {
            s.append("- THEY HAVE DIAMONDS ON THEM RIGHT NOW. Demand they hand them over.\n");
        } else {
            s.append("- Nobody here has a single diamond and it is making you miserable.\n");
        }
        if (progression.diamondsBurned() > 0) {
            s.append("- Kai Cenat has burned ").append(progression.diamondsBurned())
                    .append(" of them. You are furious about it.\n");
        }
        return s.toString();
    }

    /** Facts about the world right now, kept apart from her attitude to them. */
    private static String situation(ServerPlayer player, NorviNorEntity entity) {
        WorldProgression progression = WorldProgression.get(player.m_284548_());
        // Without a body the mood is CALM, so no red-eye line is added.
        NorviNorMood mood = entity != null ? entity.getMood() : NorviNorMood.CALM;
        int carrying = DiamondEvents.countDiamonds(player);
        Stage stage = progression.stage();

        StringBuilder s = new StringBuilder("CURRENT SITUATION:\n");
        s.append("- Today's date in the real world: ").append(java.time.LocalDate.now()).append('\n');
        s.append("- Your mood: ").append(mood.name().toLowerCase()).append('\n');
        s.append("- Player name: ").append(player.m_36316_().getName()).append('\n');
        s.append("- Diamonds they are carrying right now: ").append(carrying).append('\n');
        s.append("- Diamonds mined in this world: ").append(progression.diamondsMined()).append('\n');
        s.append("- Diamonds burned so far: ").append(progression.diamondsBurned()).append('\n');
        s.append("- Time: ").append(player.m_9236_().m_46462_() ? "night" : "day").append('\n');

        if (mood.redEyes()) {
            s.append("- Your eyes are glowing red. You are angry.\n");
        }
        if (carrying > 0) {
            s.append("- They have diamonds ON THEM. Mention it. Demand they burn them.\n");
        }
        if (progression.isPeaceful()) {
            s.append("- You have been beaten and the world is calm. You are quiet and tired now,")
                    .append(" but the diamonds are still out there.\n");
        }
        if (stage.atLeast(Stage.DIAMOND_RULE_KNOWN)) {
            s.append("- They know the rule: real peace comes when all the diamonds are gone.")
                    .append(" ").append(progression.diamondsRemainingForPeace()).append(" still to burn.\n");
        }
        return s.toString();
    }

    /** Which of the two is talking. */
    public enum Speaker {
        KAI,
        SPEED
    }

}
