/*
 * Builds a DwLmcEntity with every builder property set and converts it to a map with Jackson to
 * check the names it serialises under.
 */
package com.drarenor.athena.framework.lmc.meta;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.Map;
import org.junit.jupiter.api.Test;

class DwLmcEntityTest {

    @Test
    void builtRecordKeepsEachValueUnderItsName() {
        // Each string property gets its own name as value, so the check below can compare each
        // entry with its key.
        DwLmcEntity entity = DwLmcEntity.builder().appId("appId").appName("appName").source("source").time("time")
                .thread("thread").appender("appender").traceId("traceId").spanId("spanId").level("level")
                .loggerName("loggerName").nodeType("nodeType").type("type").nodeId("nodeId")
                .currentNodeSpanId("currentNodeSpanId").timeConsume("timeConsume").paramSize("paramSize")
                .customContent(Map.of("k", "v")).message("message").throwable("throwable").build();

        Map<?, ?> record = new ObjectMapper().convertValue(entity, Map.class);

        // Nineteen entries means no property is dropped or added; customContent is the only value
        // that differs from its name.
        assertThat(record).hasSize(19).allSatisfy((name, value) ->
                assertThat(value).isEqualTo("customContent".equals(name) ? Map.of("k", "v") : name));
    }
}
