/*
 * Starts an app through @AthenaBootTest in NON_NACOS mode with appName "demo", and checks that the
 * init handler matching that mode, not the NACOS one, set initializedApp, and that a MockMvc bean
 * is available.
 */
package com.drarenor.athena.framework.test.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.framework.test.handler.InitParamHandler;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.test.web.servlet.MockMvc;

@AthenaBootTest(config = AthenaBootTest.Config.NON_NACOS, appName = "demo")
class AthenaBootTestTest {

    /**
     * Static so handler instances created by the framework can report back to the test; it keeps
     * whatever the last handler to run wrote.
     */
    static String initializedApp;

    @SpringBootApplication
    static class App {
    }

    public static class NonNacosHandler implements InitParamHandler<AthenaBootTest.Config> {
        @Override
        public AthenaBootTest.Config env() {
            return AthenaBootTest.Config.NON_NACOS;
        }

        @Override
        public void init(AthenaBootTest athenaBootTest) {
            initializedApp = athenaBootTest.appName();
        }
    }

    /**
     * Gives the test a wrong choice to detect: had this handler run last, initializedApp would
     * read "nacos".
     */
    public static class NacosHandler implements InitParamHandler<AthenaBootTest.Config> {
        @Override
        public AthenaBootTest.Config env() {
            return AthenaBootTest.Config.NACOS;
        }

        @Override
        public void init(AthenaBootTest athenaBootTest) {
            initializedApp = "nacos";
        }
    }

    @Autowired
    private MockMvc mockMvc;

    @Test
    void runsTheMatchingInitHandlerBeforeTheTests() {
        assertThat(initializedApp).isEqualTo("demo");
        assertThat(mockMvc).isNotNull();
    }
}
