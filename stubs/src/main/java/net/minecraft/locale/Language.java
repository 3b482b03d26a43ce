// Plain stand-in for Minecraft's Language, written from the mod's calls; not the real class.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

/** English text from every assets/NAMESPACE/lang/en_us.json on the class path. */
public class Language {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /**
     * Loaded once, on the first call, from class-path files. This stub has no inject, so unlike
     * Minecraft's Language the instance is never replaced when resources change.
     */
    public static synchronized Language m_128107_() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public boolean m_6722_(String key) {
        return entries.containsKey(key);
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        Set<String> seen = new HashSet<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) scanUrl(roots.nextElement(), out, seen);
        } catch (IOException e) {
            System.err.println("[Language] cannot list assets: " + e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) scanDirectory(path.resolve("assets"), out, seen);
            else if (entry.endsWith(".jar") && Files.isRegularFile(path)) scanJar(path.toFile(), out, seen);
        }
        return out;
    }

    private static void scanUrl(URL url, Map<String, String> out, Set<String> seen) throws IOException {
        if (url.getProtocol().equals("file")) {
            try {
                scanDirectory(Path.of(url.toURI()), out, seen);
            } catch (java.net.URISyntaxException e) {
                System.err.println("[Language] bad path " + url);
            }
        } else if (url.getProtocol().equals("jar")) {
            URLConnection connection = url.openConnection();
            if (connection instanceof JarURLConnection jar) scanJar(new File(jar.getJarFileURL().getPath()), out, seen);
        }
    }

    private static void scanDirectory(Path assets, Map<String, String> out, Set<String> seen) {
        if (!Files.isDirectory(assets)) return;
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path ns : namespaces) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file) && seen.add(file.toAbsolutePath().toString())) {
                    try (InputStream in = Files.newInputStream(file)) {
                        read(in, out);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[Language] cannot read " + assets + ": " + e);
        }
    }

    private static void scanJar(File file, Map<String, String> out, Set<String> seen) {
        if (!seen.add(file.getAbsolutePath())) return;
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (LANG_ENTRY.matcher(entry.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in, out);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[Language] cannot read " + file + ": " + e);
        }
    }

    private static void read(InputStream in, Map<String, String> out) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                // Values other than JSON primitives are skipped, and placeholders such as %d are
                // kept as written. Minecraft's own loader throws on non-primitive values and
                // rewrites %d and %f placeholders to %s.
                if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
