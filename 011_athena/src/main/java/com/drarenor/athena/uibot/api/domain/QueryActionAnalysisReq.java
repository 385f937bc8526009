/*
 * Request body that pairs an execution context with a tm action definition held as raw JSON.
 */
package com.drarenor.athena.uibot.api.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class QueryActionAnalysisReq {

    private ExecuteContext executeContext;
    /**
     *  tm action 定义
     */
    private JSONObject tmAction;
}
