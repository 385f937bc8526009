/*
 * Gathers the framework's property map and the process environment into one Properties set,
 * registers it as the top Spring property source, then writes it to application.properties.
 */
package com.drarenor.athena.framework.dap.config;

import com.galritor.agile.framework.core.config.JaPostPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.spring.boot.util.JaSpringBootUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import lombok.SneakyThrows;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;

public class DapPlatformPostPropertyHandler implements JaPostPropertyHandler {
    @Override
    public void addAndCover(){
        //合并所有属性
        Properties dapProperties = new Properties();
        MutablePropertySources sourceList = JaSpringBootUtil.getEnvironment().getPropertySources();
        JaProperty.getPropertyMap().forEach((key, value) -> dapProperties.put(key, String.valueOf(value)));
        // Environment variables are put after the property map, so a shared key takes the
        // environment's value.
        System.getenv().forEach(dapProperties::put);
        // addFirst makes these values win over every other property source.
        sourceList.addFirst(new PropertiesPropertySource("dapProperties", dapProperties));
        store(dapProperties);
    }

    // Loads an existing application.properties into the given properties, then writes the merged result back
    // without the environment variables
    @SneakyThrows
    private void store(Properties localProps) {
        File file = new File("application.properties");
        if (file.exists()) {
            try (InputStream inputStream = new FileInputStream(file)) {
                // This loads into the same Properties object registered above, so file values also
                // replace matching keys in the live source.
                localProps.load(inputStream);
            }
        }
        Properties fileProps = new Properties();
        fileProps.putAll(localProps);
        // Any key named like an environment variable is dropped, even one that came from the file.
        fileProps.keySet().removeAll(System.getenv().keySet());
        try(OutputStream outputStream = new FileOutputStream(file)){
            fileProps.store(outputStream, "Merged properties");
        }
    }

    @Override
    public int order(){
        return 10000;
    }
}
