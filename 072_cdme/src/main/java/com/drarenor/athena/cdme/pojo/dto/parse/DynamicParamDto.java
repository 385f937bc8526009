/*
 * Describes one dynamic parameter by its source, name, type and target strings plus a nested
 * DynamicRuleDto. fastjson JSONField annotations map the four strings to snake_case keys, and
 * toString renders the object through JsonUtil.
 */
package com.drarenor.athena.cdme.pojo.dto.parse;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.cdme.JsonUtil;

public class DynamicParamDto {

    /**
     * fastjson reads and writes this field under the key source_name rather than sourceName, and
     * the next three strings are mapped to snake_case keys the same way.
     */
    @JSONField(name = "source_name")
    private String sourceName;
    @JSONField(name = "param_name")
    private String paramName;
    @JSONField(name = "param_type")
    private String paramType;
    @JSONField(name = "param_target")
    private String paramTarget;

    /**
     * Has no JSONField annotation, so fastjson keeps its field name, rule, as the key.
     */
    private DynamicRuleDto rule;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public DynamicRuleDto getRule() {
        return rule;
    }

    public void setRule(DynamicRuleDto rule) {
        this.rule = rule;
    }

    public String getParamTarget() {
        return paramTarget;
    }

    public void setParamTarget(String paramTarget) {
        this.paramTarget = paramTarget;
    }

    /**
     * Written out here because this class does not extend BaseEntity.
     */
    @Override
    public String toString(){
        return JsonUtil.getJsonString(this);
    }
}
