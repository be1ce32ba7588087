// Stand-in for NeoForge's config spec: values with defaults and bounds, kept in a TOML file by NightConfig.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // the host: binds the spec to its file and loads it; a value missing or invalid goes back to its default
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        file.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) corrected |= !value.read(file.get(value.path));
        if (corrected) save();
    }

    public void save() {
        for (ConfigValue<?> value : values) {
            Object current = value.get();
            file.set(value.path, current instanceof Enum<?> e ? e.name() : current);
            file.setComment(value.path, value.comment);
        }
        file.save();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T config = consumer.apply(this);
            return Pair.of(config, new ModConfigSpec(values));
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return new IntValue(this, name, defaultValue, o -> o instanceof Integer i && i >= min && i <= max ? i : null);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return new DoubleValue(this, name, defaultValue, o -> o instanceof Double d && d >= min && d <= max ? d : null);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(this, name, defaultValue, o -> o instanceof Boolean b ? b : null);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return new ConfigValue<>(this, name, defaultValue, o -> defaultValue.getClass().isInstance(o) ? (T) o : null);
        }

        // stored by its name
        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return new EnumValue<>(this, name, defaultValue, o -> {
                // Names match only in exact case here; NeoForge's defineEnum by default also
                // accepts a name in a different letter case.
                for (E e : defaultValue.getDeclaringClass().getEnumConstants()) if (e.name().equals(o)) return e;
                return null;
            });
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        // what was read from the file, as this value's type; null where it does not fit
        private final Function<Object, T> parse;
        private T value;

        ConfigValue(Builder builder, String name, T defaultValue, Function<Object, T> parse) {
            path = new ArrayList<>(builder.path);
            path.add(name);
            comment = builder.comment;
            this.defaultValue = defaultValue;
            this.parse = parse;
            value = defaultValue;
            builder.comment = null;
            builder.values.add(this);
        }

        /**
         * Before load this returns the default, whereas NeoForge's get throws while the config is
         * not loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            // Only this field changes until save() runs; NeoForge's set writes into the loaded
            // config at once.
            this.value = value;
        }

        // false where the file's value was missing or invalid, and the default was taken
        private boolean read(Object stored) {
            T parsed = parse.apply(stored);
            value = parsed != null ? parsed : defaultValue;
            return parsed != null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String name, Integer defaultValue, Function<Object, Integer> parse) {
            super(builder, name, defaultValue, parse);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String name, Double defaultValue, Function<Object, Double> parse) {
            super(builder, name, defaultValue, parse);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, Boolean defaultValue, Function<Object, Boolean> parse) {
            super(builder, name, defaultValue, parse);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(Builder builder, String name, E defaultValue, Function<Object, E> parse) {
            super(builder, name, defaultValue, parse);
        }
    }
}
