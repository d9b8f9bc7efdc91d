// Stand-in for the maker's Spring helper library (com.vallalor.core.spring), which no registry
// serves: a condition on the host's IAppConfig bean.
package com.vallalor.core.spring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * The annotated component is registered only when the app config's value for key equals value,
 * or when key is not set and matchIfMissing is true.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Conditional(OnAppConfigurationCondition.class)
public @interface ConditionalOnAppConfiguration {
    String key();

    String value();

    boolean matchIfMissing() default false;
}
