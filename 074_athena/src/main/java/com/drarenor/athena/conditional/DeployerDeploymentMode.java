/*
 * Spring condition that matches only when the deploymentMode property is mergeMode or
 * deployer_standalone; an unset property yields null, which equals neither value, so the condition
 * fails.
 */
package com.drarenor.athena.conditional;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DeployerDeploymentMode implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        String mode = conditionContext.getEnvironment().getProperty("deploymentMode");
        return "mergeMode".equals(mode) || "deployer_standalone".equals(mode);
    }

}
