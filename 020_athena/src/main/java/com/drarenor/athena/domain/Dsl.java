/*
 * Mutable holder for a page description made of layout, hooks, rules, variables, data connectors
 * and two settings objects.
 */
package com.drarenor.athena.domain;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Dsl {
    /**
     * Every field starts empty rather than null, and the chained setters return this object, so
     * calls can be strung together.
     */
    private List<JSONObject> layout = new ArrayList<>();
    private List<JSONObject> hooks = new ArrayList<>();
    private List<JSONObject> rules = new ArrayList<>();
    private List<JSONObject> variables = new ArrayList<>();
    private List<JSONObject> dataConnectors = new ArrayList<>();
    private JSONObject globalSetting = new JSONObject();
    private JSONObject pageConfig = new JSONObject();
}
