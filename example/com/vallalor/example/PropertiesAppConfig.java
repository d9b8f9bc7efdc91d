package com.vallalor.example;

import com.vallalor.core.config.IAppConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * The host's app config in this example: a properties file. Values are converted to String or
 * Boolean as asked.
 */
public class PropertiesAppConfig implements IAppConfig {
    private final Properties m_properties = new Properties();

    public PropertiesAppConfig(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            m_properties.load(reader);
        }
    }

    @Override
    public <T> Optional<T> getProperty(String key, Class<T> type) {
        String value = m_properties.getProperty(key);
        if (value == null) {
            return Optional.empty();
        }
        return Optional.of(type.cast(type == Boolean.class ? Boolean.valueOf(value) : value));
    }

    @Override
    public String getString(String key) {
        return m_properties.getProperty(key);
    }

    @Override
    public <T> T getRequiredProperty(String key, Class<T> type) {
        return getProperty(key, type).orElseThrow(() -> new IllegalStateException(key + " is not set"));
    }

    /** Applies config changes and writes the whole config back to file. */
    public void applyAndSave(Map<String, String> changes, Path file) throws IOException {
        m_properties.putAll(changes);
        try (Writer writer = Files.newBufferedWriter(file)) {
            m_properties.store(writer, null);
        }
    }
}
