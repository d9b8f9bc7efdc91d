/*
 * Wraps a string lookup function as read-only configuration access. Lookups that are missing,
 * empty or that throw are turned into a fallback value.
 */
package com.vallalor.keymanagement.config;

import com.google.common.base.Strings;

import java.util.function.Function;

public final class KmsConfig {
    private Function<String, String> m_rawConfigFetcher;

    private KmsConfig(Function<String, String> configFetcher) {
        m_rawConfigFetcher = configFetcher;
    }

    /**
     * For example, a key the fetcher cannot resolve yields an empty string rather than null.
     */
    public String get(String key) {
        return getOrElse(key, "");
    }

    /**
     * A null result, an empty result and any exception from the fetcher all yield elseValue.
     */
    public String getOrElse(String key, String elseValue) {
        try {
            String value = m_rawConfigFetcher.apply(key);
            return Strings.isNullOrEmpty(value) ? elseValue : value;
        } catch (Exception e) {
            return elseValue;
        }
    }

    /**
     * This is the only way to create a KmsConfig; every lookup is delegated to the supplied
     * function.
     */
    public static KmsConfig fromFunction(Function<String, String> fetcher) {
        return new KmsConfig(fetcher);
    }
}
