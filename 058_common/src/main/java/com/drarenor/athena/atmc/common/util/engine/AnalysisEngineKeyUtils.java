package com.drarenor.athena.atmc.common.util.engine;

import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * AnalysisEngineKeyUtils
 */
public class AnalysisEngineKeyUtils {

    private AnalysisEngineKeyUtils() {
    }

    public static Long getActivityIdFromMap(Map<String, String> map, String key) {
        String value = map == null ? null : map.get(key);
        return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
    }

    public static SplitEngine splitActivityId(List<Long> ids, FlowEngineTableEnum table) {
        SplitEngine splitEngine = new SplitEngine();
        for (Long id : ids) {
            if (id != null && AnalysisEngineTypeUtils.existsInFlowEngine(id, table)) {
                splitEngine.getFlowEngineIds().add(id);
            } else {
                splitEngine.getPtmIds().add(id);
            }
        }
        return splitEngine;
    }
}
