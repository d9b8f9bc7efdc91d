// Stand-in for the maker's app-config library (com.vallalor.core.config), which no registry
// serves: only the members this project calls. The host application hands in the implementation.
package com.vallalor.core.config;

import java.util.Optional;

public interface IAppConfig {
    /**
     * @return the value of key converted to type, or empty when the key is not set.
     */
    <T> Optional<T> getProperty(String key, Class<T> type);

    /**
     * @return the value of key, or null when it is not set.
     */
    String getString(String key);

    /**
     * @throws IllegalStateException when the key is not set.
     */
    <T> T getRequiredProperty(String key, Class<T> type);
}
