/*
 * Reads the ids and codes used to route work between the flow engine and PTM. It pulls the backlog
 * id, process serial number and project code out of a submit action's execute context, parses an
 * id from a string map, and splits id lists into flow-engine and PTM groups.
 */
package com.drarenor.athena.atmc.common.util.engine;

import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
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
        // Surrounding spaces are trimmed, so " 12 " gives 12. A null map, a missing key or a blank
        // value gives null, and non-numeric text throws NumberFormatException.
        return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
    }

    public static SplitEngine splitActivityId(List<Long> ids, FlowEngineTableEnum table) {
        SplitEngine splitEngine = new SplitEngine();
        for (Long id : ids) {
            // Null ids skip the flow-engine check and go to the PTM list, as do ids the check
            // rejects for the given table.
            if (id != null && AnalysisEngineTypeUtils.existsInFlowEngine(id, table)) {
                splitEngine.getFlowEngineIds().add(id);
            } else {
                splitEngine.getPtmIds().add(id);
            }
        }
        return splitEngine;
    }

    public static Long getActivityIdFromAction(SubmitActionDTO submitAction) {
        SubmitExecuteContext context = getExecuteContext(submitAction);
        return context == null ? null : context.getBacklogId();
    }

    public static String getProcessNumberFromAction(SubmitActionDTO submitAction) {
        SubmitExecuteContext context = getExecuteContext(submitAction);
        return context == null ? null : context.getProcessSerialNumber();
    }

    public static String getProjectCodeFromAction(SubmitActionDTO submitAction) {
        SubmitExecuteContext context = getExecuteContext(submitAction);
        return context == null ? null : context.getTmProjectId();
    }

    private static SubmitExecuteContext getExecuteContext(SubmitActionDTO submitAction) {
        // A null submit action or a null action yields a null context, so the three getters return
        // null instead of throwing.
        return submitAction == null || submitAction.getAction() == null ? null : submitAction.getAction().getExecuteContext();
    }
}
