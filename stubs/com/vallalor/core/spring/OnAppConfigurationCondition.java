// Stand-in for the maker's Spring helper library: the condition behind
// @ConditionalOnAppConfiguration. It reads the IAppConfig bean that the host registered.
package com.vallalor.core.spring;

import com.vallalor.core.config.IAppConfig;

import java.util.Map;
import java.util.Optional;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class OnAppConfigurationCondition implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Map<String, Object> attributes = metadata.getAnnotationAttributes(ConditionalOnAppConfiguration.class.getName());
        IAppConfig config = context.getBeanFactory().getBean(IAppConfig.class);
        Optional<String> actual = config.getProperty((String) attributes.get("key"), String.class);
        return actual.map(attributes.get("value")::equals).orElse((Boolean) attributes.get("matchIfMissing"));
    }
}
