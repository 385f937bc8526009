// A stand-in for the platform's DAP framework: the host program of DW modules that have no start class of their own. Give it the modules as
// --dap.modules.<module>=<package>[,<package>...] (e.g. --dap.modules.datamap=com.drarenor.athena.datamap
// --dap.modules.knowledgegraph=com.drarenor.athena.knowledgegraph) and, for library packages whose beans
// the modules need, --dap.scan-packages=<package>[,...]. It scans those packages for beans and serves the
// modules' DW services.
package com.drarenor.app;

import com.drarenor.loadbalance.scan.DWPathScan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfigurationPackages;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;

@SpringBootApplication
@DWPathScan
public class DWModuleHostApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(DWModuleHostApplication.class);
        application.addInitializers(context -> {
            Binder binder = Binder.get(context.getEnvironment());
            List<String> packages = new ArrayList<>();
            binder.bind("dap.modules", Bindable.mapOf(String.class, String.class))
                    .ifBound(modules -> modules.values().forEach(p -> packages.addAll(Arrays.asList(p.split("\\s*,\\s*")))));
            binder.bind("dap.scan-packages", String[].class).ifBound(p -> packages.addAll(Arrays.asList(p)));
            if (packages.isEmpty()) {
                throw new IllegalStateException("no DW module given: pass --dap.modules.<module>=<package>");
            }
            BeanDefinitionRegistry registry = (BeanDefinitionRegistry) context;
            AutoConfigurationPackages.register(registry, packages.toArray(new String[0]));
            new ClassPathBeanDefinitionScanner(registry, true, context.getEnvironment()).scan(packages.toArray(new String[0]));
        });
        application.run(args);
    }
}
