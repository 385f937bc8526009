/*
 * Holds the inputs for one rule run: the rule JSON, the source data, tenant id, eocMap, token,
 * security token and a mode. An instance can only be made through Builder, whose setters store
 * values that build() copies in a single constructor call. No setters exist on the built object,
 * so each field keeps the value it had at build time. Mode starts as "traditional" and is replaced
 * only when the builder was given a non-null mode.
 */
package com.drarenor.athena.executionengine.trans.pojo.rule;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class RuleProcessor {

    /**
     * 規則Json對象
     */
    private JSONObject ruleJsonObj;

    /**
     * 源數據
     */
    private Object originData;

    /**
     * 租戶Id
     */
    private String tenantId;

    /**
     * 數據中心規則上數據訊息
     */
    private Map<String,String> eocMap;

    /**
     * 認證token
     */
    private String token;

    private String securityToken;

    /**
     * Default that survives build() whenever Builder.mode was never called or was called with
     * null.
     */
    private String mode = "traditional";

    public String getSecurityToken() {
        return securityToken;
    }

    /**
     * Copies the builder's fields as references, so the same map and JSON object are shared with
     * whatever the caller passed in.
     */
    private RuleProcessor(Builder builder) {
        this.ruleJsonObj = builder.ruleJsonObj;
        this.originData = builder.originData;
        this.tenantId = builder.tenantId;
        this.eocMap = builder.eocMap;
        this.token = builder.token;
        this.securityToken = builder.securityToken;
        // 未设定mode时保留默认值
        if (builder.mode != null) {
            this.mode = builder.mode;
        }
    }

    public static class Builder{
        private JSONObject ruleJsonObj;
        private Object originData;
        private String tenantId;
        private Map<String,String> eocMap;
        private String token;
        private String securityToken;
        private String mode;

        /**
         * Unlike the other setters this returns void, so it must be called as its own statement
         * rather than inside a chained call.
         */
        public void mode(String mode) {
            this.mode = mode;
        }

        public Builder ruleJsonObj(JSONObject ruleJsonObj) {
            this.ruleJsonObj = ruleJsonObj;
            return this;
        }

        public Builder originData(Object originData) {
            this.originData = originData;
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder eocMap(Map<String,String> eocMap) {
            this.eocMap = eocMap;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder securityToken(String securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        /**
         * Each call makes a new RuleProcessor from the builder's current values, so one builder
         * can produce several instances.
         */
        public RuleProcessor build() {
            return new RuleProcessor(this);
        }
    }

    public JSONObject getRuleJsonObj() {
        return ruleJsonObj;
    }

    public Object getOriginData() {
        return originData;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Map<String, String> getEocMap() {
        return eocMap;
    }

    public String getToken() {
        return token;
    }

    public String getMode() {
        return mode;
    }

}
