package com.drarenor.athena.executionengine;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.executionengine.provider.TransService;
import com.drarenor.athena.executionengine.trans.TransClient;
import com.drarenor.athena.executionengine.trans.TransEngine;
import com.drarenor.athena.executionengine.trans.components.DistinctStep;
import com.drarenor.athena.executionengine.trans.components.FilterStep;
import com.drarenor.athena.executionengine.trans.service.ITransThemeMapClient;
import com.drarenor.athena.executionengine.trans.util.TransSpringContextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

/**
 * J2: a trans rule (filter, then distinct) runs over the given rows.
 */
@SpringJUnitConfig(TransServiceTest.Config.class)
class TransServiceTest {

    @Configuration
    @Import({TransService.class, TransClient.class, TransEngine.class, TransSpringContextUtils.class, FilterStep.class, DistinctStep.class})
    static class Config {
        @Bean
        ITransThemeMapClient transThemeMapClient() {
            return mock(ITransThemeMapClient.class);
        }
    }

    @Autowired
    private TransService transService;

    @AfterEach
    void clear() {
        DWServiceContext.clear();
    }

    @Test
    void runsFilterThenDistinct() {
        String rule = "{\"step\":[{\"name\":\"f\",\"technique\":\"filter\",\"isEject\":false,"
                + "\"condition\":{\"logitype\":\"single\",\"left\":\"a\",\"op\":\"gt\",\"right\":\"1\",\"type\":\"constant\"}},"
                + "{\"name\":\"d\",\"technique\":\"distinct\",\"fields\":[\"a\",\"b\"]}],\"order\":[{\"from\":\"f\",\"to\":\"d\"}]}";
        List<Map<String, Object>> data = Arrays.asList(row(1, "x"), row(2, "y"), row(2, "y"), row(3, "z"));

        Object result = transService.postRunTrans(data, JSON.parseObject(rule), "t1");

        assertEquals(Arrays.asList(row(2, "y"), row(3, "z")), result);
    }

    private static Map<String, Object> row(int a, String b) {
        Map<String, Object> row = new HashMap<>();
        row.put("a", a);
        row.put("b", b);
        return row;
    }
}
