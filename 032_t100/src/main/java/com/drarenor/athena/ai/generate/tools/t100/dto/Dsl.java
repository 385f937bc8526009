/*
 * Collects a page definition's parts (layout, hooks, rules, variables, data connectors, global and
 * page settings) in a bean whose chained setters return it, and whose lists and objects start
 * empty rather than null.
 */
package com.drarenor.athena.ai.generate.tools.t100.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Dsl {

    private List<JSONObject> layout = new ArrayList<>();

    private List<JSONObject> hooks = new ArrayList<>();

    private List<JSONObject> rules = new ArrayList<>();

    private List<JSONObject> variables = new ArrayList<>();

    /**
     * The only typed list; the others hold raw JSONObjects.
     */
    private List<DataConnect> dataConnectors = new ArrayList<>();

    private JSONObject globalSetting = new JSONObject();

    private JSONObject pageConfig = new JSONObject();
}
