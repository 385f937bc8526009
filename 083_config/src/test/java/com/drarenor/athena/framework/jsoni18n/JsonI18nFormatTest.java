/*
 * Runs Jackson auto-configuration together with JsonI18nAotoConfiguration in an
 * ApplicationContextRunner and checks how a @JsonI18nFormat field is written. With
 * athena.boot.jsoni18n.enable=true the field becomes the text stored under the current locale's
 * key; without the property the string is written unchanged. Each test sets the locale on
 * LocaleContextHolder, and the reset after each keeps it from leaking into other tests on the same
 * thread.
 */
package com.drarenor.athena.framework.jsoni18n;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Locale;

import com.drarenor.athena.framework.jsoni18n.annotation.JsonI18nFormat;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.i18n.LocaleContextHolder;

class JsonI18nFormatTest {

    static class Item {
        @JsonI18nFormat
        public String name;
        public String code;
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(JacksonAutoConfiguration.class, JsonI18nAotoConfiguration.class));

    @AfterEach
    void reset() {
        LocaleContextHolder.resetLocaleContext();
    }

    private static Item item(String name) {
        Item item = new Item();
        item.name = name;
        // The same JSON shape on a field without the annotation must come out as the raw string.
        item.code = "{\"zh_CN\":\"x\"}";
        return item;
    }

    @Test
    void writesTheValueOfTheRequestLocaleWhenEnabled() {
        // Locale.US is expected to pick the en_US key of the stored JSON.
        LocaleContextHolder.setLocale(Locale.US);
        runner.withPropertyValues("athena.boot.jsoni18n.enable=true").run(context -> {
            ObjectMapper mapper = context.getBean(ObjectMapper.class);
            assertThat(mapper.writeValueAsString(item("{\"zh_CN\":\"名称\",\"en_US\":\"Name\"}")))
                    .isEqualTo("{\"name\":\"Name\",\"code\":\"{\\\"zh_CN\\\":\\\"x\\\"}\"}");
            // Plain text is not a JSON object, so it passes through as it is.
            assertThat(mapper.writeValueAsString(item("plain"))).contains("\"name\":\"plain\"");
            // JSON without an en_US entry stays as its original string rather than turning null.
            assertThat(mapper.writeValueAsString(item("{\"zh_CN\":\"名称\"}"))).contains("\"name\":\"{\\\"zh_CN\\\":\\\"名称\\\"}\"");
        });
    }

    @Test
    void leavesStringsAsTheyAreWhenNotEnabled() {
        LocaleContextHolder.setLocale(Locale.US);
        runner.run(context -> assertThat(context.getBean(ObjectMapper.class).writeValueAsString(item("{\"en_US\":\"Name\"}")))
                .contains("\"name\":\"{\\\"en_US\\\":\\\"Name\\\"}\""));
    }
}
