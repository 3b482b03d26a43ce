// Plain stand-in for Minecraft's ResourceLocation, written from the mod's calls; not the real class.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    /** Parses "namespace:path"; without a colon the namespace is "minecraft". */
    public ResourceLocation(String id) {
        this(split(id)[0], split(id)[1]);
    }

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace == null || namespace.isEmpty() ? "minecraft" : namespace;
        this.path = path;
        check(this.namespace, "[a-z0-9_.-]+", "namespace");
        check(this.path, "[a-z0-9/._-]+", "path");
    }

    private static String[] split(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new String[]{"minecraft", id}
                : new String[]{id.substring(0, colon), id.substring(colon + 1)};
    }

    private static void check(String part, String pattern, String what) {
        if (!part.matches(pattern)) {
            // Throws IllegalArgumentException where the real class throws its own
            // ResourceLocationException, so handlers catching that type see nothing from this
            // stub.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in " + what + " of location: " + part);
        }
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
