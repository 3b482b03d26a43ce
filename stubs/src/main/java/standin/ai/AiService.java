// Plain stand-in for an OpenAI-style chat service, written from the mod's calls (ai/NorviNorBrain);
// not a real model. It answers from the last user message with a short in-character sentence.
// Speech and transcription (POST /v1/audio/speech, /v1/audio/transcriptions) are in Speech.
package standin.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AiService {

    /** Listed by GET /v1/models; chat answers to any model name. llama3.2 is the mod's local default. */
    static final List<String> MODELS = List.of("standin-chat", "llama3.2");

    /** Words never echoed: too common, or words the mod's filter would drop the reply for. */
    private static final Set<String> SKIP = Set.of("about", "there", "their", "what", "where", "which",
            "would", "could", "should", "with", "this", "that", "have", "your", "from", "they", "them",
            "exactly", "words", "word", "please", "tell", "just", "some", "when", "will", "chatbot");
    private static final String[] MACHINE = {"piper", "onnx", "ollama", "endpoint", "localhost", "http",
            "json", "python", "setup", "install", "download", "traceback"};
    private static final Set<String> GREETINGS = Set.of("hello", "hi", "hey", "yo", "greetings", "howdy");

    private final HttpServer server;
    private final ExecutorService pool;

    private AiService(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    public static AiService start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", AiService::handle);
        server.start();
        return new AiService(server, pool);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        AiService service = start(Integer.getInteger("norvinor.aiPort", 8089));
        System.out.println("AI stand-in on http://127.0.0.1:" + service.port() + "/v1/chat/completions");
    }

    private static void handle(HttpExchange ex) throws IOException {
        // No Authorization header is checked here, but the OpenAI API answers a request without a
        // valid API key with status 401.
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String method = ex.getRequestMethod();
            if (path.endsWith("/chat/completions") && method.equals("POST")) {
                chat(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (path.endsWith("/models") && method.equals("GET")) {
                JsonArray data = new JsonArray();
                for (String id : MODELS) {
                    JsonObject m = new JsonObject();
                    m.addProperty("id", id);
                    m.addProperty("object", "model");
                    m.addProperty("owned_by", "standin");
                    data.add(m);
                }
                JsonObject list = new JsonObject();
                list.addProperty("object", "list");
                list.add("data", data);
                send(ex, 200, list);
            } else if (path.endsWith("/audio/speech") && method.equals("POST")) {
                Speech.speak(ex);
            } else if (path.endsWith("/audio/transcriptions") && method.equals("POST")) {
                Speech.transcribe(ex);
            } else if (path.endsWith("/chat/completions") || path.endsWith("/models")
                    || path.endsWith("/audio/speech") || path.endsWith("/audio/transcriptions")) {
                error(ex, 405, "Method " + method + " is not allowed on " + path + ".");
            } else {
                error(ex, 404, "Unknown path " + path + ".");
            }
        }
    }

    private static void chat(HttpExchange ex, String text) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            error(ex, 400, "The request body is not a JSON object.");
            return;
        }
        JsonElement msgs = body.get("messages");
        if (msgs == null || !msgs.isJsonArray() || msgs.getAsJsonArray().isEmpty()) {
            error(ex, 400, "'messages' is required and must be a non-empty array.");
            return;
        }
        JsonArray messages = msgs.getAsJsonArray();
        // If "model" is missing, this stub uses the first listed name, but the OpenAI API rejects
        // a request without "model" with a 400 error.
        String model = body.has("model") && body.get("model").isJsonPrimitive()
                ? body.get("model").getAsString() : MODELS.get(0);

        String system = "", lastUser = null, last = "";
        int userTurns = 0;
        try {
            for (JsonElement e : messages) {
                JsonObject m = e.getAsJsonObject();
                String role = m.get("role").getAsString();
                String content = contentOf(m.get("content"));
                last = content;
                if (role.equals("system")) system += "\n" + content;
                if (role.equals("user")) {
                    lastUser = content;
                    userTurns++;
                }
            }
        } catch (Exception e) {
            error(ex, 400, "Each message must be an object with a 'role' and a 'content'.");
            return;
        }
        String asked = lastUser != null ? lastUser : last;
        // Only messages and model are read, and options such as stream, temperature or max_tokens
        // are ignored, so the answer is always one non-streamed JSON object; the OpenAI API sends
        // server-sent events when stream is true.
        String reply = reply(asked, system, userTurns);

        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", reply);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        // These token counts are word counts split on whitespace, not the API's tokenizer counts,
        // and the prompt count runs over the compact JSON text of the array; for example
        // [{"role":"user","content":"hi there"}] counts as 2.
        int promptTokens = words(messages.toString()), completionTokens = words(reply);
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", promptTokens);
        usage.addProperty("completion_tokens", completionTokens);
        usage.addProperty("total_tokens", promptTokens + completionTokens);
        JsonObject out = new JsonObject();
        // The id comes from the hash of the messages' text, so the same conversation always gets
        // the same id, and no "created" field is sent; the OpenAI API gives a fresh id and a
        // creation time with each answer.
        out.addProperty("id", "chatcmpl-standin-" + Integer.toHexString(messages.toString().hashCode()));
        out.addProperty("object", "chat.completion");
        out.addProperty("model", model);
        out.add("choices", choices);
        out.add("usage", usage);
        send(ex, 200, out);
    }

    /** A string content, or the text parts of an array content. */
    private static String contentOf(JsonElement c) {
        if (c == null || c.isJsonNull()) return "";
        if (c.isJsonPrimitive()) return c.getAsString();
        StringBuilder s = new StringBuilder();
        if (c.isJsonArray()) {
            for (JsonElement part : c.getAsJsonArray()) {
                if (part.isJsonObject() && part.getAsJsonObject().has("text")) {
                    s.append(part.getAsJsonObject().get("text").getAsString()).append(' ');
                }
            }
        }
        return s.toString();
    }

    /**
     * One sentence built from the asked text: a greeting word is greeted back, otherwise the
     * longest usable word is echoed. Speed shouts (his persona is in the system prompt), Kai is
     * calm; Kai with a body (the "YOUR BODY:" rules) ends with an order tag when asked to move.
     */
    static String reply(String asked, String system, int turn) {
        boolean speed = system.contains("You are SPEED");
        String[] tokens = asked.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        String greet = null, key = null;
        for (String t : tokens) {
            if (greet == null && GREETINGS.contains(t)) greet = t;
            if (t.length() < 4 || t.length() > 24 || SKIP.contains(t) || machine(t)) continue;
            if (key == null || t.length() > key.length()) key = t;
        }
        String line;
        if (greet != null) {
            String g = Character.toUpperCase(greet.charAt(0)) + greet.substring(1);
            line = speed ? g.toUpperCase(Locale.ROOT) + " TO YOU, BRO!" : g + " to you, traveler.";
        } else {
            String w = key == null ? "that" : key;
            String[] forms = speed ? new String[]{
                    "BRO, " + w.toUpperCase(Locale.ROOT) + "? I know all about " + w + ", now where are my diamonds!",
                    "Forget " + w + " for a second, bro, I need a diamond in my hand right now!",
                    "You want to talk about " + w + " while Kai is burning all the diamonds, are you serious!"
            } : new String[]{
                    "You ask me about " + w + ", and I will answer plainly, it matters less than the diamonds.",
                    "I know " + w + " well, and I tell you it is small next to what was cut from me.",
                    "So it is " + w + " you want from me, then listen closely, la peace."
            };
            line = forms[Math.floorMod(w.hashCode() + turn, forms.length)];
        }
        if (system.contains("<think>")) {
            line = "<think>They said: " + (key == null ? "a greeting" : key) + ".</think>" + line;
        }
        return system.contains("YOUR BODY:") ? line + order(tokens) : line;
    }

    private static String order(String[] tokens) {
        List<String> t = List.of(tokens);
        if (t.contains("come")) return " [COME]";
        if (t.contains("follow")) return " [FOLLOW]";
        if (t.contains("stay") || t.contains("wait")) return " [STAY]";
        if (t.contains("look")) {
            for (String d : new String[]{"north", "south", "east", "west", "up", "down"}) {
                if (t.contains(d)) return " [LOOK " + d + "]";
            }
            return " [LOOK]";
        }
        return "";
    }

    private static boolean machine(String word) {
        for (String m : MACHINE) if (word.contains(m)) return true;
        return false;
    }

    private static int words(String s) {
        return s.isBlank() ? 0 : s.trim().split("\\s+").length;
    }

    static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("message", message);
        err.addProperty("type", "invalid_request_error");
        err.add("param", com.google.gson.JsonNull.INSTANCE);
        err.add("code", com.google.gson.JsonNull.INSTANCE);
        JsonObject out = new JsonObject();
        out.add("error", err);
        send(ex, status, out);
    }

    static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
