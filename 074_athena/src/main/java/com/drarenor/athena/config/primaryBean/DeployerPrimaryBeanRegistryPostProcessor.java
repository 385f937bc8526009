/*
 * Marks the deployerMongoTemplate and deployerMongoDbFactory definitions as primary before any
 * beans are created, so they win injection by type when no qualifier is given. It is active only
 * when deploymentMode is exactly deployer_standalone, not in mergeMode.
 */
package com.drarenor.athena.config.primaryBean;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Marks the Mongo beans "deployerMongoTemplate" and "deployerMongoDbFactory"
 * as primary when they are registered.
 */
@Component
@ConditionalOnProperty(
        name = "deploymentMode",
        havingValue = "deployer_standalone"
)
public class DeployerPrimaryBeanRegistryPostProcessor implements BeanDefinitionRegistryPostProcessor  {

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {

        // Each name is checked first because getBeanDefinition throws
        // NoSuchBeanDefinitionException for a name that was never registered; an absent bean is
        // simply skipped.
        if (registry.containsBeanDefinition("deployerMongoTemplate")) {
            BeanDefinition bd = registry.getBeanDefinition("deployerMongoTemplate");
            bd.setPrimary(true);
        }

        if (registry.containsBeanDefinition("deployerMongoDbFactory")) {
            BeanDefinition bd = registry.getBeanDefinition("deployerMongoDbFactory");
            bd.setPrimary(true);
        }
    }
}
