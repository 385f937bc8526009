/*
 * Boots a small web app with athena.dispatch.enable=true and checks that a RestTemplate call to an
 * unreachable host is answered in process by the app's own controller. The RestTemplate is
 * declared as a bean so the dispatch configuration can add its interceptor to it; a template
 * created with new outside the context would get none.
 */
package com.drarenor.athena.framework.dispatch;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(classes = LocalDispatcherInterceptorTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "athena.dispatch.enable=true")
class LocalDispatcherInterceptorTest {

    @SpringBootApplication
    @RestController
    static class App {
        @Bean
        RestTemplate restTemplate() {
            return new RestTemplate();
        }

        /**
         * Echoes the digi-local-call header, so the reply proves the in-process request carried it
         * with the value true.
         */
        @GetMapping("/local/hello")
        String hello(@RequestParam String name, @RequestHeader("digi-local-call") String local) {
            return "hello " + name + " local=" + local;
        }
    }

    @Autowired
    private RestTemplate restTemplate;

    @Test
    void servesOwnControllerInProcess() {
        // the host does not exist: only the in-process dispatch can answer
        String body = restTemplate.getForObject("http://remote.invalid/local/hello?name=athena", String.class);
        // The expected text needs both the query parameter and the added header to arrive as they
        // would over HTTP.
        assertThat(body).isEqualTo("hello athena local=true");
    }
}
