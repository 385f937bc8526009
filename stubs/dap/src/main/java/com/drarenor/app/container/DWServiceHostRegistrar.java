// A stand-in for the platform's DAP framework: registers the DW host and its HTTP routes for @DWPathScan.
package com.drarenor.app.container;

import com.drarenor.loadbalance.scan.DWPathScan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ClassUtils;

public class DWServiceHostRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware {

    public static final String HOST_BEAN_NAME = "dwServiceHost";

    private Environment environment;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        if (registry.containsBeanDefinition(HOST_BEAN_NAME)) {
            return;
        }
        String[] basePackages = (String[]) metadata.getAnnotationAttributes(DWPathScan.class.getName()).get("basePackage");
        List<String> packages = basePackages.length > 0 ? Arrays.asList(basePackages)
                : Collections.singletonList(ClassUtils.getPackageName(metadata.getClassName()));
        Map<String, List<String>> modules = new LinkedHashMap<>(configuredModules(environment));
        String module = environment.getProperty("dap.module.name", environment.getProperty("spring.application.name", "application"));
        modules.computeIfAbsent(module, m -> new ArrayList<>()).addAll(packages);

        registry.registerBeanDefinition(HOST_BEAN_NAME, BeanDefinitionBuilder.genericBeanDefinition(DWServiceHost.class)
                .addConstructorArgValue(modules).getBeanDefinition());
        AbstractBeanDefinition router = BeanDefinitionBuilder.genericBeanDefinition().getBeanDefinition();
        router.setFactoryBeanName(HOST_BEAN_NAME);
        router.setFactoryMethodName("routerFunction");
        registry.registerBeanDefinition("dwServiceRouterFunction", router);
    }

    /** setting dap.modules.<module>=<package>[,<package>...] */
    static Map<String, List<String>> configuredModules(Environment environment) {
        Map<String, List<String>> modules = new LinkedHashMap<>();
        Binder.get(environment).bind("dap.modules", Bindable.mapOf(String.class, String.class)).orElse(Collections.emptyMap())
                .forEach((module, packages) -> modules.put(module, new ArrayList<>(Arrays.asList(packages.split("\\s*,\\s*")))));
        return modules;
    }
}
