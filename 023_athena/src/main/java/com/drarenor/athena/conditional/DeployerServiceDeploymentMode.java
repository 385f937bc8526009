/*
 * Spring condition that matches only when the deploymentMode property equals
 * deployer_service_standalone.
 */
package com.drarenor.athena.conditional;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

@SuppressWarnings("all")
public class DeployerServiceDeploymentMode implements Condition {
        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            String mode = context.getEnvironment().getProperty("deploymentMode");
            // An unset property gives null, and calling equals on the literal returns false
            // instead of throwing.
            return "deployer_service_standalone".equals(mode);
        }
    }
