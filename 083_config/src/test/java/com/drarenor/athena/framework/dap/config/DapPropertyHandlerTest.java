/*
 * Tests that the DAP property handlers, run against a fresh Spring environment registered through
 * JaSpringBootUtil, expose merged properties as the first property source and write them to
 * application.properties in the working directory, without environment variables.
 */
package com.drarenor.athena.framework.dap.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.spring.boot.util.JaSpringBootUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.StandardEnvironment;

class DapPropertyHandlerTest {

    @Test
    void setsJaDefaultsAndWritesMergedProperties() throws Exception {
        StandardEnvironment environment = new StandardEnvironment();
        // Handlers reach the environment only through this static setter, so it must be set before
        // they run.
        JaSpringBootUtil.setEnvironment(environment);
        // Seeds an app id the assertions expect both in the environment and in the written file.
        JaProperty.put("dap.app.id", "demo");

        new DapEnvPropertyHandler().addAndCover();
        new DapPlatformPostPropertyHandler().addAndCover();

        assertThat(JaProperty.getBoolean("ja.config.priorityCenter")).isTrue();
        // Spring resolves properties from the first source that has them, so first place lets
        // these values win.
        assertThat(environment.getPropertySources().iterator().next().getName()).isEqualTo("dapProperties");
        assertThat(environment.getProperty("dap.app.id")).isEqualTo("demo");
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(new File("application.properties"))) {
            stored.load(in);
        }
        assertThat(stored.getProperty("ja.config.priorityCenter")).isEqualTo("true");
        assertThat(stored.getProperty("dap.app.id")).isEqualTo("demo");
    }

    @Test
    void keepsEnvironmentVariablesOutOfWrittenProperties() throws Exception {
        StandardEnvironment environment = new StandardEnvironment();
        JaSpringBootUtil.setEnvironment(environment);
        // Picks any one environment variable; if the process has none, next() throws.
        String name = System.getenv().keySet().iterator().next();

        new DapPlatformPostPropertyHandler().addAndCover();

        assertThat(environment.getProperty(name)).isEqualTo(System.getenv(name));
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(new File("application.properties"))) {
            stored.load(in);
        }
        // The variable resolves through the environment but must not be written out.
        assertThat(stored).doesNotContainKey(name);
    }
}
