/*
 * Spring condition that matches only when the deploymentMode property is mergeMode or
 * designer_standalone; an unset property yields null, which equals neither value, so the condition
 * fails.
 */
package com.drarenor.athena.conditional;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DesignerDeploymentMode implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        String mode = conditionContext.getEnvironment().getProperty("deploymentMode");
        return "mergeMode".equals(mode) || "designer_standalone".equals(mode);
    }

}
