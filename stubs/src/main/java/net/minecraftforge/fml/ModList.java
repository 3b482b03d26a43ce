// Plain stand-in for Forge's ModList, written from the mod's calls; not the real class.
package net.minecraftforge.fml;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Pattern MODS_ENTRY = Pattern.compile("\\[\\[mods]](?:(?!\\[\\[).)*?modId\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * The mod file is the classpath folder or jar whose META-INF/mods.toml declares the id in a
     * [[mods]] entry; null when none does.
     */
    public IModFileInfo getModFileById(String modId) {
        try {
            Enumeration<URL> found = ModList.class.getClassLoader().getResources("META-INF/mods.toml");
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                String text;
                try (InputStream in = url.openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher m = MODS_ENTRY.matcher(text);
                while (m.find()) {
                    // Forge looks the id up among the mods it has loaded; this stub instead
                    // returns the first mods.toml on the classpath whose [[mods]] entry names the
                    // id, found by regex, whether or not that mod is loaded, and gives null on any
                    // read error.
                    if (m.group(1).equals(modId)) return fileAt(rootOf(url));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static Path rootOf(URL modsToml) throws Exception {
        if ("jar".equals(modsToml.getProtocol())) {
            String s = modsToml.toString();
            URI jar = URI.create(s.substring(0, s.indexOf("!/")));
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(jar, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(jar);
            }
            return fs.getPath("/");
        }
        return Paths.get(modsToml.toURI()).getParent().getParent();
    }

    private static IModFileInfo fileAt(Path root) {
        return () -> parts -> {
            Path p = root;
            for (String part : parts) p = p.resolve(part);
            return p;
        };
    }
}
