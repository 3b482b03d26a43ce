// Plain stand-in for Forge's ForgeConfigSpec, written from the mod's calls; not the real class.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The description of one TOML file: every value's path, default, range and comment. Once loaded,
 * the values are read from and written to the file through night-config.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;
    private final Map<List<String>, Object> unsaved = new HashMap<>();

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads the file, or creates it, and puts each value's default in place of any missing,
     * wrong-typed or out-of-range entry. The file is written back when anything was corrected.
     */
    public synchronized void load(Path file) {
        // Forge's own spec has no load method: its config tracker opens the file and passes the
        // config to the spec, which checks and corrects it there; this stub does the reading,
        // correcting and saving itself.
        CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        boolean dirty = !Files.exists(file);
        if (!dirty) {
            try {
                cfg.load();
            } catch (RuntimeException e) {
                System.err.println("[config] " + file + " could not be read (" + e.getMessage() + "); using defaults");
                cfg.clear();
                dirty = true;
            }
        }
        for (ConfigValue<?> v : values) {
            Object raw = cfg.get(v.path);
            Object fixed = v.correct(raw);
            if (fixed == null) {
                cfg.set(v.path, v.defaultValue());
                dirty = true;
            } else if (!fixed.equals(raw)) {
                cfg.set(v.path, fixed);
                dirty = true;
            }
            String comment = v.fullComment();
            if (comment != null && !comment.equals(cfg.getComment(v.path))) {
                cfg.setComment(v.path, comment);
                dirty = true;
            }
        }
        config = cfg;
        if (dirty) cfg.save();
    }

    /** Writes the current values to the file. */
    public synchronized void save() {
        // Before any load this silently does nothing, while Forge's own save fails its not-null
        // check on the attached config.
        if (config != null) config.save();
    }

    synchronized Object read(List<String> path) {
        return config == null ? unsaved.get(path) : config.get(path);
    }

    /** Before the file is loaded a set value is only kept in memory. */
    synchronized void write(List<String> path, Object value) {
        // Unlike Forge, which refuses a set until a config is attached, this stub holds the value
        // in memory; a later load reads only the file and does not carry these held values into
        // it.
        if (config != null) config.set(path, value);
        else unsaved.put(path, value);
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment;

        public Builder comment(String... lines) {
            this.comment = lines;
            return this;
        }

        public Builder push(String section) {
            currentPath.add(section);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<T>(path(List.of(path)), () -> defaultValue, type::isInstance, null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(List.of(path)), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(List.of(path)), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(List.of(path)), defaultValue, min, max));
        }

        /** A list whose every element passes {@code elementValidator}; an empty list is allowed. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> check = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(path(path), defaultSupplier, check, null));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, build());
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("push() without pop(): " + currentPath);
            ForgeConfigSpec spec = new ForgeConfigSpec(new ArrayList<>(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private List<String> path(List<String> relative) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(relative);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final String range;
        String[] comment;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, String range) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.range = range;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        Object defaultValue() {
            return getDefault();
        }

        /** The stored form of a raw file value, or null when it must fall back to the default. */
        Object correct(Object raw) {
            return raw != null && validator.test(raw) ? raw : null;
        }

        /** Turns a stored file value into the value's own type. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        String fullComment() {
            List<String> lines = new ArrayList<>();
            if (comment != null) {
                for (String c : comment) lines.add(c.isEmpty() ? "" : " " + c);
            }
            if (range != null) lines.add(" Range: " + range);
            return lines.isEmpty() ? null : String.join("\n", lines);
        }

        /** The file's value; the default until the file is loaded or when the entry is unusable. */
        @Override
        public T get() {
            // Before build this stub returns the default, where Forge's own get fails its not-null
            // check on the spec.
            if (spec == null) return getDefault();
            Object raw = spec.read(path);
            Object ok = raw == null ? null : correct(raw);
            return ok == null ? getDefault() : convert(ok);
        }

        public void set(T value) {
            if (spec == null) throw new IllegalStateException("Config value " + path + " set before the spec was built");
            spec.write(path, value);
        }

        public void save() {
            // Without a built spec this does nothing, unlike Forge's save, which checks the spec
            // and its config and throws when either is missing.
            if (spec != null) spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, () -> defaultValue, o -> o instanceof Boolean, null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, o -> o instanceof Number, min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return null;
            long v = ((Number) raw).longValue();
            return v >= min && v <= max ? (Object) (int) v : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, o -> o instanceof Number, min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double v = n.doubleValue();
            return v >= min && v <= max && !Double.isNaN(v) ? (Object) v : null;
        }
    }
}
