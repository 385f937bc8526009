package com.drarenor.athena.executionengine.component.domain;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.param.ParamBase;
import com.drarenor.athena.executionengine.constant.ResultStatusConstant;
import com.drarenor.athena.executionengine.model.ParamElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One action of an execution rule: its definition from ThemeMap (metaObj), its execution entry
 * (actionJson) with the parameter mappings, its request parameters and its execution state.
 */
@Data
@NoArgsConstructor
public class ActionParam {
    /**
     * Key of this action in the context's action map and response map.
     */
    private String actionId;
    /**
     * Name of the ActionBase bean that runs the action.
     */
    private String actionName;
    private String actionType;
    private JSONObject metaObj;
    /**
     * Starts as an empty object, so reads of the execution entry need no null check.
     */
    private JSONObject actionJson = new JSONObject();
    private JSONObject standardParameterMapping;
    private JSONObject microTrans;
    private JSONObject querySchema;
    private JSONObject aggregation;
    private List<ParamElement> apiMeta;
    private List<ParamElement> requestParams = new ArrayList<>();
    private List<ParamBase> params = new ArrayList<>();
    /**
     * When set, the action may run several times and its responses are gathered into one list.
     */
    private boolean foreach;
    /**
     * Holds a ResultStatusConstant code. It is read and written from pool threads, so it is
     * volatile.
     */
    private volatile int actionState = ResultStatusConstant.NOT_EXECUTED.getCode();

    /**
     * The mapping fields and apiMeta stay null until set.
     */
    public ActionParam(String actionId, String actionName, String actionType, JSONObject metaObj) {
        this.actionId = actionId;
        this.actionName = actionName;
        this.actionType = actionType;
        this.metaObj = metaObj;
    }
}
