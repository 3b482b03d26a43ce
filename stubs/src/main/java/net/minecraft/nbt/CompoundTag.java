// Plain stand-in for Minecraft's CompoundTag, written from the mod's calls; not the real class.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps named values; plain numbers and strings are stored as boxed Java values. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.m_6426_() : v));
        return copy;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public boolean contains(String key) {
        return m_128441_(key);
    }

    public Tag m_128365_(String key, Tag tag) {
        values.put(key, tag);
        return tag;
    }

    public void m_128344_(String key, byte v) {
        values.put(key, v);
    }

    public void m_128405_(String key, int v) {
        values.put(key, v);
    }

    public void m_128356_(String key, long v) {
        values.put(key, v);
    }

    public void m_128350_(String key, float v) {
        values.put(key, v);
    }

    public void m_128359_(String key, String v) {
        values.put(key, v);
    }

    public void m_128379_(String key, boolean v) {
        values.put(key, (byte) (v ? 1 : 0));
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public byte m_128445_(String key) {
        return number(key).byteValue();
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public float getFloat(String key) {
        return m_128457_(key);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    /** The compound under the key, or a new empty one (not stored) when there is none. */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key if its elements have the given type id, else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    /** Writes this tag to the file in the stand-in's own plain form (DataOutputStream), making its folder. */
    public void write(Path file) {
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                write(out, this);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads a tag that {@link #write(Path)} wrote. */
    public static CompoundTag read(Path file) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return (CompoundTag) read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A value as its type id, then the value: a count of entries (key, value) or elements for a compound or list. */
    private static void write(DataOutput out, Object v) throws IOException {
        out.writeByte(v instanceof Tag t ? t.m_7060_() : v instanceof Byte ? 1 : v instanceof Integer ? 3
                : v instanceof Long ? 4 : v instanceof Float ? 5 : 8);
        if (v instanceof CompoundTag c) {
            out.writeInt(c.values.size());
            for (Map.Entry<String, Object> e : c.values.entrySet()) {
                out.writeUTF(e.getKey());
                write(out, e.getValue());
            }
        } else if (v instanceof ListTag l) {
            out.writeInt(l.size());
            for (Tag t : l) write(out, t);
        } else if (v instanceof Byte b) out.writeByte(b);
        else if (v instanceof Integer i) out.writeInt(i);
        else if (v instanceof Long n) out.writeLong(n);
        else if (v instanceof Float f) out.writeFloat(f);
        else out.writeUTF((String) v);
    }

    private static Object read(DataInput in) throws IOException {
        return switch (in.readByte()) {
            case 1 -> in.readByte();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 5 -> in.readFloat();
            case 8 -> in.readUTF();
            case 9 -> {
                ListTag l = new ListTag();
                for (int n = in.readInt(); n > 0; n--) l.add((Tag) read(in));
                yield l;
            }
            case 10 -> {
                CompoundTag c = new CompoundTag();
                for (int n = in.readInt(); n > 0; n--) c.values.put(in.readUTF(), read(in));
                yield c;
            }
            default -> throw new IOException("not a saved tag");
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
