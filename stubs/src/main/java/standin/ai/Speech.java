// Plain stand-in for OpenAI-style speech endpoints, written from the mod's calls (client/voice
// TextToSpeech and SpeechToText); not a real service. Speech is made by Debian's espeak-ng, and
// transcriptions come from Debian's pocketsphinx (pocketsphinx_continuous, en-us model), each run
// as a process.
package standin.ai;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

final class Speech {
    /** The voices offered, each an espeak-ng voice and variant. */
    static final Map<String, String> VOICES = new LinkedHashMap<>();
    static {
        // Only these four voice names are accepted here, each mapped to an espeak-ng voice; the
        // real speech endpoint offers more names, and any other name gets a 400 in this stub.
        VOICES.put("alloy", "en-us+f2");
        VOICES.put("echo", "en-us+m3");
        VOICES.put("fable", "en-gb+m1");
        VOICES.put("onyx", "en-us+m7");
    }
    private static final String MODEL = "/usr/share/pocketsphinx/model/en-us/";
    /** What pocketsphinx listens to. */
    private static final AudioFormat HEARD = new AudioFormat(16000, 16, 1, true, false);

    private Speech() {}

    /** POST /v1/audio/speech: {model, voice, input, response_format} to WAV audio. */
    static void speak(HttpExchange ex) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            AiService.error(ex, 400, "The request body is not a JSON object.");
            return;
        }
        // The model field is never read, so any model or none is accepted here, whereas the real
        // endpoint requires one.
        String input = text(body, "input"), voice = text(body, "voice"), format = text(body, "response_format");
        if (input == null || input.isBlank()) {
            AiService.error(ex, 400, "'input' is required and must be a non-empty string.");
            return;
        }
        if (voice == null || !VOICES.containsKey(voice)) {
            AiService.error(ex, 400, "Invalid voice '" + voice + "'. The voice must be one of ["
                    + String.join(", ", VOICES.keySet()) + "].");
            return;
        }
        // A missing response_format gives WAV in this stub and every format but wav is refused,
        // unlike the real endpoint, which defaults to mp3.
        if (format != null && !format.equals("wav")) {
            AiService.error(ex, 400, "Unsupported response_format '" + format + "'; this service makes wav only.");
            return;
        }
        Path out = Files.createTempFile("standin-speech", ".wav");
        try {
            String failed = run(List.of("espeak-ng", "-v", VOICES.get(voice), "-w", out.toString(), "--stdin"),
                    input.getBytes(StandardCharsets.UTF_8), null);
            if (failed != null) {
                AiService.error(ex, 500, "espeak-ng failed: " + failed);
                return;
            }
            byte[] wav = Files.readAllBytes(out);
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            ex.sendResponseHeaders(200, wav.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(wav);
            }
        } finally {
            Files.deleteIfExists(out);
        }
    }

    /** POST /v1/audio/transcriptions: a multipart form with model and file to {"text": ...}. */
    static void transcribe(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/form-data") || !b.find()) {
            AiService.error(ex, 400, "The request must be multipart/form-data with a 'file' part.");
            return;
        }
        Map<String, byte[]> form = form(ex.getRequestBody().readAllBytes(), b.group(1));
        if (!form.containsKey("file")) {
            AiService.error(ex, 400, "'file' is required.");
            return;
        }
        // Only the presence of the model part is checked; its value is ignored, and every file is
        // transcribed with pocketsphinx's en-us model.
        if (!form.containsKey("model")) {
            AiService.error(ex, 400, "'model' is required.");
            return;
        }
        Path wav = Files.createTempFile("standin-heard", ".wav");
        try {
            try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(form.get("file")));
                 AudioInputStream pcm = AudioSystem.getAudioInputStream(HEARD, in)) {
                byte[] samples = pcm.readAllBytes();
                AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), HEARD, samples.length / 2),
                        AudioFileFormat.Type.WAVE, wav.toFile());
            } catch (Exception e) {
                AiService.error(ex, 400, "The audio file could not be decoded: " + e.getMessage());
                return;
            }
            StringBuilder heard = new StringBuilder();
            String failed = run(List.of("pocketsphinx_continuous", "-infile", wav.toString(),
                    "-hmm", MODEL + "en-us", "-lm", MODEL + "en-us.lm.bin", "-dict", MODEL + "cmudict-en-us.dict",
                    "-logfn", "/dev/null"), new byte[0], heard);
            if (failed != null) {
                AiService.error(ex, 500, "pocketsphinx failed: " + failed);
                return;
            }
            JsonObject out = new JsonObject();
            // Other form parts such as response_format are ignored, so the reply is always this
            // JSON object, whereas the real endpoint can answer in other formats.
            out.addProperty("text", heard.toString().trim().replaceAll("\\s+", " "));
            AiService.send(ex, 200, out);
        } finally {
            Files.deleteIfExists(wav);
        }
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonPrimitive() ? body.get(key).getAsString() : null;
    }

    /** Runs a tool with the input on stdin; its stdout goes to out. Null when it worked, else why not. */
    private static String run(List<String> command, byte[] input, StringBuilder out) {
        try {
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(input);
            }
            String stdout = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int code = p.waitFor();
            if (out != null) out.append(stdout);
            return code == 0 ? null : command.get(0) + " exited with " + code;
        } catch (IOException e) {
            return command.get(0) + " could not run (is it installed?): " + e.getMessage();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "interrupted";
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> form(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            Matcher m = name.matcher(new String(body, start, head - start, StandardCharsets.ISO_8859_1));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - find.length; i++) {
            for (int j = 0; j < find.length; j++) if (data[i + j] != find[j]) continue outer;
            return i;
        }
        return -1;
    }
}
