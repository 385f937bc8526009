/*
 * Marks the mongoClient, mongoDatabaseFactory and mongoTemplate definitions as primary before any
 * beans are created, whenever DesignerDeploymentMode matches. In mergeMode this is the only one of
 * the two primary-marking processors that is active, because the deployer one needs
 * deployer_standalone, so these three beans win injection by type.
 */
package com.drarenor.athena.config.primaryBean;

import com.drarenor.athena.conditional.DesignerDeploymentMode;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Marks the Mongo beans "mongoClient", "mongoDatabaseFactory" and "mongoTemplate"
 * as primary when they are registered.
 */
@Component
@Conditional(DesignerDeploymentMode.class)
public class DesignerPrimaryBeanRegistryPostProcessor implements BeanDefinitionRegistryPostProcessor  {

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {

        // Names that were never registered are skipped, because getBeanDefinition would throw for
        // them.
        if (registry.containsBeanDefinition("mongoClient")) {
            BeanDefinition bd = registry.getBeanDefinition("mongoClient");
            bd.setPrimary(true);
        }
        if (registry.containsBeanDefinition("mongoDatabaseFactory")) {
            org.springframework.beans.factory.config.BeanDefinition bd = registry.getBeanDefinition("mongoDatabaseFactory");
            bd.setPrimary(true);
        }
        if (registry.containsBeanDefinition("mongoTemplate")) {
            BeanDefinition bd = registry.getBeanDefinition("mongoTemplate");
            bd.setPrimary(true);
        }
    }

}
