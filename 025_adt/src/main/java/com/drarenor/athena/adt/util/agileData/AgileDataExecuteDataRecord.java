/*
 * Measures the JSON size of a query result and records on the event whether that size exceeds a
 * threshold.
 */
package com.drarenor.athena.adt.util.agileData;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;

/**
 * 取数结果的 token 量记录: 超过阈值的结果不再交给大模型总结
 */
public class AgileDataExecuteDataRecord {

    private AgileDataExecuteDataRecord() {
    }

    public static void executeAgileData(AthenaMessageEvent event, Map<String, Object> adeResult, int tokenThreshold) {
        if (Objects.isNull(event) || MapUtils.isEmpty(adeResult)) {
            return;
        }
        // Only pullData is measured when the result has that key; otherwise the whole result is
        // measured.
        Object pullData = adeResult.containsKey("pullData") ? adeResult.get("pullData") : adeResult;
        String text = JsonUtils.objectToString(pullData);
        // The size is a character count of the JSON text, and null text counts as 0.
        int tokenSize = text == null ? 0 : text.length();
        event.setTokenSize(tokenSize);
        // The test is strictly greater, so a size equal to the threshold is not over it.
        event.setExceedTokenThreshold(tokenSize > tokenThreshold);
    }
}
