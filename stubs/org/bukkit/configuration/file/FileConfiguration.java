package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API of a Minecraft server: YAML values read by paths whose sections are split by '.', falling back to defaults.
 */
public class FileConfiguration {
    private final Map<String, Object> root;
    private final FileConfiguration defaults;

    /** Reads the YAML from in, or starts empty when in is null, and closes in. */
    public FileConfiguration(final InputStream in, final FileConfiguration defaults) {
        try (in) {
            final Map<String, Object> read = in == null ? null : new Yaml().load(in);
            root = read == null ? new LinkedHashMap<>() : read;
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        this.defaults = defaults;
    }

    public String getString(final String path) {
        final Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(final String path) {
        return get(path) instanceof Boolean b && b;
    }

    public double getDouble(final String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0;
    }

    @SuppressWarnings("unchecked")
    public void set(final String path, final Object value) {
        final String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++)
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        // Bukkit removes the entry when value is null; this stub stores the null, and save then
        // writes it out.
        section.put(keys[keys.length - 1], value);
    }

    public void save(final File file) throws IOException {
        file.getParentFile().mkdirs();
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }

    private Object get(final String path) {
        Object value = root;
        for (final String key : path.split("\\."))
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        return value == null && defaults != null ? defaults.get(path) : value;
    }
}
